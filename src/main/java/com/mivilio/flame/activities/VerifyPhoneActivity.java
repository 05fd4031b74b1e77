/*
 * Reads the number from the phoneNo extra, shows it, and has SmsVerification send a code only on
 * first creation, so a rotation does not send another. The Verify button passes the trimmed input
 * to verify, which shows an alert for an empty or wrong code and otherwise stores phone_verified
 * in the default preferences and moves on to MainActivity.
 */
package com.mivilio.flame.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilio.flame.App;
import com.mivilio.flame.R;

import smsverify.SmsVerification;

/**
 * Sends a code to the number chosen at sign-up and marks the number verified when the user types
 * that code.
 */
public class VerifyPhoneActivity extends BaseActivity {

    private String phoneNo;
    private EditText codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        phoneNo = getIntent().getStringExtra("phoneNo");
        ((TextView) findViewById(R.id.tvPhone)).setText(phoneNo);
        codeText = findViewById(R.id.code);
        if (savedInstanceState == null) {
            SmsVerification.sendCode(phoneNo);
        }

        findViewById(R.id.btnVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify(codeText.getText().toString().trim());
            }
        });
    }

    /**
     * The empty check comes first, so checkCode is never asked about an empty code; commit writes
     * synchronously, so MainActivity already sees the flag when it starts.
     */
    void verify(String code) {
        if (code.equals("")) {
            App.getInstance().showAlert(this, getString(R.string.code_req), getString(R.string.code_req_message));
        } else if (!SmsVerification.checkCode(phoneNo, code)) {
            App.getInstance().showAlert(this, getString(R.string.code_wrong), getString(R.string.code_wrong_message));
        } else {
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putBoolean("phone_verified", true).commit();
            MainActivity.start(this);
            finish();
        }
    }
}
