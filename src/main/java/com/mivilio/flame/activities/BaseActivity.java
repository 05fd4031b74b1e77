/*
 * Gives every screen built on it a request executor for the chat service and the preferences
 * helper, both set in onCreate, so a subclass must call super.onCreate before it uses either one.
 */
package com.mivilio.flame.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mivilio.flame.R;
import com.mivilio.flame.core.utils.SharedPrefsHelper;
import com.mivilio.flame.utils.QBResRequestExecutor;

public abstract class BaseActivity extends AppCompatActivity {

    protected SharedPrefsHelper sharedPrefsHelper;
    protected QBResRequestExecutor requestExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestExecutor = new QBResRequestExecutor();
        sharedPrefsHelper = SharedPrefsHelper.getInstance();
    }

    /**
     * Does nothing when the theme gives the screen no action bar.
     */
    protected void initDefaultActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.app_name);
        }
    }
}
