/*
 * Runs the call held by WebRtcSessionManager. On first creation it accepts or starts that session
 * according to the intent flag, then adds the conversation fragment, which reads the session back
 * through getSession. Hanging up ends the session, clears it from the manager and the busy flag,
 * then closes the screen.
 */
package com.mivilio.flame.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivilio.flame.R;
import com.mivilio.flame.fragments.BaseConversationFragment;
import com.mivilio.flame.util.SecurePreferences;
import com.mivilio.flame.utils.WebRtcSessionManager;
import com.quickblox.videochat.webrtc.QBRTCSession;

/**
 * Shows the current call: starts an outgoing one, accepts an incoming one.
 */
public class CallActivity extends BaseActivity {

    public static final String EXTRA_IS_INCOMING_CALL = "isIncomingCall";

    private QBRTCSession session;

    public static void start(Context context, boolean isIncomingCall) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra(EXTRA_IS_INCOMING_CALL, isIncomingCall);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        session = WebRtcSessionManager.getInstance(this).getCurrentSession();
        // With no current session there is nothing to show, so the screen closes before any call
        // or fragment is touched.
        if (session == null) {
            finish();
            return;
        }
        // Skipped on re-creation, so the call is not accepted or started twice and no second
        // fragment joins the restored one; commitNow builds the fragment's view before onCreate
        // returns.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra(EXTRA_IS_INCOMING_CALL, false)) {
                session.acceptCall();
            } else {
                session.startCall();
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new BaseConversationFragment())
                    .commitNow();
        }
    }

    public QBRTCSession getSession() {
        return session;
    }

    public void hangUpCurrentSession() {
        session.hangUp();
        // Clearing the session lets WebRtcSessionManager take the next incoming call, which it
        // ignores while one is current.
        WebRtcSessionManager.getInstance(this).setCurrentSession(null);
        SecurePreferences.setPreferenceBoolean(SecurePreferences.BUSY, false, this);
        finish();
    }
}
