/*
 * Stores the Context handed to its constructor in a final field.
 */
package com.mivilio.flame.utils;

import android.content.Context;

public class PermissionsChecker {

    private final Context context;

    public PermissionsChecker(Context context) {
        this.context = context;
    }
}
