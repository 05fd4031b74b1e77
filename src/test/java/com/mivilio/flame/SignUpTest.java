/*
 * Walks sign-up from the launcher's LoginActivity through VerifyPhoneActivity to MainActivity. It
 * reads the results from the default SharedPreferences and from the intents each activity starts.
 * fill types a name and a phone number, taps login and drains the main looper, so the newest
 * AlertDialog is the one that tap raised, and the tests read its title, message or buttons through
 * ShadowAlertDialog. The verification code comes from the log line the app writes under the tag
 * SMS.
 */
package com.mivilio.flame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.mivilio.flame.activities.LoginActivity;
import com.mivilio.flame.activities.MainActivity;
import com.mivilio.flame.activities.VerifyPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private Application app;
    /**
     * The default preferences, where sign-up and verification store user_name, user_phone,
     * user_gender and phone_verified.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Camera, phone-state and audio permissions are granted before any activity starts, so the
        // flows run as for a user who has already allowed them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private LoginActivity launch() {
        // The app's launcher entry must resolve to LoginActivity, and the activity is built from
        // that same intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private static void fill(LoginActivity activity, String name, String phone) {
        ((EditText) activity.findViewById(R.id.username)).setText(name);
        ((EditText) activity.findViewById(R.id.phone_number)).setText(phone);
        activity.findViewById(R.id.btnLogin).performClick();
        // Idling runs the work the click posted, so any dialog it raises exists when the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestAlertTitle() {
        // The title of the newest dialog, which callers compare with the alert string a failed
        // check shows.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void signUpSavesTheProfileAndOpensVerification() {
        LoginActivity activity = launch();
        // The female choice is saved as gender 0, as checked below.
        activity.findViewById(R.id.femaleradio).performClick();
        fill(activity, "Ann", "5550100");

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the +1 code and the number joined by a hyphen; the saved value below
        // joins them without it, as +15550100.
        assertEquals("+1-5550100 is selected", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ann", preferences.getString("user_name", null));
        assertEquals("+15550100", preferences.getString("user_phone", null));
        assertEquals(0, preferences.getInt("user_gender", -1));
        // The default is true, so false here was written by sign-up.
        assertFalse(preferences.getBoolean("phone_verified", true));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+15550100", next.getStringExtra("phoneNo"));
    }

    @Test
    public void eachFailedCheckShowsItsAlertAndNoGoesBackToTheForm() {
        LoginActivity activity = launch();
        fill(activity, "", "5550100");
        // Each fill breaks one check and reads the alert it raised.
        assertEquals(app.getString(R.string.username_req), latestAlertTitle());
        fill(activity, "Ann", "");
        assertEquals(app.getString(R.string.phone_req), latestAlertTitle());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, valid input still fails on the internet check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fill(activity, "Ann", "5550100");
        assertEquals(app.getString(R.string.internet_req), latestAlertTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // A fresh LoginActivity for the dialog part, now that the network is back.
        activity = launch();
        fill(activity, "Ann", "5550100");
        // The form is hidden while the confirmation dialog is up.
        assertEquals(View.GONE, activity.findViewById(R.id.userContainer).getVisibility());
        // The negative button brings the form back with login still clickable and nothing started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userContainer).getVisibility());
        assertTrue(activity.findViewById(R.id.btnLogin).isClickable());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Back, or a tap outside the dialog, does the same.
        fill(activity, "Ann", "5550100");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.userContainer).getVisibility());
        assertTrue(activity.findViewById(R.id.btnLogin).isClickable());
    }

    @Test
    public void verificationRefusesEmptyAndWrongCodesAndAcceptsTheSentOne() {
        // Stored false first, so the true read at the end proves the right code wrote it.
        preferences.edit().putBoolean("phone_verified", false).commit();
        VerifyPhoneActivity activity = Robolectric.buildActivity(VerifyPhoneActivity.class,
                new Intent(app, VerifyPhoneActivity.class).putExtra("phoneNo", "+15550100")).setup().get();
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        // The newest SMS log line, which starts with the number and ends in the six-character
        // code.
        String message = sms.get(sms.size() - 1).msg;
        assertTrue(message.startsWith("To +15550100:"));
        String code = message.substring(message.length() - 6);
        EditText codeText = activity.findViewById(R.id.code);

        activity.findViewById(R.id.btnVerify).performClick();
        assertEquals(app.getString(R.string.code_req), latestAlertTitle());
        // A code sure to be wrong: 000000, or 000001 when the sent code happens to be 000000.
        codeText.setText(code.equals("000000") ? "000001" : "000000");
        activity.findViewById(R.id.btnVerify).performClick();
        assertEquals(app.getString(R.string.code_wrong), latestAlertTitle());
        assertFalse(preferences.getBoolean("phone_verified", true));
        assertNull(shadowOf(activity).getNextStartedActivity());

        codeText.setText(code);
        activity.findViewById(R.id.btnVerify).performClick();
        // The default is false, so true proves verification stored it.
        assertTrue(preferences.getBoolean("phone_verified", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
