package com.mivilio.flame.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Constants {

    // Ads: on or off, and from which network ("admob" or "facebook"). The unit ids are the
    // networks' test ids.
    public static boolean ADS_STATUS = true;
    public static String ADS_TYPE = "admob";
    public static final String ADS_ADMOB_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String ADS_ADMOB_FULLSCREEN_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String ADS_FACEBOOK_RECTANGLE_BANNER_ID = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";
    public static final String ADS_FACEBOOK_FULLSCREEN_ID = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID";

    // The video that LocalVideoActivity plays when the search finds nobody.
    public static String local_video_url;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
