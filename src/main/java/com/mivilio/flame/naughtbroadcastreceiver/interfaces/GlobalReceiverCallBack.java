/*
 * Implemented by a screen that wants PhoneStateReceiver's broadcasts handed to it unchanged.
 */
package com.mivilio.flame.naughtbroadcastreceiver.interfaces;

import android.content.Context;
import android.content.Intent;

public interface GlobalReceiverCallBack {

    void onCallBackReceived(Context context, Intent intent);
}
