/*
 * Settings screen fragment that toggles sound and music, returns to the web page or opens the
 * profile editor. On creation it loads the stored "music" and "sound" values from the
 * Player_profile preferences into Utils, sets each icon from them, and hides profile editing while
 * a game screen is active. Each toggle writes the new "on" or "off" value to the preferences,
 * updates the matching Utils field and calls the web page's setsound or setmusic function, so the
 * preference, the global and the page agree. One MediaPlayer plays the click sound for every
 * button and is released in onDestroy.
 */
package com.sytavio.pallanguzhi;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Timer;

public class Setting_Screen extends Fragment {

    View mContentView;
    ImageView backbutton, soundbutton, musicbutton, editprofile;
    MediaPlayer mp;
    SharedPreferences sharedPreferences;
    Timer timer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.setting_dialog, null);
        timer = new Timer();

        // Marks the settings screen as the one shown; the back button clears it to null.
        Utils.fragment_screens = "settingscreen";

        // One player is reused for all button clicks; it is released in onDestroy, so
        // buttonclicksound must not run after that.
        mp = MediaPlayer.create(getActivity(), R.raw.clicksound);

        backbutton = mContentView.findViewById(R.id.setting_back);
        soundbutton = mContentView.findViewById(R.id.setting_sound);
        musicbutton = mContentView.findViewById(R.id.setting_music);
        editprofile = mContentView.findViewById(R.id.editprofilebutton);

        sharedPreferences = this.getActivity().getSharedPreferences("Player_profile", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();


        // An unset key reads as the empty string, which the icon logic below treats like "on".
        Utils.music = sharedPreferences.getString("music", "");
        Utils.sound = sharedPreferences.getString("sound", "");

        Log.d("settingscreen ", "music " + Utils.music);
        Log.d("settingscreen ", "sound " + Utils.sound);
        //for game screen, we can't edit the profile
        if (Utils.screenState.contains("Game")) {
            // Matches any screenState containing "Game", case-sensitively; the initial
            // LOADING_PAGE keeps the button visible.
            editprofile.setVisibility(View.GONE);

        } else {
            editprofile.setVisibility(View.VISIBLE);
        }

        // Only a stored "off" (any letter case) shows the muted music icon; "on", empty or any
        // other value shows the enabled one.
        if (Utils.music==null && Utils.music.length()==0) {

            musicbutton.setImageDrawable(getActivity().getDrawable(R.drawable.musictrue));

        } else if (Utils.music.equalsIgnoreCase("on")) {

            musicbutton.setImageDrawable(getActivity().getDrawable(R.drawable.musictrue));
        } else if (Utils.music.equalsIgnoreCase("off")) {

            musicbutton.setImageDrawable(getActivity().getDrawable(R.drawable.music_false));
        }else{

            musicbutton.setImageDrawable(getActivity().getDrawable(R.drawable.musictrue));

        }

        // Same rule for sound: only "off" shows the muted icon.
        if (Utils.sound==null && Utils.sound.length()==0) {

            soundbutton.setImageDrawable(getActivity().getDrawable(R.drawable.soundtrue));

        } else if(Utils.sound.equalsIgnoreCase("off")) {

            soundbutton.setImageDrawable(getActivity().getDrawable(R.drawable.soundfalse));
        }else if(Utils.sound.equalsIgnoreCase("on")){
            soundbutton.setImageDrawable(getActivity().getDrawable(R.drawable.soundtrue));
        }else{

            soundbutton.setImageDrawable(getActivity().getDrawable(R.drawable.soundtrue));

        }


        // Goes back by showing the web view again and hiding the fragment container rather than
        // popping the back stack.
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonclicksound();
                Utils.webpage.setVisibility(View.VISIBLE);
                MainActivity.fragmentcontainer.setVisibility(View.GONE);
                Utils.fragment_screens = null;

            }
        });


        soundbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttonclicksound();

                String sound_value = null;
                try {

                    // Toggle rule: "off" becomes "on" and every other value, empty included,
                    // becomes "off"; for example, a fresh install with no stored sound writes
                    // "off" on the first tap.
                    if (Utils.sound == null && Utils.sound.length() == 0 && !Utils.sound.isEmpty()) {
                        soundbutton.setImageDrawable(getActivity().getDrawable(R.drawable.soundfalse));
                        sound_value = "off";
                        editor.putString("sound", "off");
                        editor.commit();

                    } else if (Utils.sound.equalsIgnoreCase("off")) {
                        soundbutton.setImageDrawable(getActivity().getDrawable(R.drawable.soundtrue));
                        sound_value = "on";
                        editor.putString("sound", "on");
                        editor.commit();
                    } else if (Utils.sound.equalsIgnoreCase("on")) {
                        soundbutton.setImageDrawable(getActivity().getDrawable(R.drawable.soundfalse));
                        sound_value = "off";
                        editor.putString("sound", "off");
                        editor.commit();
                    } else {

                        soundbutton.setImageDrawable(getActivity().getDrawable(R.drawable.soundfalse));
                        sound_value = "off";
                        editor.putString("sound", "off");
                        editor.commit();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The global is updated after the preference, so the next tap toggles from the
                // value just saved.
                Utils.sound = sound_value;
                // Calls the page's setsound function with the value as a quoted string, for
                // example setsound("off").
                Utils.webpage.loadUrl("javascript:setsound(\"" + sound_value + "\")");

            }
        });


        musicbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonclicksound();

                String music_value;
                // Same toggle rule as sound: "off" becomes "on", and anything else becomes "off".
                if (Utils.music == null && Utils.music.length() == 0 && !Utils.music.isEmpty()) {

                    musicbutton.setImageDrawable(getActivity().getDrawable(R.drawable.music_false));
                    music_value = "off";
                    editor.putString("music", "off");
                    editor.commit();
                } else if (Utils.music.equalsIgnoreCase("off")) {
                    musicbutton.setImageDrawable(getActivity().getDrawable(R.drawable.musictrue));
                    music_value = "on";
                    editor.putString("music", "on");
                    editor.commit();

                } else if (Utils.music.equalsIgnoreCase("on")) {
                    musicbutton.setImageDrawable(getActivity().getDrawable(R.drawable.music_false));
                    music_value = "off";
                    editor.putString("music", "off");
                    editor.commit();
                } else {

                    musicbutton.setImageDrawable(getActivity().getDrawable(R.drawable.music_false));
                    music_value = "off";
                    editor.putString("music", "off");
                    editor.commit();
                }

                Utils.music = music_value;
                // Tells the page the new music state through its setmusic function.
                Utils.webpage.loadUrl("javascript:setmusic(\"" + music_value + "\")");
            }
        });


        editprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonclicksound();
                // Records that the profile screen was opened from settings.
                Utils.profilescreencheck = "setting";
                Utils.webpage.setVisibility(View.GONE);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replaces the settings fragment inside fragment_container and adds the change to
                // the back stack, so Back returns here.
                fragmentTransaction.replace(R.id.fragment_container, new Profile_Screen(), "setting");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });
        return mContentView;
    }


    /**
     * Calls start on the shared player; once a sound has finished, start plays it again from the
     * beginning.
     */
    public void buttonclicksound() {

        mp.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mp.release();
    }

}
