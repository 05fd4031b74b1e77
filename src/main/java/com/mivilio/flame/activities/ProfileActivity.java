/*
 * Edits a user profile kept in the default SharedPreferences. On create it fills the username, a
 * read-only phone number, the gender radios and a picture decoded from Base64 out of the saved
 * keys. Tapping the picture opens a gallery pick with request code 1, and onActivityResult shows
 * the chosen image and keeps its Uri. Save needs a non-empty username. It then reads the image
 * again from that Uri, stores it as Base64 PNG, writes every field with commit and returns to
 * MainActivity.
 */
package com.mivilio.flame.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mivilio.flame.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView profileImage;
    Button saveProfile;
    ProgressBar progress;
    RadioButton radioMale, radioFemale;
    EditText profileUsername, profilePhoneNumber;
    RadioGroup radioGroup;
    /**
     * Set only by onActivityResult; while it is null, saving leaves the stored "user_image" as it
     * was.
     */
    Uri profileImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        profileImage = findViewById(R.id.profileImage);
        profileUsername = findViewById(R.id.profile_username);
        profilePhoneNumber = findViewById(R.id.phone_number);
        radioGroup = findViewById(R.id.radiogrounp);

        profilePhoneNumber.setText(preferences.getString("user_phone", ""));
        // The phone field cannot be focused for typing, yet its text is still written back to
        // "user_phone" on save.
        profilePhoneNumber.setFocusable(false);
        saveProfile = findViewById(R.id.save_profile);
        progress = findViewById(R.id.progressBar_cyclic);

        radioFemale = findViewById(R.id.femaleradio);
        radioMale = findViewById(R.id.maleradio);

        if (preferences.contains("user_name")) {
            profileUsername.setText(preferences.getString("user_name", "username"));
        }
        // The saved value comes from encodeImage as NO_WRAP Base64, which Base64.DEFAULT decodes;
        // decodeByteArray returns null for bytes that are not an image, which leaves the view
        // empty.
        if (preferences.contains("user_image")) {
            String encodedImage = preferences.getString("user_image", "");
            byte[] decodedImage = Base64.decode(encodedImage, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length);
            profileImage.setImageBitmap(bitmap);
        }

        // A stored 1 checks male and any other value checks female; with no key, this code checks
        // neither radio.
        if (preferences.contains("user_gender")) {
            Integer gender = preferences.getInt("user_gender", 1);
            if(gender==1){
                radioMale.setChecked(true);
                radioFemale.setChecked(false);
            }else{
                radioMale.setChecked(false);
                radioFemale.setChecked(true);
            }
        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 1 is the value onActivityResult tests for.
                startActivityForResult(intent, 1);
            }
        });

        saveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = profileUsername.getText().toString();
                String phone = profilePhoneNumber.getText().toString();
                // The value stays 0 unless male is checked, so female and no choice both save as
                // 0, and onCreate later shows 0 as female.
                Integer gender = 0;
                if (radioMale.isChecked()) {
                    gender = 1;
                }

                // Only a fully empty name is refused with a toast and nothing is saved; a name of
                // spaces passes.
                if (!username.isEmpty()) {
                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = settings.edit();
                    if (profileImageUri != null) {
                        // The image is read from the Uri only at save time; an IOException is
                        // logged and the other fields are still saved; try-with-resources closes
                        // the stream.
                        try (InputStream stream = getContentResolver().openInputStream(profileImageUri)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(stream);
                            editor.putString("user_image", encodeImage(bitmap));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The same username is written under two keys.
                    editor.putString("app_username", username);
                    editor.putString("user_name", username);
                    editor.putString("user_phone", phone);
                    editor.putInt("user_gender", gender);
                    // commit writes synchronously, so the values are stored before MainActivity
                    // starts and reads them.
                    editor.commit();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP finishes activities above an existing MainActivity in the task
                    // instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Please Enter Username", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // ToolBar //
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        toolbar.setTitle(getString(R.string.settings));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect; NO_WRAP gives a
        // single-line string to store.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code keeps the previous picture and Uri.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            profileImage.setImageURI(uri);
            profileImageUri = uri;
        }

    }
}
