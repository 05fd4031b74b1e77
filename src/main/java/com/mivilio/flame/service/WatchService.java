/*
 * Does nothing when started and asks the system not to restart it; its work happens in
 * onTaskRemoved, which sends a logout with status "0" for the stored device id and then stops the
 * service.
 */
package com.mivilio.flame.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivilio.flame.pojo.appmodel.Logout;
import com.mivilio.flame.retrofit.ApiClient;
import com.mivilio.flame.retrofit.ApiInterface;
import com.mivilio.flame.util.SecurePreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tells the server that the user went offline when the app's task is removed.
 */
public class WatchService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // An empty device id is sent when none was stored; both callbacks ignore the answer, and
        // stopSelf runs without waiting for it.
        Call<Logout> call = ApiClient.getClient().create(ApiInterface.class).logout(SecurePreferences.getPreference(SecurePreferences.ANDROID_ID, "", this), "0");
        call.enqueue(new Callback<Logout>() {
            @Override
            public void onResponse(Call<Logout> call, Response<Logout> response) {
            }

            @Override
            public void onFailure(Call<Logout> call, Throwable t) {
            }
        });
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
