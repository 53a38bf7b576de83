// スタンドイン: Tapjoy SDK の代役（本物はTapjoyのサーバーからオファーを取る）。呼ばれるメンバーのみ。
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    static final String TAG = "TapjoyStub";
    private static boolean connected;

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void setGcmSender(String senderId) {
    }

    /**
     * Always succeeds a main-loop turn later; flags and context are ignored and onConnectFailure
     * never fires.
     */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags,
                               TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            Log.d(TAG, "connected " + sdkKey);
            listener.onConnectSuccess();
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setActivity(Activity activity) {
    }

    public static void setUserID(String userId) {
        Log.d(TAG, "user " + userId);
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }
}
