/*
 * Stores the chat user's id, login, password and full name as separate entries in the private "qb"
 * preferences file and builds a new QBUser from them on request. The single instance reads the
 * file through App on every call, so App.onCreate must have run first.
 */
package com.mivilio.flame.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivilio.flame.App;
import com.quickblox.users.model.QBUser;

/**
 * Keeps the chat user (and other values of the chat part) in the app's preferences.
 */
public class SharedPrefsHelper {

    private static SharedPrefsHelper instance;

    public static synchronized SharedPrefsHelper getInstance() {
        if (instance == null) {
            instance = new SharedPrefsHelper();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return App.getInstance().getSharedPreferences("qb", Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        preferences().edit().putString(key, value).commit();
    }

    public void saveQbUser(QBUser qbUser) {
        preferences().edit()
                .putInt("qb_user_id", qbUser.getId())
                .putString("qb_user_login", qbUser.getLogin())
                .putString("qb_user_password", qbUser.getPassword())
                .putString("qb_user_full_name", qbUser.getFullName())
                .commit();
    }

    /**
     * The login entry alone marks a saved user; saveQbUser writes it together with the other three
     * entries in one commit.
     */
    public boolean hasQbUser() {
        return preferences().contains("qb_user_login");
    }

    public QBUser getQbUser() {
        if (!hasQbUser()) {
            return null;
        }
        QBUser qbUser = new QBUser();
        // If an entry is missing while the login is present, the id falls back to 0 and the
        // strings to null.
        qbUser.setId(preferences().getInt("qb_user_id", 0));
        qbUser.setLogin(preferences().getString("qb_user_login", null));
        qbUser.setPassword(preferences().getString("qb_user_password", null));
        qbUser.setFullName(preferences().getString("qb_user_full_name", null));
        return qbUser;
    }
}
