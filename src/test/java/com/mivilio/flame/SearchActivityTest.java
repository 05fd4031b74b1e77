/*
 * Drives SearchActivity and the call screens it opens against the shared ApiServer and the
 * in-memory chat SDK, with a new device for each test. setUp registers a fresh server user, signs
 * it up with the chat SDK and runs CallService by hand, because Robolectric only records the
 * services an app starts. Each test then clicks the start view and checks what the app started,
 * what the server and SecurePreferences now hold, and the state of the QBRTCSession.
 * TestSupport.waitFor pumps the main looper while the server answers, and idleFor moves the clock
 * where the 15-second search timer matters.
 */
package com.mivilio.flame;

import static com.mivilio.flame.TestSupport.server;
import static com.mivilio.flame.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;

import com.mivilio.flame.activities.CallActivity;
import com.mivilio.flame.activities.LocalVideoActivity;
import com.mivilio.flame.activities.MainActivity;
import com.mivilio.flame.activities.SearchActivity;
import com.mivilio.flame.core.utils.SharedPrefsHelper;
import com.mivilio.flame.service.WatchService;
import com.mivilio.flame.services.CallService;
import com.mivilio.flame.util.SecurePreferences;
import com.mivilio.flame.utils.Constants;
import com.mivilio.flame.utils.QBEntityCallbackImpl;
import com.mivilio.flame.utils.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes.QBConferenceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Static, so it keeps counting from one setUp to the next. Each setUp gets its own android id,
     * server user id and chat login; the third run, for example, uses search-device-3, id 1003 and
     * search-login-3.
     */
    private static int devices;
    private Application app;
    private String androidId;
    /**
     * The chat SDK user that sign-up returns; its id becomes this device's chatId on the server.
     */
    private QBUser me;

    /** A user who went through Start: known to the server, signed up and logged into chat. */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        androidId = "search-device-" + ++devices;
        ApiServer.User user = new ApiServer.User();
        // The tests take the server's lock whenever they change its users. Every user left from
        // earlier tests is set to status 0, so a search can only find the partners this test adds.
        synchronized (server) {
            for (ApiServer.User other : server.users.values()) {
                other.status = "0";
            }
            user.id = 1000 + devices;
            server.users.put(androidId, user);
        }
        SecurePreferences.setPreference(SecurePreferences.ANDROID_ID, androidId, app);
        SecurePreferences.setPreferenceInt(SecurePreferences.USER_ID, user.id, app);

        QBUser newUser = new QBUser();
        newUser.setLogin("search-login-" + devices);
        newUser.setPassword("UserPass" + user.id);
        newUser.setFullName("Ann");
        // The code reads me on the next line, so it relies on sign-up answering before it returns
        // and on the login being new, which the devices counter makes sure of; otherwise me stays
        // null.
        QBUsers.signUp(newUser, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                me = result;
            }
        });
        user.chatId = String.valueOf(me.getId());
        SharedPrefsHelper.getInstance().saveQbUser(me);
        // CallService.start only records an intent here. Building the service from that intent and
        // running startCommand makes it act, and the Javadoc above counts on that for the chat
        // login.
        CallService.start(app, me);
        Robolectric.buildService(CallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Peeks without consuming, so a later getNextStartedActivity still gets the same intent; null
     * when nothing was started.
     */
    private static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aPartnerFoundIsCalledAndHangUpEndsTheCall() throws Exception {
        // Status 1 makes this user findable by the search, and chat id 4242 is the opponent the
        // call should go to.
        ApiServer.User partner = new ApiServer.User();
        partner.chatId = "4242";
        partner.status = "1";
        synchronized (server) {
            server.users.put("partner-" + devices, partner);
        }
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.linearStart).performClick();
        waitFor(() -> CallActivity.class.getName().equals(nextActivity(search)));

        QBRTCSession session = WebRtcSessionManager.getInstance(app).getCurrentSession();
        assertEquals(Collections.singletonList(4242), session.getOpponents());
        assertEquals(QBConferenceType.QB_CONFERENCE_TYPE_VIDEO, session.getConferenceType());
        // The default is false, so reading true proves the call marked the device BUSY.
        assertTrue(SecurePreferences.getPreferenceBoolean(SecurePreferences.BUSY, false, app));
        // The push text uses the full name Ann that was given at sign-up.
        assertEquals(Collections.singletonList("Ann is calling you"), QBPushNotifications.getPushes(4242));
        assertEquals(View.VISIBLE, search.findViewById(R.id.linearStart).getVisibility());

        // getNextStartedActivity now consumes the CallActivity intent that waitFor only peeked at.
        CallActivity call = Robolectric.buildActivity(CallActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        assertEquals(QBRTCSession.State.CALLING, session.getState());
        // The hang-up view is taken from the fragment kept on App once CallActivity has been set
        // up.
        App.getInstance().baseConversationFragment.hangUpVideoCall.performClick();
        assertEquals(QBRTCSession.State.CLOSED, session.getState());
        assertTrue(call.isFinishing());
        assertNull(WebRtcSessionManager.getInstance(app).getCurrentSession());
        // The default is true, so reading false proves BUSY was written false, not merely left
        // unset.
        assertFalse(SecurePreferences.getPreferenceBoolean(SecurePreferences.BUSY, true, app));
    }

    @Test
    public void nobodyFoundPlaysTheNextServerVideoAfter15Seconds() throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        for (String video : new String[]{"/1.mp4", "/2.mp4"}) {
            // The 15 s delay is measured from this click, once for each round.
            final long clicked = SystemClock.uptimeMillis();
            search.findViewById(R.id.linearStart).performClick();
            // Waits until the main looper holds a task due at least 15000 ms after the click,
            // which means the search came back empty and the timer is posted.
            waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() >= clicked + 15000);
            // After 14 s nothing has started; one more second lets the timer run and start the
            // video.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(14000));
            assertNull(nextActivity(search));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
            // Consumes the intent, so the next round's null check only sees what that round
            // starts.
            assertEquals(LocalVideoActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
            // The URL is the failure message. Round one expects /1.mp4 and round two /2.mp4, the
            // two videos TestSupport.startServer writes, so each empty search moves on to the next
            // video.
            assertTrue(Constants.local_video_url, Constants.local_video_url.endsWith(video));
        }
    }

    @Test
    public void aSearchThatCannotGoOnBringsStartBack() throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        final View start = search.findViewById(R.id.linearStart);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the click is turned down at once: start is still visible right
        // after it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start.performClick();
        assertEquals(View.VISIBLE, start.getVisibility());
        // The saved NetworkInfo is put back for the rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // A partner id that is no number: no call, and searching stays possible.
        ApiServer.User partner = new ApiServer.User();
        partner.chatId = "abc";
        partner.status = "1";
        synchronized (server) {
            server.users.put("partner-" + devices, partner);
        }
        start.performClick();
        // Start becoming visible again marks the end of this search.
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        assertNull(nextActivity(search));
        // The default is true, so this proves BUSY was written false.
        assertFalse(SecurePreferences.getPreferenceBoolean(SecurePreferences.BUSY, true, app));

        // A partner found while chat is logged out: chat logs in again, and start comes back.
        partner.chatId = "4242";
        // Logging chat out makes the found partner impossible to call, and the app is expected to
        // start CallService to log in again. Clearing the started services first means the check
        // below only sees that new intent.
        QBChatService.getInstance().logout();
        shadowOf(app).clearStartedServices();
        start.performClick();
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(nextActivity(search));
    }

    @Test
    public void anIncomingCallIsAcceptedAndAPhoneCallHangsItUp() {
        // A video session from chat user 77, with this device's user as its only opponent.
        QBRTCSession incoming = new QBRTCSession(77, Arrays.asList(me.getId()), QBConferenceType.QB_CONFERENCE_TYPE_VIDEO);
        QBRTCClient.getInstance(app).receiveNewSession(incoming);
        // The incoming session makes the app start SearchActivity, and setting that up starts
        // CallActivity.
        Intent searchIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        Intent callIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), callIntent.getComponent().getClassName());
        CallActivity call = Robolectric.buildActivity(CallActivity.class, callIntent).setup().get();
        // Setting up CallActivity accepts the session and leaves it ACTIVE.
        assertEquals(QBRTCSession.State.ACTIVE, incoming.getState());

        // A ringing phone, broadcast the way the system does it, must hang up the video call; idle
        // delivers the broadcast.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QBRTCSession.State.CLOSED, incoming.getState());
        assertTrue(call.isFinishing());
    }

    @Test
    public void theServerHearsOnlineOnResumeAndOfflineOnBackAndTaskRemoval() throws Exception {
        // The server's record for this device; its status turns to 1 once SearchActivity resumes.
        final ApiServer.User user = server.users.get(androidId);
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        waitFor(() -> "1".equals(user.status));
        // Resuming also started WatchService; its intent is kept so the service can be built for
        // task removal at the end.
        Intent watch = shadowOf(app).getNextStartedService();
        assertEquals(WatchService.class.getName(), watch.getComponent().getClassName());

        // Back while nobody is found leaves no video to come 15 s later.
        final long clicked = SystemClock.uptimeMillis();
        search.findViewById(R.id.linearStart).performClick();
        waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() >= clicked + 15000);
        // Back during the 15 s wait sets status 0, starts CallService again and opens
        // MainActivity.
        search.onBackPressed();
        waitFor(() -> "0".equals(user.status));
        // Running the CallService that back started logs chat out, as the next line checks.
        Robolectric.buildService(CallService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        assertFalse(QBChatService.getInstance().isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());
        // A full 15 s later nothing has started, so back also removed the pending video.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(15000));
        assertNull(nextActivity(search));

        // Set online by hand, so that only the task-removal path can report the device offline.
        user.status = "1";
        Robolectric.buildService(WatchService.class, watch).create().get().onTaskRemoved(watch);
        waitFor(() -> "0".equals(user.status));
    }
}
