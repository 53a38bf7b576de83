// スタンドイン: AppsFlyer SDK の代役（本物は計測サーバーに送る）。呼ばれるメンバーのみ。受けたイベントをログに残す。
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    static final String TAG = "AppsFlyerStub";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setAndroidIdData(String androidId) {
    }

    /**
     * devKey and context are ignored; only the listener is kept.
     */
    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.listener = listener;
    }

    // 計測サーバーがないので、インストールは常にオーガニック
    public void startTracking(Application application, String devKey) {
        SharedPreferences pref = application.getSharedPreferences("appsflyer_stub", Context.MODE_PRIVATE);
        Map<String, String> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", String.valueOf(!pref.getBoolean("launched", false)));
        pref.edit().putBoolean("launched", true).apply();
        Log.d(TAG, "startTracking " + devKey);
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallConversionDataLoaded(data));
    }

    /**
     * Only logs the event; the library sends it to its servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
