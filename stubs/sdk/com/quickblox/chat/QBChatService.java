// Stand-in for the chat service's SDK (not served by any registry): the chat connection, in
// memory. A login needs a signed-up user with its password.
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class QBChatService {
    private static final QBChatService instance = new QBChatService();
    private QBUser user;

    public static QBChatService getInstance() {
        return instance;
    }

    public void login(QBUser qbUser, final QBEntityCallback<Void> callback) {
        QBUsers.signIn(qbUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                user = result;
                callback.onSuccess(null, params);
            }

            @Override
            public void onError(QBResponseException e) {
                callback.onError(e);
            }
        });
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public QBUser getUser() {
        return user;
    }

    public void logout() {
        user = null;
    }
}
