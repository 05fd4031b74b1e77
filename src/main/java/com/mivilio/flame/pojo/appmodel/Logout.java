/*
 * Response body of the logout call; Gson fills its status field.
 */
package com.mivilio.flame.pojo.appmodel;

public class Logout {

    private boolean status;
}
