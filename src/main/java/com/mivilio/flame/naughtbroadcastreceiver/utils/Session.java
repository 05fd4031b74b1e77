/*
 * Holds one callback in a static field: setting a new one replaces the old, and setting null stops
 * PhoneStateReceiver from forwarding.
 */
package com.mivilio.flame.naughtbroadcastreceiver.utils;

import com.mivilio.flame.naughtbroadcastreceiver.interfaces.GlobalReceiverCallBack;

/**
 * The screen that hears the phone-state broadcasts.
 */
public class Session {

    private static GlobalReceiverCallBack mGlobalReceiverCallback;

    public static GlobalReceiverCallBack getmGlobalReceiverCallback() {
        return mGlobalReceiverCallback;
    }

    public static void setmGlobalReceiverCallback(GlobalReceiverCallBack callback) {
        mGlobalReceiverCallback = callback;
    }
}
