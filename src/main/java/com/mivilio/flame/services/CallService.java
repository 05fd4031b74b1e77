/*
 * Each start command carries either the logout flag or a chat user with an optional PendingIntent.
 * A login registers WebRtcSessionManager with the RTC client for incoming sessions only after the
 * chat login succeeds, then reports to the PendingIntent, while a logout signs out of chat and
 * stops the service. A login command is delivered again if the process is killed before it
 * finishes.
 */
package com.mivilio.flame.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.mivilio.flame.utils.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;

/**
 * Logs the user into chat and registers for incoming calls, or logs out. A caller that hands a
 * PendingIntent gets the login's result back with result code 1002.
 */
public class CallService extends Service {

    private static final String TAG = "CallService";
    private static final String EXTRA_QB_USER = "qbUser";
    private static final String EXTRA_PENDING_INTENT = "pendingIntent";
    private static final String EXTRA_LOGOUT = "logout";

    /**
     * The user travels as a Serializable extra and is read back with getSerializableExtra;
     * pendingIntent may be null, and then no result is sent.
     */
    public static void start(Context context, QBUser qbUser, PendingIntent pendingIntent) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_QB_USER, qbUser);
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        context.startService(intent);
    }

    public static void start(Context context, QBUser qbUser) {
        start(context, qbUser, null);
    }

    public static void logout(Context context) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_LOGOUT, true);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The logout branch returns before any login is tried and, being not sticky, is not
        // delivered again.
        if (intent.getBooleanExtra(EXTRA_LOGOUT, false)) {
            QBChatService.getInstance().logout();
            stopSelf();
            return START_NOT_STICKY;
        }
        final PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        QBChatService.getInstance().login((QBUser) intent.getSerializableExtra(EXTRA_QB_USER), new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle params) {
                // Registering here rather than before the login means incoming sessions reach the
                // manager only once chat is signed in; this call runs again on every successful
                // login.
                QBRTCClient.getInstance(CallService.this).addSessionCallbacksListener(WebRtcSessionManager.getInstance(CallService.this));
                sendResult(pendingIntent, true, null);
            }

            @Override
            public void onError(QBResponseException e) {
                sendResult(pendingIntent, false, e.getMessage());
            }
        });
        return START_REDELIVER_INTENT;
    }

    /**
     * The result Intent carries login_result and login_error_message, which is null on success; a
     * cancelled PendingIntent is only logged, so its caller then gets no answer.
     */
    private void sendResult(PendingIntent pendingIntent, boolean loginResult, String errorMessage) {
        if (pendingIntent == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("login_result", loginResult);
        data.putExtra("login_error_message", errorMessage);
        try {
            pendingIntent.send(this, 1002, data);
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "login result not delivered", e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
