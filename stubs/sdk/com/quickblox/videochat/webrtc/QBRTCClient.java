// Stand-in for the chat service's WebRTC SDK (not served by any registry): makes the sessions of
// outgoing calls for the chat user, and hands the sessions that the chat service signals to the
// registered listeners.
package com.quickblox.videochat.webrtc;

import android.content.Context;

import com.quickblox.chat.QBChatService;

import java.util.ArrayList;
import java.util.List;

public class QBRTCClient {
    private static QBRTCClient instance;
    private final List<QBRTCClientSessionCallbacks> listeners = new ArrayList<>();

    public static synchronized QBRTCClient getInstance(Context context) {
        if (instance == null) {
            instance = new QBRTCClient();
        }
        return instance;
    }

    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType) {
        return new QBRTCSession(QBChatService.getInstance().getUser().getId(), opponents, conferenceType);
    }

    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The chat service's signal of a call to this user. */
    public void receiveNewSession(QBRTCSession session) {
        for (QBRTCClientSessionCallbacks listener : new ArrayList<>(listeners)) {
            listener.onReceiveNewSession(session);
        }
    }
}
