package com.mivilio.flame.utils;

import com.quickblox.messages.QBPushNotifications;

import java.util.ArrayList;

public class PushNotificationSender {

    // Tells the opponents, by push, who is calling them.
    public static void sendPushMessage(ArrayList<Integer> recipients, String senderName) {
        QBPushNotifications.send(recipients, senderName + " is calling you");
    }
}
