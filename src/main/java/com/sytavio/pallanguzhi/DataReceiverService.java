/*
 * Listens on TCP port 8888 for one peer connection at a time, reads a single text line and passes
 * it to MainActivity.sentpickedholeid on the main thread. onStartCommand starts a thread that
 * queues a FileServerAsync and then reposts the same runnable every INTERVAL milliseconds on the
 * main-thread handler. The waiting flag and the static listening socket are shared by those ticks,
 * the task and stopServer, which onDestroy uses to end the ticks, the task and any blocked accept.
 */
package com.sytavio.pallanguzhi;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataReceiverService extends Service {
    /**
     * Delay in milliseconds between handler ticks; with 6000, a new listener can be queued at most
     * once every six seconds.
     */
    private static final int INTERVAL = 6000;
    private Handler mHandler = new Handler();
    private Thread serverThread;
    // at most one task waits behind the one that listens; stopServer closes the listening socket
    private static final AtomicBoolean waiting = new AtomicBoolean();
    /**
     * Written by the background task and closed from stopServer on the main thread; volatile makes
     * the latest socket visible there, and closing it makes a blocked accept throw.
     */
    static volatile ServerSocket listening;
    private AsyncTask<Void, Void, String> task;

    public DataReceiverService() {
    }

    @Override
    public void onCreate() {
        Log.v("Test", "Create service");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServer();
        return START_STICKY;
    }

    private synchronized void startServer() {

        // A non-null thread means the tick chain is already running, so repeated start commands do
        // not begin a second chain.
        if (serverThread == null) {
            serverThread = new Thread(serverRunnable);
            serverThread.start();
        }
    }

    private synchronized void stopServer() {
        // stop the repeating server task scheduled on the handler
        mHandler.removeCallbacks(serverRunnable);
        if (task != null) task.cancel(true);
        waiting.set(false);
        try {
            if (listening != null) listening.close();
        } catch (IOException e) {
            Log.e("DataReceiverService", e.toString());
        }
        if (serverThread != null) {
            Thread moribund = serverThread;
            serverThread = null;
            moribund.interrupt();
        }
    }

    private Runnable serverRunnable = new Runnable() {

        @Override
        public void run() {
            {
                if (!waiting.getAndSet(true)) task = new FileServerAsync().execute();
                mHandler.postDelayed(serverRunnable,INTERVAL);

            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        stopServer();
        Log.v("DataReciver Service", "Killing Service!!!!!!!!!!!!!!!!!!!!!!!");
    }

    private static class FileServerAsync extends AsyncTask<Void, Void, String> {

        FileServerAsync() {
            //Do nothing
        }

        @Override
        protected String doInBackground(Void... params) {
            // Cleared as soon as this task starts, so the next tick may queue its successor;
            // execute runs tasks one after another, so that successor waits until this accept
            // finishes.
            waiting.set(false);
            /**
             * Create a server socket and wait for client connections. This
             * call blocks until a connection is accepted from a client
             */
            try (ServerSocket serverSocket = listening = new ServerSocket(8888);
                 Socket client = serverSocket.accept()) {

                Log.d("alex ", "getInetAddress ::" + client.getInetAddress());

                // Remembered so the group owner knows where to send its replies.
                Utils.clientipAddress = client.getInetAddress().getHostAddress();

                BufferedReader input = new BufferedReader(
                        new InputStreamReader(client.getInputStream()));
                String line = input.readLine();
                Log.d("alex", "line ::" + line);
                return line;


            } catch (IOException e) {
                Log.e("FileServerAsync :: IOException", e.getMessage());
                return null;
            }

        }


        /**
         * Passes the received line to the main activity
         */
        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                Log.d("alex", "resultssss :: " + result);

                //send data to UI
                MainActivity.sentpickedholeid(result);

            }

        }


    }
}
