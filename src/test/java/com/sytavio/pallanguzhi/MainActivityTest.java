/*
 * Robolectric tests of MainActivity's start-up and of the settings and profile screens the page
 * opens. start builds a fresh activity for each test, takes the object the page sees as "Android"
 * so the tests can call the bridge directly, and opens the same "Player_profile" preferences the
 * app writes. Fragment changes are committed through the main looper, so the tests idle it before
 * checking the views.
 */
package com.sytavio.pallanguzhi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;
    MainActivity page;
    SharedPreferences profile;

    @Before
    public void start() {
        // Reports any media the activity plays as 100 ms long and prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Resets the static flag; otherwise an earlier test's activity would leave it true and no
        // service start would be recorded.
        Utils.servicestarted = false;
        activity = Robolectric.setupActivity(MainActivity.class);
        // The bridge object the page sees is the activity itself, registered in onCreate.
        page = (MainActivity) shadowOf(Utils.webpage).getJavascriptInterface("Android");
        profile = activity.getSharedPreferences("Player_profile", Activity.MODE_PRIVATE);
    }

    @Test
    public void startLoadsPageAndAsksForReceiverAndSavedProfile() {
        assertEquals("file:///android_asset/index.html", shadowOf(Utils.webpage).getLastLoadedUrl());
        assertEquals(DataReceiverService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        // Saved before a second launch to show that onCreate reads the profile back; that launch
        // starts no service because servicestarted is already true.
        profile.edit().putString("name", "Anu").putString("image", "AQID").commit();
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("Anu", Utils.player_name);
        assertEquals("AQID", Utils.profilebyteimage);
        assertEquals(null, shadowOf(activity).getNextStartedService());
    }

    @Test
    public void settingsToggleSoundAndMusicAndGoBack() {
        page.opensetting("GameScreen");
        // Runs the pending fragment transaction so the settings views exist before they are looked
        // up.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, Utils.webpage.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.editprofilebutton).getVisibility());
        // Each click toggles its setting, so the first pass expects "off" and the second "on";
        // each value is both saved and sent to the page.
        for (String value : new String[]{"off", "on"}) {
            activity.findViewById(R.id.setting_sound).performClick();
            assertEquals(value, profile.getString("sound", null));
            assertEquals("javascript:setsound(\"" + value + "\")", shadowOf(Utils.webpage).getLastLoadedUrl());
            activity.findViewById(R.id.setting_music).performClick();
            assertEquals(value, profile.getString("music", null));
            assertEquals("javascript:setmusic(\"" + value + "\")", shadowOf(Utils.webpage).getLastLoadedUrl());
        }
        activity.findViewById(R.id.setting_back).performClick();
        assertEquals(View.VISIBLE, Utils.webpage.getVisibility());
        assertEquals(View.GONE, MainActivity.fragmentcontainer.getVisibility());
    }

    @Test
    public void profileSavesPickedPictureAndName() throws Exception {
        page.opensetting("HomeScreen");
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.editprofilebutton).performClick();
        shadowOf(getMainLooper()).idle();
        // Granted just before the tap so Utils.checkPermission lets the picker open.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.profile_image).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // Delivers the temporary file as the picker's answer; Profile_Screen copies its three
        // bytes and Base64-encodes them.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) activity.findViewById(R.id.profile_name)).setText("Anu");
        activity.findViewById(R.id.profile_save).performClick();
        shadowOf(getMainLooper()).idle();

        // Bytes 1, 2, 3 encode to the string that the save must have both stored and sent to the
        // page.
        String image = Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP);
        assertEquals("Anu", profile.getString("name", null));
        assertEquals(image, profile.getString("image", null));
        assertEquals("Anu", Utils.player_name);
        assertEquals("javascript:storeProfileImage(\"" + image + "\")", shadowOf(Utils.webpage).getLastLoadedUrl());
        // Saving pops back to the settings screen, whose views are present again.
        assertNotNull(activity.findViewById(R.id.setting_sound));
    }
}
