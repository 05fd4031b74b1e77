/*
 * Shows the terms layout, whose text view holds the terms string; the screen has no logic of its
 * own.
 */
package com.mivilio.flame.activities;

import android.os.Bundle;

import com.mivilio.flame.R;

public class TermsAndConditionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
    }
}
