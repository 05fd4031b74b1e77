// Stand-in for the chat service's SDK (not served by any registry): its user accounts, kept in
// memory. Sign-up gives each new login an id; sign-in checks the login and password.
package com.quickblox.users;

import android.os.Bundle;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.Map;

public class QBUsers {
    private static final Map<String, QBUser> users = new HashMap<>();

    /**
     * In this stub the callback runs before signUp returns, unlike the chat SDK, whose requests
     * answer asynchronously; SearchActivityTest's setUp reads the result right after the call.
     */
    public static synchronized void signUp(QBUser user, QBEntityCallback<QBUser> callback) {
        if (users.containsKey(user.getLogin())) {
            callback.onError(new QBResponseException(422, "login has already been taken"));
            return;
        }
        QBUser stored = copy(user);
        stored.setId(users.size() + 1);
        users.put(stored.getLogin(), stored);
        callback.onSuccess(copy(stored), new Bundle());
    }

    public static synchronized void signIn(QBUser user, QBEntityCallback<QBUser> callback) {
        QBUser stored = users.get(user.getLogin());
        if (stored == null || !stored.getPassword().equals(user.getPassword())) {
            callback.onError(new QBResponseException(401, "unauthorized"));
            return;
        }
        callback.onSuccess(copy(stored), new Bundle());
    }

    private static QBUser copy(QBUser user) {
        QBUser copy = new QBUser();
        copy.setId(user.getId());
        copy.setLogin(user.getLogin());
        copy.setPassword(user.getPassword());
        copy.setFullName(user.getFullName());
        if (user.getTags() != null) {
            StringifyArrayList<String> tags = new StringifyArrayList<>();
            tags.addAll(user.getTags());
            copy.setTags(tags);
        }
        return copy;
    }
}
