/*
 * Hands sign-up and sign-in straight to QBUsers with the caller's callback, where the results
 * arrive; each BaseActivity makes its own instance.
 */
package com.mivilio.flame.utils;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

/**
 * Runs the screens' requests to the chat service.
 */
public class QBResRequestExecutor {

    public void signUpNewUser(QBUser newUser, QBEntityCallback<QBUser> callback) {
        QBUsers.signUp(newUser, callback);
    }

    public void signInUser(QBUser user, QBEntityCallback<QBUser> callback) {
        QBUsers.signIn(user, callback);
    }
}
