// Stand-in for the chat service's push SDK (not served by any registry): this device's chat user
// stops getting pushes.
package com.quickblox.messages.services;

import android.content.Context;

import com.quickblox.chat.QBChatService;
import com.quickblox.messages.QBPushNotifications;

public class SubscribeService {

    public static void unSubscribeFromPushes(Context context) {
        if (QBChatService.getInstance().isLoggedIn()) {
            QBPushNotifications.unsubscribe(QBChatService.getInstance().getUser().getId());
        }
    }
}
