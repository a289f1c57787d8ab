/*
 * Stand-in for the WiFi Direct radio, a device, under Robolectric: its own shadow leaves peer
 * discovery out. Here the radio notes what it was asked (discovery, the peer to connect to, leaving
 * the group); the peers and the connection reach the app as the radio's broadcasts, which tests send.
 */
package com.sytavio.pallanguzhi;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

@Implements(WifiP2pManager.class)
public class WifiRadioShadow extends ShadowWifiP2pManager {
    boolean discovering;
    WifiP2pConfig connecting;

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        discovering = true;
    }

    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        connecting = config;
        super.connect(channel, config, listener);
    }

    @Implementation
    @Override
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        connecting = null;
        super.removeGroup(channel, listener);
    }
}
