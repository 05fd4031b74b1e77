/*
 * Builds the call view from the hosting CallActivity's session and intent, so it can only live
 * inside CallActivity, and wires the hang-up button to that activity. Between onStart and onStop
 * it registers itself in App so other code can reach the conversation on screen.
 */
package com.mivilio.flame.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivilio.flame.App;
import com.mivilio.flame.R;
import com.mivilio.flame.activities.CallActivity;
import com.quickblox.videochat.webrtc.QBRTCSession;

/**
 * The conversation on the call screen: who is on the other end, and the hang-up button. App holds
 * it while it is shown.
 */
public class BaseConversationFragment extends Fragment {

    public Button hangUpVideoCall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation, container, false);
        final CallActivity callActivity = (CallActivity) getActivity();
        QBRTCSession session = callActivity.getSession();
        // An incoming call shows the caller's id and an outgoing one the first opponent's, so an
        // outgoing session must have at least one opponent.
        boolean incoming = callActivity.getIntent().getBooleanExtra(CallActivity.EXTRA_IS_INCOMING_CALL, false);
        ((TextView) view.findViewById(R.id.tvOpponent)).setText("User " + (incoming ? session.getCallerID() : session.getOpponents().get(0)));
        hangUpVideoCall = view.findViewById(R.id.button_hangup_call);
        hangUpVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callActivity.hangUpCurrentSession();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        App.getInstance().baseConversationFragment = this;
    }

    @Override
    public void onStop() {
        // The field is cleared only while it still points here, so a newer fragment that started
        // before this one stopped keeps its entry.
        if (App.getInstance().baseConversationFragment == this) {
            App.getInstance().baseConversationFragment = null;
        }
        super.onStop();
    }
}
