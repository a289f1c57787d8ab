/*
 * Shows the WiFi Direct peers as a list of their names and hands a tapped peer to the detail
 * fragment through MainActivity. MainActivity's broadcast receiver calls onPeersAvailable with
 * each new peer list. The devices are kept in the same order as the names shown, so a row's
 * position indexes straight into peers.
 */
package com.sytavio.pallanguzhi;

import android.app.ListFragment;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the WiFi Direct peers by name; choosing one shows it in DeviceDetailFragment
 */
public class DeviceListFragment extends ListFragment implements WifiP2pManager.PeerListListener {
    private List<WifiP2pDevice> peers = new ArrayList<>();

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peerList) {
        // Clearing before refilling means only the latest report is shown, so a peer that has gone
        // away drops out of the list.
        peers.clear();
        peers.addAll(peerList.getDeviceList());
        List<String> names = new ArrayList<>();
        for (WifiP2pDevice device : peers) {
            names.add(device.deviceName);
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((MainActivity) getActivity()).detailfragment().showDetails(peers.get(position));
    }

    /**
     * What the detail fragment asks of the activity
     */
    public interface DeviceActionListener {
        void connect(WifiP2pConfig config);

        void disconnect();
    }
}
