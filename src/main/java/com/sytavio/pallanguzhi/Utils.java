/*
 * Process-wide static state shared by the activity, fragments and services: player and opponent
 * details, the game's WebView, sound and music settings, and the Wi-Fi Direct peer addresses. Its
 * helpers request runtime permissions, pick a peer address and start DataTransferService to send a
 * hole id, copy bytes from one stream to another, and pass images into the web page as JavaScript
 * calls.
 */
package com.sytavio.pallanguzhi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pInfo;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {


    /**
     * Request code passed to requestPermissions, so the result callback can recognize this
     * request.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    public static String player_name = null;
    public static Uri player_image_uri = null;
    /**
     * screenState starts as LOADING_PAGE; Setting_Screen hides profile editing while it contains
     * "Game".
     */
    public static String ipAddress, screenState = "LOADING_PAGE";
    public static MainActivity mainActivity;
    /**
     * Must be set before storeProfileImage, storeOpponentImage or the settings toggles run, since
     * they call loadUrl on it.
     */
    public static WebView webpage;
    public static boolean servicestarted = false;
    public static boolean online_game, directGameLaunch;
    public static String profilebyteimage;
    public static String opponent_name;
    public static String OwneripAddress;
    /**
     * Set by DataReceiverService when a peer connects; the group owner can only send once this is
     * non-null.
     */
    public static String clientipAddress = null;
    public static String score = null;
    public static String music = null;
    public static String sound = null;
    public static String player = "single";
    public static String profilescreencheck;
    public static Boolean nameshared = false;
    public static String fragment_screens = null;
    /**
     * Requested all together when checkPermission finds storage and camera denied; the last entry
     * is a permission group name, not a single permission.
     */
    public static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.INTERNET,
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.CHANGE_WIFI_STATE,
            android.Manifest.permission.CHANGE_NETWORK_STATE,
            android.Manifest.permission.WAKE_LOCK,
            android.Manifest.permission_group.CAMERA};

    @TargetApi(16)
    public static boolean checkPermission(Context activity) {
        Log.d("alex ", "checking with permission");
        // Check the storage and camera permissions
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission_w = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permission_c = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA);

        // Prompts only when read, write and camera are all denied; if any one of them is granted,
        // the method returns true without asking.
        if (  permission != PackageManager.PERMISSION_GRANTED && permission_w != PackageManager.PERMISSION_GRANTED && permission_c != PackageManager.PERMISSION_GRANTED) {
            Log.d("alex", "not granted");
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions((Activity) activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return false;
        } else {
            Log.d("alex", "granted");
            return true;
        }
    }


    /**
     * A group owner sends to clientipAddress, learned from the last incoming connection; a client
     * sends to the group owner's address. Nothing is sent when holeId is null, when no group is
     * formed, or when an owner has had no incoming connection yet and clientipAddress is still
     * null.
     */
    public static void offline_Data_Transfer_Service(Context context, WifiP2pInfo p2pInfo, String holeId, int port_no, String input_type) {

        if (holeId != null) {

            Log.d("alex", "holeId ::" + holeId);
            Intent serviceIntent = new Intent(context, DataTransferService.class);

            serviceIntent.setAction(DataTransferService.ACTION_SEND_FILE);
            serviceIntent.putExtra(DataTransferService.EXTRAS_WRITE, "100");
            // The hole id travels under the EXTRAS_FILE_PATH key, which DataTransferService reads
            // as the line to write.
            serviceIntent.putExtra(DataTransferService.EXTRAS_FILE_PATH, holeId);
            serviceIntent.putExtra(DataTransferService.EXTRAS_GROUP_OWNER_PORT, port_no);
            serviceIntent.putExtra(DataTransferService.EXTRAS_INPUT_VALUE, input_type);


            if (p2pInfo.groupFormed) {

                if (p2pInfo.isGroupOwner) {

                    if (Utils.clientipAddress != null) {
                        serviceIntent.putExtra(DataTransferService.EXTRAS_GROUP_OWNER_ADDRESS, Utils.clientipAddress);
                        context.startService(serviceIntent); //service is started to send the hole id to the client device
                    }

                } else {
                    if (p2pInfo.groupOwnerAddress.getHostAddress() != null) {
                        serviceIntent.putExtra(DataTransferService.EXTRAS_GROUP_OWNER_ADDRESS, p2pInfo.groupOwnerAddress.getHostAddress());
                        context.startService(serviceIntent);
                    }
                }

            }


        } else {
            Log.d("main activity :", "hole id is null");
        }
    }


    /**
     * Copies a file from one stream to another.
     *
     * @param inputStream InputStream of the file to copy
     * @param out         OutputStream to copy the file into
     * @return boolean : true if Copy is Successful and boolean false otherwise
     */


    public static boolean copyFile(InputStream inputStream, OutputStream out) {
        // Copies in 1024-byte chunks until read returns -1; try-with-resources closes both streams
        // on every path, and any IOException, including one on close, makes the method return
        // false.
        byte buf[] = new byte[1024];
        int len;
        long startTime = System.currentTimeMillis();
        try (inputStream; out) {
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            long endTime = System.currentTimeMillis() - startTime;
            Log.v("", "Time taken to transfer all bytes is : " + endTime);
            return true;


        } catch (IOException e) {
            Log.d("DataReciverservice", e.toString());
        }
        return false;
    }




    /**
     * String.valueOf turns a null argument into the text "null", so the page then receives that
     * string instead of nothing.
     */
    public static void storeProfileImage(String byteimage) {
        // quote the value so it is passed as a JavaScript string literal
        webpage.loadUrl("javascript:storeProfileImage(" + JSONObject.quote(String.valueOf(byteimage)) + ")");
    }

    /**
     * Uses the same quoting as storeProfileImage but calls the page's storeOpponentImage; like all
     * WebView calls, it belongs on the UI thread.
     */
    public static void storeOpponentImage(String byteimage) {
        webpage.loadUrl("javascript:storeOpponentImage(" + JSONObject.quote(String.valueOf(byteimage)) + ")");
    }


}
