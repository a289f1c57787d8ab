/*
 * Hosts the game page in a WebView and bridges it to the native screens and to WiFi Direct play
 * against a peer. onCreate registers the page's "Android" bridge, starts the receiving service
 * while Utils.servicestarted is false, loads the saved profile and sets up the WiFi Direct
 * channel. The broadcast receiver, registered only between onResume and onPause, passes peer lists
 * to the list fragment and connection info to the detail fragment. That info is kept in the static
 * field info, which the static send methods read, so a connection must be reported before they
 * run. Lines from the peer arrive through sentpickedholeid and reach the page as JavaScript calls.
 */
package com.sytavio.pallanguzhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements DeviceListFragment.DeviceActionListener {

    static FrameLayout fragmentcontainer;
    /**
     * Holds the last connection info from the radio; it is static so the static sharename,
     * shareprofile and sentpickedholeid can reach it without an activity instance.
     */
    static WifiP2pInfo info;
    WifiP2pManager manager;
    WifiP2pManager.Channel channel;
    final IntentFilter intentFilter = new IntentFilter();

    // peers and connection changes told by the WiFi Direct radio
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
                ((DeviceListFragment) getFragmentManager().findFragmentById(R.id.frag_list))
                        .onPeersAvailable(intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST));
            } else {
                // Any action other than peers-changed is treated as a connection change, which
                // holds because intentFilter admits only these two actions.
                info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                detailfragment().onConnectionInfoAvailable(info);
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Stored statically so static code such as sentpickedholeid can later pass this activity
        // as a Context.
        Utils.mainActivity = this;
        fragmentcontainer = findViewById(R.id.fragment_container);
        Utils.webpage = findViewById(R.id.webpage);
        WebSettings settings = Utils.webpage.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Exposes this activity's @JavascriptInterface methods to the page's scripts under the
        // name Android, for example Android.opensetting(...).
        Utils.webpage.addJavascriptInterface(this, "Android");
        Utils.webpage.loadUrl("file:///android_asset/index.html");

        // Because the flag is static, a second onCreate in the same process starts no second
        // DataReceiverService, as MainActivityTest checks by launching twice.
        if (!Utils.servicestarted) {
            startService(new Intent(this, DataReceiverService.class));
            Utils.servicestarted = true;
        }
        Utils.checkPermission(this);

        // This is the same "Player_profile" store that Profile_Screen writes; both values stay
        // null until a profile is first saved.
        SharedPreferences sharedPreferences = getSharedPreferences("Player_profile", Context.MODE_PRIVATE);
        Utils.player_name = sharedPreferences.getString("name", null);
        Utils.profilebyteimage = sharedPreferences.getString("image", null);

        manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        channel = manager.initialize(this, getMainLooper(), null);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means peer and connection broadcasts reach
        // the fragments only while the activity is in the foreground.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    DeviceDetailFragment detailfragment() {
        return (DeviceDetailFragment) getFragmentManager().findFragmentById(R.id.frag_detail);
    }

    @Override
    public void connect(WifiP2pConfig config) {
        manager.connect(channel, config, null);
    }

    @Override
    public void disconnect() {
        detailfragment().resetViews();
        manager.removeGroup(channel, null);
    }

    /**
     * Called by the page with its screen name: shows the settings over it
     */
    @JavascriptInterface
    public void opensetting(final String screen) {
        // Bridge calls arrive on a WebView background thread, so view and fragment changes are
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.screenState = screen;
                Utils.webpage.setVisibility(View.GONE);
                fragmentcontainer.setVisibility(View.VISIBLE);
                // replace drops any fragment already in the container, so repeated calls still
                // leave one settings screen.
                getFragmentManager().beginTransaction().replace(R.id.fragment_container, new Setting_Screen(), "setting").commit();
            }
        });
    }

    @JavascriptInterface
    public void opendoubleplayer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.webpage.setVisibility(View.GONE);
                findViewById(R.id.double_player_screen).setVisibility(View.VISIBLE);
                // Discovery results come back as WIFI_P2P_PEERS_CHANGED_ACTION broadcasts handled
                // by receiver, not through a listener, which is why the listener is null.
                manager.discoverPeers(channel, null);
            }
        });
    }

    /**
     * Called by the page for each pick of the player in a game against the peer
     */
    @JavascriptInterface
    public void sendpickedholeid(String holeid) {
        // Sent on port 8888 with the "holeid" tag; info must already have been set by a connection
        // broadcast.
        Utils.offline_Data_Transfer_Service(this, info, holeid, 8888, "holeid");
    }

    /**
     * Starts the game against the peer and sends it the player's profile
     */
    public static void sharename(Context context) {
        // Tells the page whether this device owns the group; a client, for example, loads
        // startpeergame(false).
        Utils.webpage.loadUrl("javascript:startpeergame(" + info.isGroupOwner + ")");
        shareprofile(context);
    }

    static void shareprofile(Context context) {
        JSONObject profile = new JSONObject();
        try {
            profile.put("name", Utils.player_name);
            profile.put("image", Utils.profilebyteimage);
        } catch (JSONException e) {
            // If put fails, the profile is still sent with whichever fields were added.
            Log.d("MainActivity", e.toString());
        }
        Utils.offline_Data_Transfer_Service(context, info, profile.toString(), 8888, "profile");
        // the group owner can send only once the client has connected to it
        Utils.nameshared = !info.isGroupOwner || Utils.clientipAddress != null;
    }

    /**
     * A line from the peer: its profile, or the number of the hole it picked
     */
    public static void sentpickedholeid(String result) {
        // A profile is a JSON object and so begins with "{"; anything else is taken as a hole
        // number such as "3".
        if (result.startsWith("{")) {
            try {
                JSONObject profile = new JSONObject(result);
                Utils.opponent_name = profile.optString("name");
                // JSONObject.quote adds the quotes and escapes the name, so a name containing
                // quotes or backslashes cannot break the JavaScript call.
                Utils.webpage.loadUrl("javascript:opponentname(" + JSONObject.quote(Utils.opponent_name) + ")");
                Utils.storeOpponentImage(profile.optString("image"));
            } catch (JSONException e) {
                Log.d("MainActivity", e.toString());
            }
            // Sends our profile back when it is still owed, for example by a group owner whose
            // first shareprofile left nameshared false because clientipAddress was null then; the
            // info check skips this if no connection has been reported.
            if (!Utils.nameshared && info != null) {
                shareprofile(Utils.mainActivity);
            }
        } else {
            Utils.webpage.loadUrl("javascript:opponentpick(" + JSONObject.quote(result) + ")");
        }
    }
}
