/*
 * Keeps the running Application in a static field set in onCreate, so code with no Context, such
 * as SharedPrefsHelper, can reach it, and holds the screens that other classes look up through it.
 */
package com.mivilio.flame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;

import com.mivilio.flame.fragments.BaseConversationFragment;

public class App extends Application {

    private static App instance;

    // The search screen while it is open, and the conversation while a call is shown.
    public Activity opponentsActivity;
    public BaseConversationFragment baseConversationFragment;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The OK button has no listener, so pressing it only dismisses the dialog.
     */
    public void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
