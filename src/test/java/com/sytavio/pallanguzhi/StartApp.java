package com.sytavio.pallanguzhi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/**
 * Starts the app here, doing the host's part and no more: launches MainActivity, starts the
 * service that it asked for and prints the page that its screen loaded. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(DataReceiverService.class, service).create().startCommand(0, 1);
        String url = shadowOf(Utils.webpage).getLastLoadedUrl();
        System.out.println("MainActivity started " + service.getComponent().getShortClassName() + " and loaded " + url);
        try (InputStream page = activity.getAssets().open(Uri.parse(url).getLastPathSegment())) {
            System.out.println(new String(page.readAllBytes()));
        }
    }
}
