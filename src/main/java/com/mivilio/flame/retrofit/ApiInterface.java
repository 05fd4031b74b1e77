/*
 * Declares the four form-encoded POST calls to the app's server, each naming the device by its
 * android_id, with the bodies parsed into the appmodel classes.
 */
package com.mivilio.flame.retrofit;

import com.mivilio.flame.pojo.appmodel.Logout;
import com.mivilio.flame.pojo.appmodel.MainLogin;
import com.mivilio.flame.pojo.appmodel.Search;
import com.mivilio.flame.pojo.appmodel.Update;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * gender goes out as an int field, so the server receives it as text, for example "0" for the
     * profile's gender 0.
     */
    @FormUrlEncoded
    @POST("login")
    Call<MainLogin> login(@Field("android_id") String androidId, @Field("name") String name, @Field("gender") int gender);

    @FormUrlEncoded
    @POST("update")
    Call<Update> update(@Field("android_id") String androidId, @Field("quickblox_id") int quickbloxId, @Field("name") String name);

    /**
     * status is sent as a string; WatchService passes "0" here.
     */
    @FormUrlEncoded
    @POST("logout")
    Call<Logout> logout(@Field("android_id") String androidId, @Field("status") String status);

    @FormUrlEncoded
    @POST("search")
    Call<Search> search(@Field("android_id") String androidId, @Field("user_id") int userId);
}
