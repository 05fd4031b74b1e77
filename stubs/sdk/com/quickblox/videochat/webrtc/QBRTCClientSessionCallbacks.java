// Stand-in for the chat service's WebRTC SDK (not served by any registry): hears of calls that
// come in.
package com.quickblox.videochat.webrtc;

public interface QBRTCClientSessionCallbacks {

    void onReceiveNewSession(QBRTCSession session);
}
