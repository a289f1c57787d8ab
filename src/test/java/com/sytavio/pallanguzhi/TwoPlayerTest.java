/*
 * Robolectric tests of two-player play over WiFi Direct, driving MainActivity through the radio's
 * broadcasts and real loopback sockets on port 8888. One test plays the client: it discovers and
 * chooses the peer, connects, and sends the profile and a pick to a local ServerSocket acting as
 * the group owner, then disconnects. The other plays the group owner: DataReceiverService listens
 * on 8888 and the test connects to it as the peer, checking what the page is told each time. start
 * resets the static Utils flags, which would otherwise carry over between tests in the same
 * process.
 */
package com.sytavio.pallanguzhi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TwoPlayerTest {
    static final String PROFILE = "{\"name\":\"Ravi\",\"image\":\"AQID\"}";
    MainActivity activity;
    MainActivity page;

    @Before
    public void start() {
        // Set to true so onCreate starts no receiving service; the owner test starts
        // DataReceiverService itself.
        Utils.servicestarted = true;
        Utils.clientipAddress = null;
        Utils.nameshared = false;
        activity = Robolectric.setupActivity(MainActivity.class);
        page = (MainActivity) shadowOf(Utils.webpage).getJavascriptInterface("Android");
    }

    WifiP2pInfo connection(boolean owner) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = owner;
        // Using the loopback address as the owner's address sends the client's traffic to the
        // ServerSocket the test opens on this machine.
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        return info;
    }

    // runs the next send that was asked for, as Android would, and reads its line as the peer
    String sent(ServerSocket peer) throws Exception {
        // Robolectric only records startService calls, so the test builds the IntentService and
        // calls onHandleIntent directly; accept then waits for that connection.
        Intent send = shadowOf(activity).getNextStartedService();
        Robolectric.buildIntentService(DataTransferService.class, send).get().onHandleIntent(send);
        try (Socket line = peer.accept()) {
            return new BufferedReader(new InputStreamReader(line.getInputStream())).readLine();
        }
    }

    @Test
    public void choosePeerConnectContinueAndSendPicks() throws Exception {
        page.opendoubleplayer();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.double_player_screen).getVisibility());
        WifiRadioShadow radio = Shadow.extract(activity.manager);
        assertTrue(radio.discovering);

        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "Ravi's phone";
        peer.deviceAddress = "02:00:00:00:00:01";
        peer.status = WifiP2pDevice.AVAILABLE;
        ArrayList<WifiP2pDevice> peers = new ArrayList<>();
        peers.add(peer);
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(peers)));
        shadowOf(getMainLooper()).idle();
        DeviceListFragment list = (DeviceListFragment) activity.getFragmentManager().findFragmentById(R.id.frag_list);
        // The adapter holds names in the same order as the devices, so row 0 is this peer.
        assertEquals("Ravi's phone", list.getListAdapter().getItem(0));
        shadowOf(list.getListView()).performItemClick(0);
        assertEquals(View.VISIBLE, activity.detailfragment().getView().getVisibility());

        activity.findViewById(R.id.connect).performClick();
        // WifiRadioShadow records the config that connect was given.
        assertEquals(peer.deviceAddress, radio.connecting.deviceAddress);
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, connection(false)));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.continue_to_play).getVisibility());

        // Port 8888 is bound before Continue so the profile send has somewhere to connect; the
        // socket closes after both sends.
        try (ServerSocket owner = new ServerSocket(8888)) {
            Utils.player_name = "Anu";
            Utils.profilebyteimage = "BAUG";
            activity.findViewById(R.id.continue_to_play).performClick();
            assertEquals("javascript:startpeergame(false)", shadowOf(Utils.webpage).getLastLoadedUrl());
            assertEquals(View.VISIBLE, Utils.webpage.getVisibility());
            // As a client, shareprofile sends immediately; the expected string assumes the fields
            // come out in the order they were put.
            assertEquals("{\"name\":\"Anu\",\"image\":\"BAUG\"}", sent(owner));
            page.sendpickedholeid("9");
            assertEquals("9", sent(owner));
        }

        activity.findViewById(R.id.disconnect).performClick();
        // Disconnect calls removeGroup, which the shadow records by clearing connecting.
        assertEquals(null, radio.connecting);
        assertEquals(View.GONE, activity.detailfragment().getView().getVisibility());
    }

    // a line sent from this machine to port 8888, then the main looper run until the page hears of it
    void receive(String line, String heard) throws Exception {
        // Retries up to 100 times, 50 ms apart, because the service's listening socket may not be
        // bound yet.
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 8888)) {
                // Lingering with a zero timeout makes close send a reset instead of a normal end;
                // the page's last URL must then stay the one heard before.
                if (line == null) socket.setSoLinger(true, 0); // a peer that drops with a reset
                else new PrintWriter(socket.getOutputStream(), true).println(line);
                break;
            } catch (java.net.ConnectException e) {
                if (tries == 100) throw e;
                Thread.sleep(50);
            }
        }
        // The result reaches the page only after the main looper runs, so this polls and idles for
        // up to about 5 s until the last URL matches.
        for (int tries = 0; !heard.equals(shadowOf(Utils.webpage).getLastLoadedUrl()) && tries < 100; tries++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(heard, shadowOf(Utils.webpage).getLastLoadedUrl());
    }

    @Test
    public void receiverHandsProfileAndPicksToPageAndOwnerSendsOwedProfile() throws Exception {
        // As group owner with no client address yet, sharename sends nothing and leaves nameshared
        // false.
        MainActivity.info = connection(true);
        MainActivity.sharename(activity);
        assertEquals(null, shadowOf(activity).getNextStartedService());

        DataReceiverService service = Robolectric.buildService(DataReceiverService.class).create().startCommand(0, 1).get();
        // The peer's profile sets the opponent's name and image and records the sender as the
        // client's address; because our profile is still owed, it also starts a send back to
        // 127.0.0.1.
        receive(PROFILE, "javascript:storeOpponentImage(\"AQID\")");
        assertEquals("Ravi", Utils.opponent_name);
        assertEquals("127.0.0.1", Utils.clientipAddress);
        Intent owed = shadowOf(activity).getNextStartedService();
        assertEquals("127.0.0.1", owed.getStringExtra(DataTransferService.EXTRAS_GROUP_OWNER_ADDRESS));
        assertTrue(owed.getStringExtra(DataTransferService.EXTRAS_FILE_PATH).startsWith("{"));
        assertTrue(Utils.nameshared);

        // Advances the main looper's clock by 6 s, running everything posted to it within that
        // time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        receive(null, "javascript:storeOpponentImage(\"AQID\")");
        // Waits up to about 5 s for the service to close its listening socket after the reset; the
        // pick below then connects once it listens again, with receive retrying meanwhile.
        for (int tries = 0; !DataReceiverService.listening.isClosed() && tries < 100; tries++) Thread.sleep(50);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        receive("3", "javascript:opponentpick(\"3\")");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Waits for the socket to be listening again before stopping the service, so onDestroy
        // releases a bound port.
        for (int tries = 0; DataReceiverService.listening.isClosed() && tries < 100; tries++) Thread.sleep(50);
        service.onDestroy();
        for (int tries = 0; ; tries++) { // the port is given back once the service stops
            try (ServerSocket free = new ServerSocket(8888)) {
                break;
            } catch (java.net.BindException e) {
                if (tries == 100) throw e;
                Thread.sleep(50);
            }
        }
    }
}
