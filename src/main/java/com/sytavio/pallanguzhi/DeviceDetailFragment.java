/*
 * Shows the selected Wi-Fi Direct peer and offers connect, disconnect and continue-to-play buttons
 * whose visibility follows the peer state. The host activity must implement
 * DeviceListFragment.DeviceActionListener, because the connect and disconnect clicks cast it to
 * that type. showDetails stores the device that a later connect click reads, and
 * onConnectionInfoAvailable sets the buttons again once the group outcome is known.
 */
package com.sytavio.pallanguzhi;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DeviceDetailFragment extends Fragment implements WifiP2pManager.ConnectionInfoListener {
    /**
     * Static, so the buttons of the most recently inflated instance are the ones showDetails and
     * onConnectionInfoAvailable change.
     */
    static ImageView connect, disconnect, continuetoplay;
    static String TAG = "DeviceDetailFragment";
    private View mContentView = null;
    private WifiP2pDevice device;
    private WifiP2pInfo info;
    ProgressDialog progressDialog = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without a parent, so layout params from the container are not applied.
        mContentView = inflater.inflate(R.layout.device_detail_fragment, null);
        connect = mContentView.findViewById(R.id.connect);
        disconnect = mContentView.findViewById(R.id.disconnect);
        continuetoplay = mContentView.findViewById(R.id.continue_to_play);
        continuetoplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the two-player setup and returns to the web page, sharing the player name
                // through MainActivity.sharename on the UI thread.
                LinearLayout doubleplayer_screen = getActivity().findViewById(R.id.double_player_screen);
                doubleplayer_screen.setVisibility(View.GONE);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.sharename(getActivity());
                        Utils.webpage.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        connect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                WifiP2pConfig config = new WifiP2pConfig();

                // Requires showDetails to have run first, since device is only set there.
                if (device.deviceAddress != null) {
                    config.deviceAddress = device.deviceAddress;
                    // Push-button WPS setup, so no PIN is entered.
                    config.wps.setup = WpsInfo.PBC;

                    ((DeviceListFragment.DeviceActionListener) getActivity()).connect(config);
                }
            }
        });

        disconnect.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((DeviceListFragment.DeviceActionListener) getActivity()).disconnect();
                    }
                });

        return mContentView;
    }



    public void showDetails(WifiP2pDevice device) {
        this.device = device;
        this.getView().setVisibility(View.VISIBLE);
        Log.d("Alex", "device status ::" + device.status);

        //connect
        if (device.status == WifiP2pDevice.AVAILABLE) {
            // AVAILABLE means not yet connected, so only connect is offered; every other status,
            // such as invited, connected, failed or unavailable, shows disconnect and continue
            // instead.
            connect.setVisibility(View.VISIBLE);
            disconnect.setVisibility(View.GONE);
            continuetoplay.setVisibility(View.GONE);

        }
        //disconnect
        else {
            connect.setVisibility(View.GONE);
            disconnect.setVisibility(View.VISIBLE);
            continuetoplay.setVisibility(View.VISIBLE);
        }
    }


    public void resetViews() {
        // Hides the whole fragment view; the buttons keep their last visibility until showDetails
        // runs again.
        this.getView().setVisibility(View.GONE);

    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        Log.d(TAG, "onConnection Info available");


        // Dismisses any progress dialog still showing while the connection was pending.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        this.info = info;
        Log.d("alex", "group created ::" + info.groupFormed);

        // A formed group means the devices are linked, so play can continue; otherwise all three
        // buttons are hidden.
        if (info.groupFormed) {
            connect.setVisibility(View.GONE);
            disconnect.setVisibility(View.VISIBLE);
            continuetoplay.setVisibility(View.VISIBLE);
        } else {
            connect.setVisibility(View.GONE);
            disconnect.setVisibility(View.GONE);
            continuetoplay.setVisibility(View.GONE);
        }
    }
}
