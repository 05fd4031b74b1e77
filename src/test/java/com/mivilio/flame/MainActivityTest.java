/*
 * Drives MainActivity under Robolectric against the server that TestSupport starts, after
 * TestSupport resets the singletons, a profile for Ann is saved and the camera, phone-state and
 * audio permissions are granted. Start tests press the button, run the CallService that the
 * activity asked for by hand, then check which screen or alert follows, what the server's user
 * records hold, and that Start can be pressed again after each failure. Further tests cover the ad
 * banner for each network, the profile screen's save path back to MainActivity, and the terms
 * screen.
 */
package com.mivilio.flame;

import static com.mivilio.flame.TestSupport.server;
import static com.mivilio.flame.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilio.flame.activities.MainActivity;
import com.mivilio.flame.activities.ProfileActivity;
import com.mivilio.flame.activities.SearchActivity;
import com.mivilio.flame.activities.TermsAndConditionActivity;
import com.mivilio.flame.retrofit.ApiClient;
import com.mivilio.flame.services.CallService;
import com.mivilio.flame.utils.Constants;
import com.quickblox.chat.QBChatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;

import okhttp3.OkHttpClient;

/**
 * Each test runs in Robolectric with TestSupport's PendingResultShadow installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.PendingResultShadow.class)
public class MainActivityTest {

    private Application app;
    /**
     * The default preferences that MainActivity and ProfileActivity read the profile from; setUp
     * fills them, and the profile test reads them back.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        // Gender 0 is what the first test reads back as Female on the form and as "0" on the
        // server.
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putString("user_name", "Ann").putString("user_phone", "+15550100")
                .putInt("user_gender", 0).putBoolean("phone_verified", true).commit();
    }

    /**
     * ANDROID_ID is set before the activity is built because the server's user records are keyed
     * by that id, so each device id names its own record; setup then runs the activity through
     * create, start, resume and visible.
     */
    private MainActivity start(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Start, with CallService run on the intent that it was started with, up to the search screen. */
    private void startReachesSearch(final MainActivity activity) throws Exception {
        activity.findViewById(R.id.linearStart).performClick();
        // The service starts some time after the click, so the test polls for it instead of
        // checking at once.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CallService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the test builds CallService on the very
        // intent MainActivity sent; the login result goes back through that intent's
        // PendingIntent.
        Robolectric.buildService(CallService.class, service).create().startCommand(0, 1);
        // SearchActivity is expected only after the chat login result comes back, so the test
        // waits a second time.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(QBChatService.getInstance().isLoggedIn());
        // One update only: when the server is done, no second search screen follows.
        waitFor(() -> ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount() == 0);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /**
     * Checks that a failed Start put the form back in its idle state: user fields visible, spinner
     * gone, Start clickable, the latest alert titled with the given string, and no screen started.
     * It waits for the visibility first because the failure arrives on a later turn of the main
     * thread.
     */
    private void assertStartCameBack(MainActivity activity, int alertTitle) throws Exception {
        waitFor(() -> activity.findViewById(R.id.userContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.stylishProgress).getVisibility());
        assertTrue(activity.findViewById(R.id.linearStart).isClickable());
        assertEquals(app.getString(alertTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /**
     * The first Start must create the chat user whose id the server stores as chatId for
     * main-device; after a chat logout, a second Start must leave that same chatId in place.
     */
    @Test
    public void startLogsInEverywhereAndOpensSearchAndAgainThroughSignIn() throws Exception {
        MainActivity activity = start("main-device");
        // The form is filled from the default preferences saved in setUp.
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.username)).getText().toString());
        assertEquals("+15550100", ((EditText) activity.findViewById(R.id.phone_number)).getText().toString());
        assertEquals("Female", ((TextView) activity.findViewById(R.id.textgender)).getText().toString());

        startReachesSearch(activity);
        String chatId = server.users.get("main-device").chatId;
        assertEquals(String.valueOf(QBChatService.getInstance().getUser().getId()), chatId);
        assertEquals("0", server.users.get("main-device").gender);

        // The chat login is taken now: sign-up answers 422 and Start signs in instead.
        QBChatService.getInstance().logout();
        startReachesSearch(start("main-device"));
        // An unchanged chatId shows that the second Start reused the existing chat user rather
        // than making a new one.
        assertEquals(chatId, server.users.get("main-device").chatId);
    }

    /**
     * Walks five failure points of Start, namely no network, a failed login, and three failures
     * after the chat login, and expects each one to show an alert and leave Start usable.
     */
    @Test
    public void startFailuresShowAlertsAndReenableStart() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, Constants.isNetworkConnected reads false, so Start should alert
        // at once and never start CallService.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start("offline-device");
        activity.findViewById(R.id.linearStart).performClick();
        // Runs any work the click posted to the main thread so the alert exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.internet_req),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(activity.findViewById(R.id.linearStart).isClickable());
        assertNull(shadowOf(app).peekNextStartedService());
        // The network comes back so the later cases reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // BASE_URL is put back in finally because ApiClient rebuilds its client whenever the field
        // changes, and the other tests share it.
        String baseUrl = ApiClient.BASE_URL;
        try {
            // The server answers the login with an error and no body.
            ApiClient.BASE_URL = baseUrl + "missing/";
            activity = start("error-device");
            activity.findViewById(R.id.linearStart).performClick();
            assertStartCameBack(activity, R.string.something_went_wrong);

            // After the chat login: the update without a body, refused, or with the network gone.
            for (int step = 0; step < 3; step++) {
                ApiClient.BASE_URL = baseUrl;
                activity = start("update-device-" + step);
                activity.findViewById(R.id.linearStart).performClick();
                // Waiting for the service means the login already used the right URL before this
                // step breaks something, so only the request after the chat login meets the
                // failure.
                waitFor(() -> shadowOf(app).peekNextStartedService() != null);
                if (step == 0) {
                    ApiClient.BASE_URL = baseUrl + "missing/";
                } else if (step == 1) {
                    synchronized (server) {
                        server.users.remove("update-device-" + step);
                    }
                } else {
                    shadowOf(connectivity).setActiveNetworkInfo(null);
                }
                // The service runs only once the failure is arranged, so its chat login succeeds
                // and the follow-up request is the one that fails.
                Robolectric.buildService(CallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
                // Step 2, the lost network, expects internet_req; steps 0 and 1 expect
                // something_went_wrong.
                assertStartCameBack(activity, step == 2 ? R.string.internet_req : R.string.something_went_wrong);
                // The network comes back at the end of every step so the next device starts
                // online.
                shadowOf(connectivity).setActiveNetworkInfo(network);
            }
        } finally {
            ApiClient.BASE_URL = baseUrl;
        }
    }

    /**
     * For each network type MainActivity must put exactly one child in linearAds, of that
     * network's AdView class; ADS_TYPE is a static the other tests share, so it is set back to
     * admob at the end.
     */
    @Test
    public void adsShowABannerFromEitherNetwork() {
        for (String type : new String[]{"admob", "facebook"}) {
            Constants.ADS_TYPE = type;
            org.robolectric.android.controller.ActivityController<MainActivity> controller =
                    Robolectric.buildActivity(MainActivity.class).setup();
            LinearLayout ads = controller.get().findViewById(R.id.linearAds);
            assertEquals(1, ads.getChildCount());
            assertEquals(type.equals("admob") ? com.google.android.gms.ads.AdView.class : com.facebook.ads.AdView.class,
                    ads.getChildAt(0).getClass());
            // Runs the activity through pause, resume, stop and destroy so the banner's lifecycle
            // handling runs before the next type is tried.
            controller.pause().resume().pause().stop().destroy();
        }
        Constants.ADS_TYPE = "admob";
    }

    /**
     * Opens ProfileActivity from the more button, checks that an empty name blocks saving, then
     * picks an image, sets the name Bea and the female choice and saves; the preferences and the
     * MainActivity brought back must both show the new profile.
     */
    @Test
    public void settingsSaveTheProfileThatMainShows() throws Exception {
        MainActivity main = start("profile-device");
        main.findViewById(R.id.imgMore).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), settings.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, settings).setup().get();
        assertEquals(app.getString(R.string.settings), ((androidx.appcompat.widget.Toolbar) profile.findViewById(R.id.toolbar)).getTitle());

        EditText name = profile.findViewById(R.id.profile_username);
        // An empty name must only raise a toast; no activity may start.
        name.setText("");
        profile.findViewById(R.id.save_profile).performClick();
        assertEquals("Please Enter Username", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(profile).getNextStartedActivity());

        // A real 4 by 4 PNG is registered under the picked content URI so ProfileActivity can read
        // and decode the chosen image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://gallery/picked/7");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        profile.findViewById(R.id.profileImage).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Delivers the gallery's answer straight to the activity, as the picker app would.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        name.setText("Bea");
        profile.findViewById(R.id.femaleradio).performClick();
        profile.findViewById(R.id.save_profile).performClick();

        assertEquals("Bea", preferences.getString("user_name", null));
        // The female choice stores gender 0, which MainActivity shows as Female.
        assertEquals(0, preferences.getInt("user_gender", -1));
        // user_image only has to be non-empty; its encoding is not checked.
        assertFalse(preferences.getString("user_image", "").isEmpty());
        Intent back = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP brings back an existing MainActivity in the task instead of stacking a new one
        // on it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals("Bea", ((EditText) shown.findViewById(R.id.username)).getText().toString());
        assertEquals("Female", ((TextView) shown.findViewById(R.id.textgender)).getText().toString());
    }

    @Test
    public void termsOpenFromTheTermsLine() {
        // Tapping the terms line must open TermsAndConditionActivity, whose tvTerms shows the
        // terms_text string.
        MainActivity main = start("terms-device");
        main.findViewById(R.id.tvTermsCondition).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(TermsAndConditionActivity.class.getName(), terms.getComponent().getClassName());
        TermsAndConditionActivity activity = Robolectric.buildActivity(TermsAndConditionActivity.class, terms).setup().get();
        assertEquals(app.getString(R.string.terms_text), ((TextView) activity.findViewById(R.id.tvTerms)).getText().toString());
    }
}
