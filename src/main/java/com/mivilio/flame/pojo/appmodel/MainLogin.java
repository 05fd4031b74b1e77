/*
 * Login response read by Gson: a status flag and the user's id from the user_id key.
 */
package com.mivilio.flame.pojo.appmodel;

public class MainLogin {

    private boolean status;
    private int user_id;

    public boolean getStatus() {
        return status;
    }

    public int getUserId() {
        return user_id;
    }
}
