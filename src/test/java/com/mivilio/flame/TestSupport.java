package com.mivilio.flame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.mivilio.flame.retrofit.ApiClient;
import com.mivilio.flame.utils.WebRtcSessionManager;
import com.quickblox.chat.QBChatService;
import com.quickblox.videochat.webrtc.QBRTCClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The server stand-in that the tests share, and what the tests do in the host's place. */
public class TestSupport {

    public static ApiServer server;

    /** Starts the server stand-in once, with two videos, and points the app at it. */
    public static void startServer() throws Exception {
        if (server == null) {
            File videos = Files.createTempDirectory("videos").toFile();
            Files.write(new File(videos, "1.mp4").toPath(), new byte[]{1});
            Files.write(new File(videos, "2.mp4").toPath(), new byte[]{2});
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            server = new ApiServer(port, videos);
            server.start();
            ApiClient.BASE_URL = "http://127.0.0.1:" + port + "/";
        }
    }

    /** The app's singletons live as long as its process: each test starts a new one. */
    public static void resetSingletons() {
        ReflectionHelpers.setStaticField(WebRtcSessionManager.class, "instance", null);
        ReflectionHelpers.setStaticField(QBRTCClient.class, "instance", null);
        QBChatService.getInstance().logout();
    }

    /** Runs the main looper until the condition holds, while the server answers. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /**
     * The host's part of Activity.createPendingResult, which Robolectric leaves out: what is sent
     * to the PendingIntent reaches the activity's onActivityResult.
     */
    @Implements(Activity.class)
    public static class PendingResultShadow extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected PendingIntent createPendingResult(final int requestCode, Intent data, int flags) {
            String action = activity.getPackageName() + ".RESULT_" + requestCode + "." + System.identityHashCode(activity);
            activity.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
                            ClassParameter.from(int.class, requestCode),
                            ClassParameter.from(int.class, getResultCode()),
                            ClassParameter.from(Intent.class, intent));
                }
            }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            return PendingIntent.getBroadcast(activity, requestCode,
                    new Intent(action).setPackage(activity.getPackageName()), PendingIntent.FLAG_MUTABLE);
        }
    }
}
