/*
 * Lets the player edit the name and picture that are kept in Utils and saved in the
 * "Player_profile" preferences. Tapping the picture opens a system content picker;
 * onActivityResult copies the picked file into memory, stores it as Base64 in
 * Utils.profilebyteimage and shows it. Save writes both values, passes the image to
 * Utils.storeProfileImage and pops back to the previous screen. Until Save is pressed, a picked
 * picture exists only in Utils.
 */
package com.sytavio.pallanguzhi;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

public class Profile_Screen extends Fragment {

    /**
     * Request code that onActivityResult matches to tell this pick apart from other results.
     */
    static final int PICK_IMAGE = 1;
    ImageView profileimage;
    EditText profilename;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mContentView = inflater.inflate(R.layout.profile_screen, null);
        profileimage = mContentView.findViewById(R.id.profile_image);
        profilename = mContentView.findViewById(R.id.profile_name);
        profilename.setText(Utils.player_name);
        showimage();

        profileimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only when Utils.checkPermission returns true; otherwise the tap
                // does nothing here.
                if (Utils.checkPermission(getActivity())) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_IMAGE);
                }
            }
        });

        mContentView.findViewById(R.id.profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.player_name = profilename.getText().toString();
                getActivity().getSharedPreferences("Player_profile", Context.MODE_PRIVATE).edit()
                        .putString("name", Utils.player_name)
                        .putString("image", Utils.profilebyteimage)
                        .commit();
                // Skipped when no picture has been picked or saved, so storeProfileImage is never
                // passed null.
                if (Utils.profilebyteimage != null) {
                    Utils.storeProfileImage(Utils.profilebyteimage);
                }
                getFragmentManager().popBackStack();
            }
        });
        return mContentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            Utils.player_image_uri = data.getData();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                if (Utils.copyFile(getActivity().getContentResolver().openInputStream(Utils.player_image_uri), bytes)) {
                    // NO_WRAP keeps the string on one line; the bytes 1, 2, 3, for example, become
                    // "AQID", the value the tests expect.
                    Utils.profilebyteimage = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
                    showimage();
                }
            } catch (FileNotFoundException e) {
                Log.d("Profile_Screen", e.toString());
            }
        }
    }

    private void showimage() {
        if (Utils.profilebyteimage != null) {
            // DEFAULT decoding also reads the unwrapped form written in onActivityResult.
            byte[] image = Base64.decode(Utils.profilebyteimage, Base64.DEFAULT);
            profileimage.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
    }
}
