/*
 * Update response read by Gson; only its status flag is kept.
 */
package com.mivilio.flame.pojo.appmodel;

public class Update {

    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
