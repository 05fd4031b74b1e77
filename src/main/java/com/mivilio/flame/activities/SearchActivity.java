/*
 * Runs a random video match. Tapping start shows progress and asks the server for a partner. With
 * a partner, it creates a QuickBlox video session with the returned id and opens CallActivity.
 * Otherwise, after 15 seconds, it plays one of a numbered set of local videos. A BUSY flag in
 * SecurePreferences gates searching: onCreate clears it, it is set before a call starts and on
 * back, and it is cleared again when a response cannot be handled. Resume sends status "1" to the
 * server's logout endpoint; back sends "0", logs out of chat and returns to MainActivity.
 */
package com.mivilio.flame.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilio.flame.App;
import com.mivilio.flame.R;
import com.mivilio.flame.naughtbroadcastreceiver.interfaces.GlobalReceiverCallBack;
import com.mivilio.flame.naughtbroadcastreceiver.utils.Session;
import com.mivilio.flame.pojo.appmodel.Logout;
import com.mivilio.flame.pojo.appmodel.Search;
import com.mivilio.flame.retrofit.ApiClient;
import com.mivilio.flame.retrofit.ApiInterface;
import com.mivilio.flame.service.WatchService;
import com.mivilio.flame.services.CallService;
import com.mivilio.flame.util.SecurePreferences;
import com.mivilio.flame.utils.Constants;
import com.mivilio.flame.utils.PermissionsChecker;
import com.mivilio.flame.utils.PushNotificationSender;
import com.mivilio.flame.utils.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.messages.services.SubscribeService;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity implements GlobalReceiverCallBack {
    private static final String TAG = "SearchActivity";

    private QBUser currentUser;
    /**
     * Read from the "isRunForCall" extra; when true and a session already exists, CallActivity
     * opens at once.
     */
    private boolean isRunForCall;
    private WebRtcSessionManager webRtcSessionManager;
    /**
     * True from onCreate until onDestroy; being static, it can be read without a reference to the
     * activity.
     */
    public static boolean isSearchingActivityRunning = false;
    public LinearLayout linearStart;
    public AVLoadingIndicatorView stylishProgress;
    public TextView tvSearch;
    /**
     * Upper bound of the numbered local videos, taken from the last search response that found no
     * partner; 0 until then.
     */
    int videoCount = 0;

    PermissionsChecker checker;

    public static void start(Context context, boolean isRunForCall) {
        Intent intent = new Intent(context, SearchActivity.class);
        // NEW_TASK lets a non-activity context start this screen; REORDER_TO_FRONT brings a
        // running instance forward, and its new extras then arrive through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("isRunForCall", isRunForCall);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching);
        isSearchingActivityRunning = true;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // search and isLoggedInChat check this reference for null; onBackPressed clears it.
        App.getInstance().opponentsActivity = this;
        // initFields has to run before the check below, because it sets isRunForCall and
        // webRtcSessionManager.
        initFields();
        initDefaultActionBar();
        initUi();

        if (isRunForCall && webRtcSessionManager.getCurrentSession() != null) {
            CallActivity.start(SearchActivity.this, true);
        }

        checker = new PermissionsChecker(getApplicationContext());

        startService(new Intent(this, WatchService.class));

        // Registers this activity so onCallBackReceived gets the global receiver's broadcasts.
        Session.setmGlobalReceiverCallback(this);

        // Clears BUSY so that findUser's first search can go ahead.
        SecurePreferences.setPreferenceBoolean(SecurePreferences.BUSY, false, SearchActivity.this);
    }

    @Override
    protected void onDestroy() {
        isSearchingActivityRunning = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume; both the response and any failure are ignored.
        logout("1");
    }

    void logout(String status) {
        Call<Logout> call = ApiClient.getClient().create(ApiInterface.class).logout(SecurePreferences.getPreference(SecurePreferences.ANDROID_ID, "", SearchActivity.this), status);
        call.enqueue(new Callback<Logout>() {
            @Override
            public void onResponse(Call<Logout> call, Response<Logout> response) {
            }

            @Override
            public void onFailure(Call<Logout> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Same logic as initFields; an intent without extras leaves isRunForCall unchanged.
            isRunForCall = extras.getBoolean("isRunForCall");
            if (isRunForCall && webRtcSessionManager.getCurrentSession() != null) {
                CallActivity.start(SearchActivity.this, true);
            }
        }
    }

    protected View getSnackbarAnchorView() {
        return findViewById(R.id.relMain);
    }

    private void initFields() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isRunForCall = extras.getBoolean("isRunForCall");
        }
        // Used only by startCall, for the caller name in the push message.
        currentUser = sharedPrefsHelper.getQbUser();
        webRtcSessionManager = WebRtcSessionManager.getInstance(getApplicationContext());

    }

    private void initUi() {
        linearStart = findViewById(R.id.linearStart);
        stylishProgress = findViewById(R.id.stylishProgress);
        tvSearch = findViewById(R.id.tvSearch);

        linearStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button hides itself and the progress shows before findUser; findUser
                // restores the button when it cannot search.
                tvSearch.setVisibility(View.VISIBLE);
                stylishProgress.setVisibility(View.VISIBLE);
                linearStart.setVisibility(View.GONE);
                findUser();
            }
        });

        TextView tvTermsCondition = findViewById(R.id.tvTermsCondition);
        tvTermsCondition.setText("By using this video chat you agree with our rules. Rules violators will be banned. Try to keep your face visible in camera frame.");
        tvTermsCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SearchActivity.this, TermsAndConditionActivity.class));
            }
        });
    }


    private void findUser() {
        // BUSY defaults to true, so a missing value blocks searching. Without a network connection
        // no request is sent, and the start button comes back.
        if (!SecurePreferences.getPreferenceBoolean(SecurePreferences.BUSY, true, SearchActivity.this)) {
            if (Constants.isNetworkConnected(SearchActivity.this)) {
                search();
                return;
            }
        }
        tvSearch.setVisibility(View.INVISIBLE);
        stylishProgress.setVisibility(View.INVISIBLE);
        linearStart.setVisibility(View.VISIBLE);
    }

    void search() {
        // The request carries the stored ANDROID_ID (empty if unset) and USER_ID (0 if unset).
        Call<Search> call = ApiClient.getClient().create(ApiInterface.class).search(SecurePreferences.getPreference(SecurePreferences.ANDROID_ID, "", SearchActivity.this), SecurePreferences.getPreferenceInt(SecurePreferences.USER_ID, 0, SearchActivity.this));
        call.enqueue(new Callback<Search>() {
            @Override
            public void onResponse(Call<Search> call, Response<Search> response) {
                try {
                    final Search searchUser = response.body();
                    // A null body throws here; the catch below brings the start button back.
                    if (searchUser.getStatus() && searchUser.getUser_status().equals("1")) {
                        // BUSY is set before startCall, so a later response sees it set and starts
                        // no second call; if isLoggedInChat starts a re-login and returns false,
                        // BUSY stays clear and no call is made.
                        if (isLoggedInChat() && !SecurePreferences.getPreferenceBoolean(SecurePreferences.BUSY, true, SearchActivity.this)) {
                            SecurePreferences.setPreferenceBoolean(SecurePreferences.BUSY, true, SearchActivity.this);
                            if (App.getInstance().opponentsActivity != null) {
                                System.out.println("Search===" + searchUser.getUser_quick_block_id());
                                startCall(true, searchUser.getUser_quick_block_id());
                            }
                        }
                        // The call, or a chat re-login, goes on elsewhere: the start button comes back.
                        tvSearch.setVisibility(View.INVISIBLE);
                        stylishProgress.setVisibility(View.INVISIBLE);
                        linearStart.setVisibility(View.VISIBLE);
                    } else {
                        // No partner found: fall back to a local video after a delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Back during the wait left this screen: no video then.
                                if (isFinishing()) {
                                    return;
                                }
                                // videoCount has to be set before startLocalVideoActivity, which
                                // uses it as the upper bound.
                                videoCount = searchUser.getVideo_count();
                                // startLocalVideoActivity rewrites the file name in this static
                                // URL before opening the player.
                                Constants.local_video_url = searchUser.getVideo_link();
                                startLocalVideoActivity();
                                tvSearch.setVisibility(View.INVISIBLE);
                                stylishProgress.setVisibility(View.INVISIBLE);
                                linearStart.setVisibility(View.VISIBLE);
                            }
                        }, 15000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // BUSY may already be set if startCall threw, so it is cleared to let a new
                    // search run.
                    SecurePreferences.setPreferenceBoolean(SecurePreferences.BUSY, false, SearchActivity.this);
                    tvSearch.setVisibility(View.INVISIBLE);
                    stylishProgress.setVisibility(View.INVISIBLE);
                    linearStart.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<Search> call, Throwable t) {
                // BUSY was not changed before the request, so only the start button needs
                // restoring.
                tvSearch.setVisibility(View.INVISIBLE);
                stylishProgress.setVisibility(View.INVISIBLE);
                linearStart.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Advances a counter kept in the "video_c" preferences and wraps it to 1 once it passes
     * videoCount. For example, a stored count of 3 with videoCount 3 gives 4, which is above 3, so
     * it becomes 1, and ".../clip.mp4" becomes ".../1.mp4". With videoCount 0 the result is always
     * 1.
     */
    void startLocalVideoActivity() {
        SharedPreferences sharedPreferences = getSharedPreferences("video_c", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int videoCurrentCount = sharedPreferences.getInt("count", 0);
        videoCurrentCount++;
        if (videoCurrentCount > videoCount) {
            videoCurrentCount = 1;
        }

        // Text after the last "/", or the whole string when there is no slash.
        String fileName = Constants.local_video_url.substring(Constants.local_video_url.lastIndexOf("/") + 1);
        int dotPos = fileName.lastIndexOf('.');
        String extension = "";
        // dotPos > 0 gives a name starting with a dot, or with no dot, an empty extension, and the
        // new name is then "1.".
        if (dotPos > 0) {
            extension = fileName.substring(dotPos + 1);
        }
        Constants.local_video_url = Constants.local_video_url.replace(fileName, videoCurrentCount + "." + extension);
        editor.putInt("count", videoCurrentCount);
        // The new count is committed before LocalVideoActivity starts.
        editor.commit();
        startActivity(new Intent(SearchActivity.this, LocalVideoActivity.class));
    }


    /**
     * Returns false only when chat is logged out and this screen is registered, after starting a
     * re-login; if chat is logged out and no screen is registered, it still returns true.
     */
    private boolean isLoggedInChat() {
        if (!QBChatService.getInstance().isLoggedIn()) {
            if (App.getInstance().opponentsActivity != null) {
                tryReLoginToChat();
                return false;
            }
        }
        return true;
    }

    private void tryReLoginToChat() {
        // With no stored user, no re-login is attempted.
        if (sharedPrefsHelper.hasQbUser()) {
            CallService.start(this, sharedPrefsHelper.getQbUser());
        }
    }


    /**
     * Creates the session with the single opponent and stores it in WebRtcSessionManager before
     * CallActivity opens. It also sends a push with the caller's full name. search always passes
     * true, so the video type is used. CallActivity gets false here, unlike the true passed when a
     * session already exists.
     */
    private void startCall(boolean isVideoCall, String userId) {
        Log.d(TAG, "startCall()");
        ArrayList<Integer> opponentsList = new ArrayList<>();
        // Integer.valueOf throws on a non-numeric id; search's catch clears BUSY and shows start.
        opponentsList.add(Integer.valueOf(userId));
        QBRTCTypes.QBConferenceType conferenceType = null;
        if (isVideoCall) {
            conferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
        } else {
            conferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;
        }
        QBRTCSession newQbRtcSession = QBRTCClient.getInstance(getApplicationContext()).createNewSessionWithOpponents(opponentsList, conferenceType);
        WebRtcSessionManager.getInstance(this).setCurrentSession(newQbRtcSession);

        PushNotificationSender.sendPushMessage(opponentsList, currentUser.getFullName());

        CallActivity.start(this, false);
        Log.d(TAG, "conferenceType = " + conferenceType);
    }

    /**
     * Order: unsubscribe pushes, log chat out through CallService, then open MainActivity and
     * finish this screen.
     */
    private void logOutQB() {
        unsubscribeFromPushes();
        startLogoutCommand();
        startMainActivity();
    }

    private void startLogoutCommand() {
        CallService.logout(this);
    }

    private void unsubscribeFromPushes() {
        SubscribeService.unSubscribeFromPushes(SearchActivity.this);
    }

    private void startMainActivity() {
        MainActivity.start(SearchActivity.this);
        finish();
    }


    @Override
    public void onCallBackReceived(Context context, Intent mIntent) {
        // Hangs up by clicking the hang-up button of the registered conversation fragment; without
        // one, nothing happens.
        if (App.getInstance().baseConversationFragment != null) {
            App.getInstance().baseConversationFragment.hangUpVideoCall.performClick();
        }

    }

    @Override
    public void onBackPressed() {
        // super is not called; the screen closes through startMainActivity. BUSY is set, so no
        // search can start until the next onCreate clears it.
        App.getInstance().opponentsActivity = null;
        SecurePreferences.setPreferenceBoolean(SecurePreferences.BUSY, true, SearchActivity.this);
        logout("0");
        logOutQB();
    }
}
