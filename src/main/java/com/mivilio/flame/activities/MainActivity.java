/*
 * Runs the start screen of a video chat: the user fills in name and phone, and the screen loads
 * AdMob or Audience Network ads according to Constants. A tap on start runs a chain of steps:
 * runtime permissions, field checks, a Retrofit login to the backend, a QuickBlox sign-up (or
 * sign-in when it answers 422), then a CallService login whose result returns through a
 * PendingIntent. After that the screen signs in again, reports the QuickBlox id to the backend and
 * opens SearchActivity, showing an interstitial first if one is loaded. The clickable flag of
 * linearStart guards against a second tap while the chain runs, and the failure branches restore
 * the form and re-enable it. userForSave carries the user from loginToChat to onActivityResult.
 */
package com.mivilio.flame.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivilio.flame.App;
import com.mivilio.flame.R;
import com.mivilio.flame.core.utils.KeyboardUtils;
import com.mivilio.flame.core.utils.SharedPrefsHelper;
import com.mivilio.flame.pojo.appmodel.MainLogin;
import com.mivilio.flame.pojo.appmodel.Update;
import com.mivilio.flame.retrofit.ApiClient;
import com.mivilio.flame.retrofit.ApiInterface;
import com.mivilio.flame.services.CallService;
import com.mivilio.flame.util.SecurePreferences;
import com.mivilio.flame.utils.Constants;
import com.mivilio.flame.utils.QBEntityCallbackImpl;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.model.QBUser;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends BaseActivity, which supplies the requestExecutor used here for QuickBlox sign-up and
 * sign-in.
 */
public class MainActivity extends BaseActivity {

    /**
     * Request code given to requestPermissions and matched in onRequestPermissionsResult; both
     * places must use the same value.
     */
    static final int PERMISSION_REQUEST_ALL = 30;
    /**
     * Static, so other classes can read it without a reference to the activity; onCreate sets it
     * to true.
     */
    public static boolean isMainActivityRunning = false;
    TextView genderText;
    /**
     * Boxed Integer, so null means no gender was stored; letsGo reads it to choose the value sent
     * to the login API.
     */
    Integer genderValue;

    LinearLayout linearAdsBanner;
    com.google.android.gms.ads.AdView mAdView;
    AdView adView;
    com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    InterstitialAd interstitialAd;
    AVLoadingIndicatorView stylishProgress;
    RelativeLayout userContainer;
    private EditText userNameEditText;
    private String android_id;
    RadioGroup radioGroup;
    /**
     * Gender sent to the login API, set in letsGo: 1 when the stored value is 1 or missing,
     * otherwise 0.
     */
    int gender = 1;
    /**
     * Set in loginToChat just before CallService starts; onActivityResult saves and signs in this
     * user once the service reports success.
     */
    QBUser userForSave;
    String verificationCode;
    LinearLayout linearStart;
    private EditText phoneNumberText;
    private String m_Text = "";
    AlertDialog.Builder builder;
    AlertDialog dialog;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView; Android rejects window features
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Clears the BUSY flag each time this screen is created.
        SecurePreferences.setPreferenceBoolean(SecurePreferences.BUSY, false, MainActivity.this);

        initUI();
        isMainActivityRunning = true;
        // Looked up before the ad methods run, because addBannerAds and addFBBannerAds add their
        // views to this container.
        linearAdsBanner = findViewById(R.id.linearAds);

        // Ads load only when online and enabled, and ADS_TYPE picks the network; any other value
        // loads nothing. The try/catch keeps an ad setup failure from aborting onCreate.
        if (Constants.isNetworkConnected(this) && Constants.ADS_STATUS) {
            if (Constants.ADS_TYPE.equals("admob")) {
                //LOAD ADVERTISEMENT
                try {
                    addBannerAds();
                    loadFullScreenAds();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else if (Constants.ADS_TYPE.equals("facebook")) {
                try {
                    addFBBannerAds();
                    loadFBFullscreenAds();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Preloads the AdMob interstitial so startOpponentsActivity can show it; that method checks
     * isLoaded and skips the ad if loading has not finished.
     */
    void loadFullScreenAds() {

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Constants.ADS_ADMOB_FULLSCREEN_ID);

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Facebook counterpart of loadFullScreenAds; startOpponentsActivity checks isAdLoaded before
     * showing it.
     */
    void loadFBFullscreenAds() {
        interstitialAd = new InterstitialAd(this, Constants.ADS_FACEBOOK_FULLSCREEN_ID);
        interstitialAd.loadAd();
    }

    /**
     * Binds the views and fills the form from default SharedPreferences. A stored name or phone is
     * shown and made non-focusable so it can't be edited here. With no stored gender the text
     * reads Male, which matches the default letsGo sends.
     */
    private void initUI() {
        stylishProgress = findViewById(R.id.stylishProgress);
        userContainer = findViewById(R.id.userContainer);
        userNameEditText = findViewById(R.id.username);
        phoneNumberText = findViewById(R.id.phone_number);
        genderText = findViewById(R.id.textgender);
        linearStart = findViewById(R.id.linearStart);
        linearStart.setClickable(true);
        radioGroup = findViewById(R.id.radiogrounp);

        // ANDROID_ID is kept in the field and in SecurePreferences; login and updateQuickblox send
        // the field as the device identifier.
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SecurePreferences.setPreference(SecurePreferences.ANDROID_ID, android_id, MainActivity.this);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        settings.getBoolean("phone_verified", false);

        if (settings.contains("user_name")) {
            String name = settings.getString("user_name", "n/a");
            userNameEditText.setText(name);
            userNameEditText.setFocusable(false);
        } else {

            userNameEditText.setFocusable(true);
        }


        if (settings.contains("user_gender")) {
            // The default 1 is never used, since contains has already confirmed the key exists.
            genderValue = settings.getInt("user_gender", 1);
            if (genderValue == 1) {
                genderText.setText("Male");
            } else {
                genderText.setText("Female");
            }
        } else {
            genderText.setText("Male");
        }

        if (settings.contains("user_phone")) {
            String phone = settings.getString("user_phone", "n/a");
            phoneNumberText.setText(phone);
            phoneNumberText.setFocusable(false);
        } else {
            phoneNumberText.setFocusable(true);
        }


        // The button is disabled at once so repeated taps can't start a second chain. Below API 23
        // permissions are granted at install, so letsGo runs directly. Otherwise, if
        // checkAndRequestPermissions had to ask, the chain resumes in onRequestPermissionsResult.
        linearStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearStart.setClickable(false);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    letsGo();
                } else if (checkAndRequestPermissions()) {
                    letsGo();
                }
            }
        });


        findViewById(R.id.imgMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
            }
        });


        // Replaces any text from the layout with a fixed notice; the click opens the full terms
        // screen.
        TextView tvTermsAndCondition = findViewById(R.id.tvTermsCondition);
        tvTermsAndCondition.setText("By using this video chat you agree with our rules. Rules violators will be banned. Try to keep your face visible in camera frame.");


        tvTermsAndCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, TermsAndConditionActivity.class));
            }
        });
    }

    /**
     * Checks camera, phone state and audio, and requests only the missing ones in that order, so
     * the request holds one to three entries. Returns true only when all three are already
     * granted; otherwise it returns false and the result arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkAndRequestPermissions() {
        int camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int readPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int permAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (camera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (permAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]), PERMISSION_REQUEST_ALL);
            return false;
        }
        return true;
    }

    /**
     * grantResults has one entry per permission asked for, so the branch is picked by its length
     * and letsGo runs only when every requested entry is granted. Example: camera already granted,
     * phone state and audio requested, so length is 2 and the second branch checks both. An empty
     * array, which Android sends when the request is interrupted, only re-enables the button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_ALL) {
            if (grantResults.length > 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    letsGo();
                } else {
                    // Any denial shows the permission alert and re-enables start; the form was
                    // never hidden, so nothing else needs restoring.
                    App.getInstance().showAlert(MainActivity.this, getString(R.string.permission_title),
                            getString(R.string.permission_message));
                    linearStart.setClickable(true);
                }
            } else if (grantResults.length > 1) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    letsGo();
                } else {
                    App.getInstance().showAlert(MainActivity.this, getString(R.string.permission_title),
                            getString(R.string.permission_message));
                    linearStart.setClickable(true);
                }
            } else if (grantResults.length > 0) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    letsGo();
                } else {
                    App.getInstance().showAlert(MainActivity.this, getString(R.string.permission_title),
                            getString(R.string.permission_message));
                    linearStart.setClickable(true);
                }
            } else {
                linearStart.setClickable(true);
            }
        }
    }

    /**
     * Converts dp to pixels with the display density; at density 2.0, 250 dp gives 500, and the
     * cast truncates any fraction.
     */
    private int getPixelValue(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }


    /**
     * Checks, in order, that the name is not empty, that the phone is not empty (text of spaces
     * passes both), and that the network is up. Each rejection re-enables start and shows its own
     * alert. Only when all pass does it swap the form for the progress indicator and call login.
     */
    void letsGo() {
        if (userNameEditText.getText().toString().equals("")) {
            linearStart.setClickable(true);
            App.getInstance().showAlert(MainActivity.this, getResources().getString(R.string.username_req), getResources().getString(R.string.username_req_message));
        } else if (phoneNumberText.getText().toString().equals("")) {
            linearStart.setClickable(true);
            App.getInstance().showAlert(MainActivity.this, getResources().getString(R.string.phone_req), getResources().getString(R.string.phone_req_message));
        } else if (Constants.isNetworkConnected(MainActivity.this)) {
            userContainer.setVisibility(View.GONE);
            stylishProgress.setVisibility(View.VISIBLE);
            // no stored gender means the default shown in the UI (male)
            if (genderValue == null || genderValue == 1) {
                gender = 1;
            } else {
                gender = 0;
            }
            // The keyboard is hidden through the name field only, before the network call starts.
            hideKeyboard();
            login();
        } else {
            linearStart.setClickable(true);
            App.getInstance().showAlert(MainActivity.this, getResources().getString(R.string.internet_req), getResources().getString(R.string.internet_req_message));
        }
    }

    /**
     * Gets the CallService result through the PendingIntent from startLoginService; only result
     * code 1002 is handled. On success it saves the user and signs in with deleteCurrentUser
     * false, which leads to updateQuickblox and then SearchActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1002) {
            boolean isLoginSuccess = data.getBooleanExtra("login_result", false);

            data.getStringExtra("login_error_message");

            if (isLoginSuccess) {
                saveUserData(userForSave);
                signInCreatedUser(userForSave, false);
            } else {
                userContainer.setVisibility(View.VISIBLE);
                stylishProgress.setVisibility(View.GONE);
                linearStart.setClickable(true);
                App.getInstance().showAlert(MainActivity.this, getResources().getString(R.string.something_went_wrong), getResources().getString(R.string.try_again));
            }
        }
    }

    /**
     * Builds an AdMob medium rectangle banner and adds it to the container before loading. The
     * network is checked again here because this method runs apart from the onCreate check.
     */
    void addBannerAds() {
        if (Constants.isNetworkConnected(MainActivity.this)) {
            mAdView = new com.google.android.gms.ads.AdView(this);
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            mAdView.setAdUnitId(Constants.ADS_ADMOB_BANNER_ID);

            AdRequest adRequest = new AdRequest.Builder().build();
            linearAdsBanner.addView(mAdView);
            mAdView.loadAd(adRequest);
        }
    }

    //FACEBOOK BANNER
    void addFBBannerAds() {
        if (Constants.isNetworkConnected(MainActivity.this)) {
            // Audience Network rectangle of 250 height, added to the same container before it
            // loads.
            adView = new AdView(this, Constants.ADS_FACEBOOK_RECTANGLE_BANNER_ID, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
            linearAdsBanner.addView(adView);
            adView.loadAd();
        }
    }

    //DESTROY
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    //PAUSE
    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }


    //RESUME
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }


    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(userNameEditText);
    }

    /**
     * Sends android_id, the typed name and gender to the backend; Retrofit delivers the callback
     * on the main thread, so the views can be changed here. When status is true it stores the
     * backend user id and the login flag, then starts the QuickBlox sign-up with a user built from
     * that id. A null body throws inside the try, and the catch restores the form like the false
     * status does.
     */
    public void login() {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<MainLogin> call = apiService.login(android_id, userNameEditText.getText().toString(), gender);
        call.enqueue(new Callback<MainLogin>() {
            @Override
            public void onResponse(Call<MainLogin> call, Response<MainLogin> response) {
                try {
                    Log.e("JDS", "Status" + response.body().getStatus());


                    if (response.body().getStatus()) {
                        SecurePreferences.setPreferenceInt(SecurePreferences.USER_ID, response.body().getUserId(), MainActivity.this);
                        SecurePreferences.setPreferenceBoolean(SecurePreferences.IS_LOGIN, true, MainActivity.this);

                        startSignUpNewUser(createUserWithEnteredData());

                    } else {
                        userContainer.setVisibility(View.VISIBLE);
                        stylishProgress.setVisibility(View.GONE);
                        linearStart.setClickable(true);

                        App.getInstance().showAlert(MainActivity.this, "Something went wrong!", "Please try again to get connected");

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    userContainer.setVisibility(View.VISIBLE);
                    stylishProgress.setVisibility(View.GONE);
                    linearStart.setClickable(true);
                    App.getInstance().showAlert(MainActivity.this, "Something went wrong!", "Please try again to get connected");
                }
            }

            @Override
            public void onFailure(Call<MainLogin> call, Throwable t) {

                Log.e("JDS", "Call" + call);
                Log.e("JDS", "th" + t);
                userContainer.setVisibility(View.VISIBLE);
                stylishProgress.setVisibility(View.GONE);
                linearStart.setClickable(true);

                App.getInstance().showAlert(MainActivity.this, "Something went wrong!", "Please try again to get connected");
            }
        });
    }

    /**
     * On success the new user goes on to loginToChat. On HTTP 422 the same user is signed in with
     * deleteCurrentUser true instead of failing; any other error restores the form.
     */
    private void startSignUpNewUser(final QBUser newUser) {
        requestExecutor.signUpNewUser(newUser, new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                loginToChat(result);
            }

            @Override
            public void onError(QBResponseException e) {
                Log.i("ADS:", "Error :" + e);
                if (e.getHttpStatusCode() == 422) {
                    signInCreatedUser(newUser, true);
                } else {
                    userContainer.setVisibility(View.VISIBLE);
                    stylishProgress.setVisibility(View.GONE);
                    linearStart.setClickable(true);

                    App.getInstance().showAlert(MainActivity.this, getResources().getString(R.string.something_went_wrong), getResources().getString(R.string.try_again));
                }
            }
        });
    }

    /**
     * The flag picks what follows a sign-in. True comes from the 422 fallback and continues to
     * loginToChat and CallService. False comes from onActivityResult after CallService succeeded,
     * and reports the QuickBlox id through updateQuickblox, after a fresh network check.
     */
    private void signInCreatedUser(QBUser user, final boolean deleteCurrentUser) {
        requestExecutor.signInUser(user, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser result, Bundle params) {
                if (deleteCurrentUser) {
                    loginToChat(result);
                } else {

                    if (Constants.isNetworkConnected(MainActivity.this)) {
                        updateQuickblox(result.getId());
                    } else {
                        userContainer.setVisibility(View.VISIBLE);
                        stylishProgress.setVisibility(View.GONE);
                        linearStart.setClickable(true);
                        App.getInstance().showAlert(MainActivity.this, getResources().getString(R.string.internet_req), getResources().getString(R.string.internet_req_message));
                    }
                }
            }

            @Override
            public void onError(QBResponseException e) {
                userContainer.setVisibility(View.VISIBLE);
                stylishProgress.setVisibility(View.GONE);
                linearStart.setClickable(true);
                App.getInstance().showAlert(MainActivity.this, getResources().getString(R.string.something_went_wrong), getResources().getString(R.string.try_again));
            }
        });
    }

    /**
     * Sends android_id, the QuickBlox user id and the typed name to the backend. Only a true
     * status moves on to startOpponentsActivity; a false status, a null body or a failure restores
     * the form.
     */
    public void updateQuickblox(int userId) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<Update> call = apiService.update(android_id, userId, userNameEditText.getText().toString());

        call.enqueue(new Callback<Update>() {
            @Override
            public void onResponse(Call<Update> call, Response<Update> response) {
                try {

                    if (response.body().isStatus()) {
                        startOpponentsActivity();
                    } else {
                        userContainer.setVisibility(View.VISIBLE);
                        stylishProgress.setVisibility(View.GONE);
                        linearStart.setClickable(true);
                        App.getInstance().showAlert(MainActivity.this, getResources().getString(R.string.something_went_wrong), getResources().getString(R.string.try_again));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    userContainer.setVisibility(View.VISIBLE);
                    stylishProgress.setVisibility(View.GONE);
                    linearStart.setClickable(true);
                    App.getInstance().showAlert(MainActivity.this, getResources().getString(R.string.something_went_wrong), getResources().getString(R.string.try_again));
                }
            }

            @Override
            public void onFailure(Call<Update> call, Throwable t) {
                userContainer.setVisibility(View.VISIBLE);
                stylishProgress.setVisibility(View.GONE);
                linearStart.setClickable(true);
                App.getInstance().showAlert(MainActivity.this, getResources().getString(R.string.something_went_wrong), getResources().getString(R.string.try_again));
            }
        });
    }

    /**
     * Rebuilds the password from the stored backend id with the same prefix
     * createQBUserWithCurrentData uses, so it matches the sign-up password. For id 42: login
     * UserName42, password UserPass42. The user is kept in userForSave for onActivityResult.
     */
    private void loginToChat(final QBUser user) {

        int userid = SecurePreferences.getPreferenceInt(SecurePreferences.USER_ID, 0, MainActivity.this);
        String password = "UserPass" + userid;
        user.setPassword(password);
        userForSave = user;
        startLoginService(user);
    }

    private void startLoginService(QBUser qbUser) {
        // createPendingResult ties the service's reply to onActivityResult on this activity; the
        // Intent only fills the result data.
        PendingIntent pendingIntent = createPendingResult(1002, new Intent(this, CallService.class), 0);
        CallService.start(this, qbUser, pendingIntent);
    }

    /**
     * If the chosen network's interstitial is loaded, it is shown and SearchActivity opens, with
     * finish, only when the ad is closed or dismissed. In every other case the screen opens
     * SearchActivity and finishes at once. The listener is attached right after show.
     */
    private void startOpponentsActivity() {
        if (Constants.isNetworkConnected(MainActivity.this) && Constants.ADS_STATUS) {
            if (Constants.ADS_TYPE.equals("admob")) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            SearchActivity.start(MainActivity.this, false);
                            finish();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                        }
                    });

                } else {
                    SearchActivity.start(MainActivity.this, false);
                    finish();
                }
            } else if (Constants.ADS_TYPE.equals("facebook")) {
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            SearchActivity.start(MainActivity.this, false);
                            finish();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                        }

                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                        }
                    });

                } else {
                    SearchActivity.start(MainActivity.this, false);
                    finish();
                }

            } else {
                SearchActivity.start(MainActivity.this, false);
                finish();
            }
        } else {
            SearchActivity.start(MainActivity.this, false);
            finish();
        }
    }

    /**
     * Stores the user's first tag as the room name, then the user itself. An empty tag list would
     * throw IndexOutOfBoundsException from get(0).
     */
    private void saveUserData(QBUser user) {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        sharedPrefsHelper.save("current_room_name", user.getTags().get(0));
        sharedPrefsHelper.saveQbUser(user);
    }

    /**
     * Names the QuickBlox user after the backend id stored by login, not after the typed name.
     * With no stored id the default 0 gives "0", which is not empty, so a user is still built.
     */
    private QBUser createUserWithEnteredData() {
        int userId = SecurePreferences.getPreferenceInt(SecurePreferences.USER_ID, 0, MainActivity.this);
        String userName = String.valueOf(userId);
        return createQBUserWithCurrentData(userName);
    }

    /**
     * Returns null only for an empty name. Otherwise it builds a user tagged VideoChatRoom, whose
     * login and full name share the UserName prefix and whose password uses the UserPass prefix
     * that loginToChat also uses.
     */
    private QBUser createQBUserWithCurrentData(String userName) {
        QBUser qbUser = null;
        if (!TextUtils.isEmpty(userName)) {
            StringifyArrayList<String> userTags = new StringifyArrayList<>();
            userTags.add("VideoChatRoom");

            qbUser = new QBUser();
            qbUser.setFullName("UserName" + userName);
            qbUser.setLogin("UserName" + userName);
            qbUser.setPassword("UserPass" + userName);
            qbUser.setTags(userTags);
        }
        return qbUser;
    }
}
