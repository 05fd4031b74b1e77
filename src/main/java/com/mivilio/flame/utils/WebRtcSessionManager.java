package com.mivilio.flame.utils;

import android.content.Context;

import com.mivilio.flame.activities.SearchActivity;
import com.quickblox.videochat.webrtc.QBRTCClientSessionCallbacks;
import com.quickblox.videochat.webrtc.QBRTCSession;

/**
 * Holds the call in progress. CallService registers it for incoming calls: one that comes while
 * no call is current becomes current and is shown through SearchActivity.
 */
public class WebRtcSessionManager implements QBRTCClientSessionCallbacks {

    private static WebRtcSessionManager instance;
    private final Context context;
    private QBRTCSession currentSession;

    private WebRtcSessionManager(Context context) {
        this.context = context;
    }

    public static synchronized WebRtcSessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebRtcSessionManager(context.getApplicationContext());
        }
        return instance;
    }

    public QBRTCSession getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(QBRTCSession currentSession) {
        this.currentSession = currentSession;
    }

    @Override
    public void onReceiveNewSession(QBRTCSession session) {
        if (currentSession == null) {
            currentSession = session;
            SearchActivity.start(context, true);
        }
    }
}
