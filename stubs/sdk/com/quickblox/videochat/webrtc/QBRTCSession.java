// Stand-in for the chat service's WebRTC SDK (not served by any registry): one call and its
// state. Camera, microphone and video are a device and a renderer: no media flows here.
package com.quickblox.videochat.webrtc;

import java.util.List;

public class QBRTCSession {

    public enum State {
        NEW, CALLING, ACTIVE, CLOSED
    }

    private final Integer callerId;
    private final List<Integer> opponents;
    private final QBRTCTypes.QBConferenceType conferenceType;
    private State state = State.NEW;

    public QBRTCSession(Integer callerId, List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType) {
        this.callerId = callerId;
        this.opponents = opponents;
        this.conferenceType = conferenceType;
    }

    public Integer getCallerID() {
        return callerId;
    }

    public List<Integer> getOpponents() {
        return opponents;
    }

    public QBRTCTypes.QBConferenceType getConferenceType() {
        return conferenceType;
    }

    public State getState() {
        return state;
    }

    public void startCall() {
        state = State.CALLING;
    }

    public void acceptCall() {
        state = State.ACTIVE;
    }

    public void hangUp() {
        state = State.CLOSED;
    }
}
