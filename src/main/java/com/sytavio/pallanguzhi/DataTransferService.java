/*
 * Sends one text line to a Wi-Fi Direct peer for each ACTION_SEND_FILE intent, handled on
 * IntentService's worker thread. The line, host and port come from the extras that
 * Utils.offline_Data_Transfer_Service fills in; intents with other actions are ignored.
 */
package com.sytavio.pallanguzhi;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * A service that handles each send request i.e Intent by opening a
 * socket connection with the WiFi Direct peer and writing the value as a line
 */
public class DataTransferService extends IntentService {

	private static final int SOCKET_TIMEOUT = 5000;
	public static final String ACTION_SEND_FILE = "com.sytavio.pallanguzhi.SEND_FILE";

	public static final String EXTRAS_WRITE = "200";
	public static final String EXTRAS_FILE_PATH = "file_url";
	public static final String EXTRAS_INPUT_VALUE="input value";
	public static final String EXTRAS_GROUP_OWNER_ADDRESS = "go_host";
	public static final String EXTRAS_GROUP_OWNER_PORT = "go_port";


	String TAG = "File Transfer Service";

	public DataTransferService(String name) {
		super(name);
	}

	public DataTransferService() {
		super("DataTransferService");
	}



	@Override
	protected void onHandleIntent(Intent intent) {

		// The intent's action must not be null here, since equals is called on it.
		if (intent.getAction().equals(ACTION_SEND_FILE)) {
			String line = intent.getExtras().getString(EXTRAS_FILE_PATH);

			String host = intent.getExtras().getString(EXTRAS_GROUP_OWNER_ADDRESS);
			Socket socket = null;
			// A missing port extra reads as 0.
			int port = intent.getExtras().getInt(EXTRAS_GROUP_OWNER_PORT);


			Log.d("alex","host no :: "+host + " ,port no :: "+ port+" , line ::: "+line);

			try {
				socket= new Socket(host,port);
				// Auto-flush is on, so println pushes the line out before the socket is closed.
				PrintWriter writer = new PrintWriter(
						new BufferedWriter(
								new OutputStreamWriter(socket.getOutputStream())),
						true);
				writer.println(line);

			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			} finally {
				// The socket is closed only when a connection was made; connect and write failures
				// are just logged, with no retry.
				if (socket != null) {
					if(socket.isConnected()){
						try {
							socket.close();
						} catch (IOException e) {
							Log.e(TAG, e.getMessage());
						}
					}
				}
			}

		}
	}

}
