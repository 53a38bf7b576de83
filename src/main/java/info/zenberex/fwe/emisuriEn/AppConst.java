/*
 * Holds app-wide settings as static state: the application context captured by init, the region
 * saved in the "user_pref" preferences, and the locale and ad-place names derived from that
 * region. init must run before pref, SetRegion, isSelectedHost, initLocale or getCurrentHost,
 * because each of these reads the static context. SetRegion only stores the region. locale and the
 * AD_PLACE_ fields change only when initLocale runs again. getCurrentHost maps the stored region
 * to a string resource named host_<region>.
 */
package info.zenberex.fwe.emisuriEn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

//アプリ共通の定数・設定
public class AppConst {

    static final String TAG = "emisuri";

    //この版は英語のみ
    static final String DEFAULT_LOCALE = "en";

    //広告枠　ロケール+"_"+ページから渡される枠名
    public static String AD_PLACE_SHOP;
    public static String AD_PLACE_HP;
    public static String AD_PLACE_TICKET;

    //admob ユニットID
    public static final String ADMOB_UNIT_ID_HP = "YOUR_ADMOB_UNIT_ID_HP";
    public static final String ADMOB_UNIT_ID_TICKET = "YOUR_ADMOB_UNIT_ID_TICKET";

    static Context context;
    static String locale = DEFAULT_LOCALE;

    public static void init(Activity _activity) {
        // Stores the application context, not the activity, in the static field.
        context = _activity.getApplicationContext();
        initLocale();
    }

    static SharedPreferences pref() {
        return context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
    }

    //リージョン選択の保存
    public static void SetRegion(String _region) {
        pref().edit().putString("REGION", _region).apply();
    }

    public static boolean isSelectedHost() {
        return getCurrentHost() != null;
    }

    //ロケールと広告枠の初期化
    public static void initLocale() {
        String region = pref().getString("REGION", null);
        // With no saved region the locale falls back to "en", so AD_PLACE_HP becomes "en_hp". A
        // saved region "en" gives the same names.
        locale = region != null ? region : DEFAULT_LOCALE;
        AD_PLACE_SHOP = locale + "_shop";
        AD_PLACE_HP = locale + "_hp";
        AD_PLACE_TICKET = locale + "_ticket";
    }

    public static String getLocale() {
        return locale;
    }

    //選択リージョンのゲームホスト　未選択ならnull
    public static String getCurrentHost() {
        String region = pref().getString("REGION", null);
        if (region == null) return null;
        // getIdentifier returns 0 when no string resource host_<region> exists, for example a
        // saved region "xx" with no host_xx. That case returns null, exactly as when no region is
        // saved.
        int id = context.getResources().getIdentifier("host_" + region, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static void showLog(String _msg) {
        Log.d(TAG, _msg);
    }

    public static void showError(String _msg) {
        Log.e(TAG, _msg);
    }

    //起動回数 firebase
    public static void SendLaunchEvent(Context _context) {
        Bundle bundle = new Bundle();
        // Sends the locale set by the last initLocale call, which can differ from a region stored
        // since then.
        bundle.putString("locale", locale);
        FirebaseAnalytics.getInstance(_context).logEvent("app_launch", bundle);
    }
}
