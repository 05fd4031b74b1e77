/*
 * Passes every broadcast it gets, with its context and intent, to whatever callback Session holds
 * at that moment; when none is set the broadcast is dropped.
 */
package com.mivilio.flame.naughtbroadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivilio.flame.naughtbroadcastreceiver.interfaces.GlobalReceiverCallBack;
import com.mivilio.flame.naughtbroadcastreceiver.utils.Session;

/**
 * Hands each phone-state broadcast to the screen registered in Session.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalReceiverCallBack callback = Session.getmGlobalReceiverCallback();
        if (callback != null) {
            callback.onCallBackReceived(context, intent);
        }
    }
}
