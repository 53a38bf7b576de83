/*
 * Hosts the game in one full-screen WebView and bridges it to native sound playback, Google Play
 * in-app billing, Tapjoy and AdMob ads, AppsFlyer and Firebase analytics. onCreate prepares
 * headers, cookies, WebView settings and the JavaScript bridge, then either calls GameStart or
 * loads a bundled region-selection page. GameStart initialises the SDKs once and runs an
 * HTTPFileDownload task whose success callback loads the game's top page. The extraHeaders map is
 * shared by reference with the WebView client, the JavaScript bridge, every download task and the
 * payment POST, and webViewClient.cookies is filled by SaveHeaderData and read back by
 * GetSavedCookie. A purchase runs StartPayment, requestBilling, onPurchasesUpdated (backup saved
 * to preferences), PaymentServerCheck (server POST), consumption, and finally removal of the
 * backup.
 */
package info.zenberex.fwe.emisuriEn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity itself is the listener for Tapjoy placement events, AdMob rewarded-video events and
 * billing purchase updates, so all of those callbacks land in the methods below and share this
 * instance's fields.
 */
public class MainActivity extends Activity implements TJPlacementListener,
        RewardedVideoAdListener, PurchasesUpdatedListener {

//game————————————————————————————————————————————————————————————————————
    String social_id = "";
    /**
     * Preferences file "user_pref", which holds the social id, the default user agent, both
     * volumes and the single pending-payment backup.
     */
    private SharedPreferences pref;
    /**
     * One map object, built in onCreate and then handed by reference to webViewClient,
     * JavaScriptInterface, each HTTPFileDownload and the payment POST, so all of them send the
     * same header set.
     */
    private HashMap<String, String> extraHeaders ;
    /**
     * Looping background-music player; it is null whenever no track is loaded, and StopBGM nulls
     * it after release.
     */
    MediaPlayer BGMPlayer;
    MediaPlayer VoicePlayer;
    /**
     * File name of the current BGM, or "" when none; BGMControll uses it to ignore a repeated play
     * of the same track.
     */
    String nowBGM="";
    String nowVoice="";
    /**
     * True only while PauseSound has paused the BGM; StopBGM needs it because a paused MediaPlayer
     * reports isPlaying() false.
     */
    boolean pauseBGM;
    boolean pauseVoice;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted from the
     * payment thread run on the UI thread, where the WebView may be touched.
     */
    final Handler handler = new Handler();
//valiable————————————————————————————————————————————————————————————————————

    public WebView mainWebView = null;
    /**
     * Receives headers, context and a lazily created cookie map from this activity; SaveHeaderData
     * writes to that cookie map and GetSavedCookie reads it.
     */
    public FweWebViewClient webViewClient= new FweWebViewClient();
    /**
     * Found lazily on the first LoadingView call rather than in onCreate.
     */
    private LoadingView loadingView;
    CookieManager cookieManager;
    /**
     * Static reference set in onCreate; the billing SkuDetails callback passes it to
     * launchBillingFlow.
     */
    static Activity activity;

//admob————————————————————————————————————————————————————————————————————
    String current_admMovie = "";
    /**
     * Concatenated unquoted into the admob reward JavaScript call, so it must be valid JavaScript
     * literal text; a null value becomes the text null.
     */
    String gameEventid;

//tapjoy————————————————————————————————————————————————————————————————————
    TJPlacement tjPlacementShop;
    /**
     * Compared with current_admMovie when a rewarded video finishes loading; only on a match is
     * the ad button shown from that callback.
     */
    String current_placement = "";
    /**
     * Guards the one-time SDK setup in GameStart; later GameStart calls only re-request the Tapjoy
     * placement.
     */
    boolean SDKConnected =false;

//billing————————————————————————————————————————————————————————————————————
    String PRODUCT_ID;
    /**
     * Server-side payment id from the latest StartPayment; SavePayment copies it into the backup,
     * so only one payment can be tracked at a time.
     */
    String PAYMENT_ID;

//firebase
    private FirebaseAnalytics mFirebaseAnalytics;

//onCreate———————————————————————————————————————————————————————————————————————————————————————————
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The base call must come before setContentView and any findViewById below.
        super.onCreate(savedInstanceState);

        // Inflating the layout first is required because mainWebView and loadingView are looked up
        // from it.
        setContentView(R.layout.activity_main);

        // The static reference is set before billing starts so the SkuDetails callback always has
        // an activity to launch the flow from.
        activity = this;

        //色んな前処理
        AppConst.init(this);

        // Started early so that, once the billing service connects, purchases left over from an
        // earlier session are pushed back through handlePurchase.
        initBillingclient();

        //キャッシュ読み込み
        pref = getSharedPreferences("user_pref", Context.MODE_PRIVATE);

        // Append headers...
        extraHeaders = new HashMap<>();
        //ゲーム識別用に特定のヘッダーを付与
        extraHeaders.put("X-NOVEL-APPLICATION", "gl");
        //バージョンを渡す
        extraHeaders.put("X-APPLICATION-VERSION",String.valueOf(getVersionCode(this)));

//////////通常の起動処理///////////////////////////////////////////////////////////////////////////
        social_id = pref.getString("X-Open-Social-Id",null);
        // Added only when a value was stored earlier; SaveHeaderData writes a newly received id to
        // preferences but not into this map, so it is sent from the next onCreate on.
        if(social_id != null) extraHeaders.put( "X-Open-Social-Id", social_id);

        //ウェブビュー作成
        webViewClient.headers = extraHeaders;
        // The client needs a context to call back into this activity; together with the headers it
        // must be set before the client is attached below.
        webViewClient.context = this;
        // The same WebView is used for third-party cookies, the JavaScript bridge and every page
        // load that follows.
        mainWebView = findViewById(R.id.mainWebView);


        //Cookie管理クラス
        cookieManager = CookieManager.getInstance();
        // Cookies must be accepted for the server session to persist across page loads and for
        // GetSavedCookie to have anything to forward.
        cookieManager.setAcceptCookie(true);
        cookieManager.acceptCookie();

        //サードパーティCookie有効化
        cookieManager.setAcceptThirdPartyCookies(mainWebView, true);
        //Fileのcookie許可
        CookieManager.setAcceptFileSchemeCookies(true);
        //Cookie保存
        cookieManager.flush();

        //WebView設定
        mainWebView.setWebViewClient(webViewClient);
        // JavaScript and DOM storage are required for the page scripts and for the bridge added
        // below to be callable at all.
        mainWebView.getSettings().setAppCacheEnabled(true);
        mainWebView.getSettings().setJavaScriptEnabled(true);
        mainWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mainWebView.getSettings().setDomStorageEnabled(true);

        // Page scripts reach this object as the global named android; it receives the same headers
        // map so its own requests match the WebView's.
        JavaScriptInterface jsi = new JavaScriptInterface(this,mainWebView,extraHeaders);
        mainWebView.addJavascriptInterface(jsi, "android");


        // Remote WebView debugging is turned on only when the installed build carries the
        // debuggable flag.
        WebView.setWebContentsDebuggingEnabled(
                (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        //ローディング
        LoadingView(false);

        // A throwaway WebView is created only to read the default user agent, which
        // PaymentServerCheck later sends so its POST identifies itself like the WebView.
        SharedPreferences.Editor editor = pref.edit();
        WebView webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        String ua = settings.getUserAgentString();
        editor.putString("USER-AGENT",ua);
        editor.apply();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);


        // A host already chosen starts the game directly; otherwise the bundled region page is
        // shown, and GameStart must be reached later by another path.
        if(AppConst.isSelectedHost()){
            GameStart();
        } else {
            SelectRegion();
        }

    }

    /**
     * Initialises the locale, runs the once-only SDK setup, recreates the rewarded-video instance,
     * and starts the asset check whose success opens the game top page.
     */
    void GameStart(){
        //ロケール初期化
        AppConst.initLocale();

        //apiコール済みかで、SDK初期化するかサーバのセッション系を初期化するかを判定
        if(SDKConnected ==false){
            // The flag is set before connecting, so a second GameStart never re-initialises Tapjoy
            // or AppsFlyer even if the first connect fails.
            SDKConnected =true;
            //tapjoy 接続
            connectToTapjoy();

            //アプリフライヤ
            AppsFlyerLib.getInstance().setCollectIMEI(false);
            // IMEI collection is disabled and the Android ID is passed instead as the device
            // identifier for AppsFlyer.
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            AppConst.showLog("androidId:" + androidId);
            AppsFlyerLib.getInstance().setAndroidIdData(androidId);

            // Every conversion and attribution callback only logs its data or error; nothing is
            // stored or sent to the page.
            AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener(){
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData){
                    for (String key : conversionData.keySet()) {
                        AppConst.showLog("[AppsFlyer] attribute: "+key + " = "+ conversionData.get(key));
                    }
                }
                @Override
                public void onInstallConversionFailure(String errorMessage){
                    AppConst.showLog("[AppsFlyer] error getting conversion data: "+errorMessage);
                }
                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData){
                    for (String key : conversionData.keySet()) {
                        AppConst.showLog("[AppsFlyer] attribute: "+key + " = "+ conversionData.get(key));
                    }
                }
                @Override
                public void onAttributionFailure(String errorMessage) {
                    AppConst.showLog("[AppsFlyer] error onAttributionFailure : "+errorMessage);
                }
            };

            // init must precede startTracking, and both calls use the same developer key.
            AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener,
                    getApplicationContext());
            AppsFlyerLib.getInstance().startTracking(this.getApplication(),
                    "YOUR_APPSFLYER_DEV_KEY");
        }else{
            // On repeat starts the SDK is already connected, so only the shop placement content is
            // requested again.
            TapjoyGetPlacement();
        }

        //admob
        MobileAds.initialize(getApplicationContext(),"YOUR_ADMOB_APP_ID");
        // A new rewarded-video instance is fetched on every GameStart and this activity is
        // registered as its listener.
        admMovie = MobileAds.getRewardedVideoAdInstance(this);
        admMovie.setRewardedVideoAdListener(this);

        //ウェブ素材のチェック
        HTTPFileDownload download = new HTTPFileDownload(this);
        // Only a true result continues to BrowserTop; on false the current page stays as it is and
        // nothing retries.
        download.setOnCallBack(new HTTPFileDownload.CallBackTask(){
            public void CallBack(Boolean result){
                super.CallBack(result);
                AppConst.showLog("HTTPFileDownload : 非同期処理が終了しました。");
                if(result==true){
                    AppConst.showLog("サウンド読み込み成功");
                    //ゲーム
                    BrowserTop();
                }else{
                    AppConst.showLog("サウンド読み込み失敗");
                }
            }
        },extraHeaders);
        // The current host is passed as the base address the download task works against.
        download.execute(AppConst.getCurrentHost());

    }


    //リージョン選択の場合
    void SelectRegion() {
        // Loads a page bundled in the APK's assets, so no network or extra headers are needed.
        if (mainWebView != null) {
            String url = "file:///android_asset/html/"+"select_region"+".html";
            mainWebView.loadUrl(url);
        }
    }


//サーバーとのメッセージのやりとり　===========================================================================
    //チェック対象ページか？
    boolean IsCheckPage(String _url,boolean _isMainFrame){

        //ホストが違うの場合
        String current = AppConst.getCurrentHost();
        // The host test is contains, not a prefix match; when no host is set this test is skipped
        // and every URL goes on to the checks below.
        if(current!=null) {
            if (_url.contains(current) == false) {
                return false;
            }
        }

        // Subresource scripts under /game/, /tapjoy/ or /admob/ are always checked, e.g.
        // host/game/a.js is true even though the later rule would reject .js.
        if( _isMainFrame==false){
            //JSのファイルがappf関連ならダウンロード
            if( _url.endsWith(".js") && ( _url.contains("/game/") || _url.contains("/tapjoy/") || _url.contains("/admob/"))  ) {
                return true;
            }
        }

        //フォルダチェック
        if( _url.contains("/assets/") ){
            // Anything under /assets/ is skipped, e.g. host/assets/x.html returns false.
            return false;
        }

        //画像・JS・CSS以外のファイルだけチェックする
        if( _url.endsWith(".png") == false && _url.endsWith(".jpg") == false && _url.endsWith(".js") == false && _url.endsWith(".css") == false ){
            // Remaining URLs count only if they are not images, scripts or stylesheets, e.g.
            // host/game/top/index is true while host/img/a.png is false.
            return true;
        }

        return false;

    }

    //ヘッダー情報の保存
    public void SaveHeaderData(Map<String, List<String>> headers) {
        // Reads cookies and the social id from response headers; called with the payment POST's
        // headers on a background thread.
        AppConst.showLog("ヘッダー: "+headers);

        // The header key is matched exactly as "Set-Cookie", so a differently cased key is not
        // picked up.
        if( headers.containsKey("Set-Cookie")==true ) {
            List<String> maptemp = headers.get("Set-Cookie");

            // The cookie map is created lazily on the first response that carries cookies.
            if( maptemp!=null && webViewClient.cookies==null) webViewClient.cookies = new HashMap<>();

            for (String st : maptemp) {
                // Only the name=value part before the first ';' is kept and it is split once, e.g.
                // "sid=a=b; Path=/" stores key sid with value a=b; a later cookie of the same name
                // overwrites it.
                String[] s = st.split(";")[0].split("=", 2);
                webViewClient.cookies.put(s[0], s[1]);
            }
        }

        // Adopted only while no id is held, using the first value of that header, and persisted so
        // onCreate can send it on the next launch.
        if( social_id==null && headers.containsKey("X-Open-Social-Id")==true ){
            social_id = headers.get("X-Open-Social-Id").get(0).toString();

            //パラメータの保存
            SharedPreferences   pref = getSharedPreferences("user_pref",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("X-Open-Social-Id",social_id);
            editor.apply();
        }
    }

    /**
     * Joins the stored cookies as name=value; pairs, e.g. {sid:abc} gives "sid=abc;"; order
     * follows the HashMap and the result is "" when nothing is stored.
     */
    public  String GetSavedCookie(){
        StringBuilder ck = new StringBuilder();

        if(webViewClient.cookies!=null) for (Map.Entry<String, String> e : webViewClient.cookies.entrySet()) {
            ck.append(e.getKey()+"="+e.getValue()+";");
        }
        AppConst.showLog( "Cookie読出 : "+ ck.toString());
        return ck.toString();
    }

//色々コール===========================================================================

    //ゲームのトップ画面を表示
    public void BrowserTop() {
        if (mainWebView != null) {
            String url = AppConst.getCurrentHost()+"game/top/index";
            mainWebView.loadUrl(url, extraHeaders);
        }
    }

    //ヘッダーに送信するバージョンを特定
    public static int getVersionCode(Context context) {
        // Returns 0 when the package lookup fails, so the version header is then sent as "0".
        PackageManager pm = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Uses the integer versionCode of the installed package, which is what
            // X-APPLICATION-VERSION carries.
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppConst.showError(e.toString());
        }
        return versionCode;
    }


    //ライフサイクル————————————————————————————————————————————————————————————————————————————————

    @Override
    protected void onStart() {
        // Tapjoy session tracking is started on every onStart, and a launch event is sent each
        // time the activity becomes visible, not only on first creation.
        super.onStart();

        //Tapjoy
        Tapjoy.onActivityStart(this);

        //detaカウント firebase
        AppConst.SendLaunchEvent(this);
    }

    @Override
    protected void onStop() {
        // Paired with onActivityStart in onStart so Tapjoy sees matching start and stop calls.
        super.onStop();
        //tapjoy
        Tapjoy.onActivityStop(this);
    }

    @Override
    protected void onPause() {
        // Ad playback and both sound players are paused together; ResumeSound restarts only the
        // players this pause stopped.
        super.onPause();

        //admob
        if(admMovie!=null) admMovie.pause(this);

        //音楽
        PauseSound();
    }

    @Override
    protected void onResume() {
        // The null check covers the case where GameStart has not run yet, since admMovie is
        // assigned only there.
        super.onResume();

        //admob
        if(admMovie!=null) admMovie.resume(this);

        //音楽
        ResumeSound();
    }

    @Override
    protected void onDestroy() {
        // StopBGM and StopVoice release a player only if it is playing or marked paused, so a
        // player in any other state is left as is.
        super.onDestroy();

        //ウェブ
        if(mainWebView!=null) mainWebView.destroy();

        //admob
        if(admMovie!=null) admMovie.destroy(this);

        //音楽停止
        StopBGM();
        StopVoice();
    }

    /**
     * Overridden with an empty body that does not call super, so no result is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the base behaviour runs; Tapjoy's reopen intents arrive here when this activity is
        // already on top.
        super.onNewIntent(intent);
    }

    //背景音の処理========================================================================
    public void BGMControll(String action,String filename){

        //同じファイルの場合は無視
        if( action.equals("play")){
            // The same-track test runs before the null check; a null name with an empty nowBGM
            // passes it, stops the current track, then hits the error below.
            if( nowBGM.equals(filename) == true ) return;

            //停止
            StopBGM();

            if( filename==null) {
                AppConst.showError( "エラー：ファイル名がない");
                return ;
            }

            try {
                // A new player is built for every track; volume comes from BGM_VOLUME with a 0.5
                // default, and prepare is synchronous, so start runs only after the source is
                // ready.
                BGMPlayer = new MediaPlayer();
                SetSoundSource(BGMPlayer,filename);
                float value = pref.getFloat("BGM_VOLUME",0.5F);
                BGMPlayer.setVolume(value,value);
                BGMPlayer.setLooping(true);
                BGMPlayer.prepare();

                BGMPlayer.start();
                // The name is recorded only after a successful start, so a failed attempt leaves
                // nowBGM as "" and a later retry is not ignored.
                nowBGM = filename;
                pauseBGM = false;

                BGMPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    @Override
                    public void onCompletion(MediaPlayer mp){
                        AppConst.showLog( "再生終了");
                    }
                });
            } catch (FileNotFoundException e) {
                // Reached when neither a downloaded file nor an asset exists; the download task
                // runs and, on success, play is retried only if the file now exists in the app's
                // files directory.
                e.printStackTrace();
                BGMPlayer = null;
                //サウンドファイルをダウンロード
                //ダウンロードがうまく行けば再生し直す
                HTTPFileDownload download = new HTTPFileDownload(this);
                download.setOnCallBack(new HTTPFileDownload.CallBackTask(){
                    @Override
                    public void CallBack(Boolean result){
                        super.CallBack(result);
                        AppConst.showLog("HTTPFileDownload : 非同期処理が終了しました。");
                        if(result==true){
                            AppConst.showLog("サウンド読み込み成功");

                            // The retry passes the same action and name; because the file is now
                            // local, SetSoundSource takes the local branch, so this path is not
                            // entered again for it.
                            File file = getFileStreamPath(filename);

                            if(file.exists()==true) {
                                // StorageにFileがあった時の処理
                                BGMControll(action,filename);
                            }

                        }else{
                            AppConst.showLog("サウンド読み込み失敗");
                        }
                    }
                },extraHeaders);
                download.execute(AppConst.getCurrentHost());

            } catch (IOException e) {
                // Any other I/O failure is only reported and the printed trace logged; BGMPlayer
                // keeps the half-built player.
                AppConst.showError( "BGM再生エラー");
                e.printStackTrace();
            }

        }else if( action.equals("stop") ){

            // Any action other than play or stop is ignored without a message.
            StopBGM();

        }
    }

    //音量　キャッシュクリアで初期値に戻る　0.5
    public void SetBGMVolume(float value){
        // The value is stored first so new players pick it up, applied to the live player if one
        // exists, then pushed to the page.
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("BGM_VOLUME",value);
        editor.apply();

        if(BGMPlayer != null ) {
            BGMPlayer.setVolume(value,value);
        }

        SendBGMVolume();
    }
    public void SendBGMVolume(){
        float value = pref.getFloat("BGM_VOLUME",0.5F);
        // The float is printed directly into a javascript: URL, e.g. 0.5 gives
        // javascript:bgmFnc.volume(0.5).
        String jsonurl = "javascript:bgmFnc.volume("+value+")";
        mainWebView.loadUrl(jsonurl,null);
    }

    //ダウンロード済みならアプリのファイルから、なければアセットから
    private void SetSoundSource(MediaPlayer player,String filename) throws IOException {
        // A downloaded copy in the app's files directory wins; otherwise assets/sound/<name> is
        // used, and openFd throws FileNotFoundException when that asset is missing.
        File local = getFileStreamPath(filename);
        if(local.exists()) {
            player.setDataSource(local.getPath());
        } else {
            AssetFileDescriptor afd = getAssets().openFd("sound/"+filename);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor can be closed right after setDataSource because the player keeps its
            // own reference to the data.
            afd.close();
        }
    }

    private void StopBGM(){
        // A paused player has isPlaying() false, so pauseBGM is needed here; afterwards nowBGM is
        // "" so the same track can be started again.
        if( BGMPlayer!=null && (BGMPlayer.isPlaying() || pauseBGM) ){
            BGMPlayer.stop();
            BGMPlayer.reset();
            BGMPlayer.release();
            BGMPlayer = null;

            nowBGM="";
            pauseBGM = false;
        }
    }

    //効果音の処理========================================================================
    public void VoiceControll(String action,String filename){
        //同じファイルの場合は無視
        if( action.equals("play")){

            // Same skip rule as BGM: a repeat request for the clip still playing is ignored until
            // the clip ends or is stopped.
            if( nowVoice.equals(filename) == true ) return;

            //停止
            StopVoice();

            if( filename == null) {
                AppConst.showError( "エラー：ファイル名がない");
                return;
            }

            try {
                VoicePlayer = new MediaPlayer();
                SetSoundSource(VoicePlayer,filename);
                float value = pref.getFloat("VOICE_VOLUME",0.5F);
                VoicePlayer.setVolume(value,value);
                // Voices play once, unlike BGM, which loops.
                VoicePlayer.setLooping(false);
                VoicePlayer.prepare();

                VoicePlayer.start();
                nowVoice = filename;
                pauseVoice = false;

                // On completion the player is released and the fields cleared, so the same clip
                // can be played again and StopVoice later finds nothing to stop.
                VoicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    @Override
                    public void onCompletion(MediaPlayer mp){
                        AppConst.showLog( "再生終了");
                        //鳴り終えたら解放し、同じファイルをまた鳴らせるようにする
                        mp.release();
                        VoicePlayer = null;
                        nowVoice = "";
                    }
                });

            } catch (FileNotFoundException e) {
                // Same recovery as BGM: the download task runs and a successful download with the
                // file present replays the clip with the same arguments.
                e.printStackTrace();
                VoicePlayer = null;
                //サウンドファイルをダウンロード
                //ダウンロードがうまく行けば再生し直す
                HTTPFileDownload download = new HTTPFileDownload(this);
                download.setOnCallBack(new HTTPFileDownload.CallBackTask(){
                    @Override
                    public void CallBack(Boolean result){
                        super.CallBack(result);
                        AppConst.showLog("HTTPFileDownload : 非同期処理が終了しました。");
                        if(result==true){
                            AppConst.showLog("サウンド読み込み成功");
                            File file = getFileStreamPath(filename);

                            if(file.exists()==true) {
                                // StorageにFileがあった時の処理
                                VoiceControll(action,filename);
                            }
                        }else{
                            AppConst.showLog("サウンド読み込み失敗");
                        }
                    }
                },extraHeaders);
                download.execute(AppConst.getCurrentHost());


            } catch (IOException e) {
                AppConst.showError( "Voice再生エラー");
                e.printStackTrace();
            }

        }else if( action.equals("stop") ){
            // Any action other than play or stop is ignored.
            StopVoice();

        }
    }

    /**
     * Mirrors SetBGMVolume: persist VOICE_VOLUME, apply to the live player, then notify the page.
     */
    public void SetVoiceVolume(float value){
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat("VOICE_VOLUME",value);
        editor.apply();

        if(VoicePlayer != null ) {
            VoicePlayer.setVolume(value,value);
        }
        SendVoiceVolume();
    }


    public void SendVoiceVolume(){
        float value = pref.getFloat("VOICE_VOLUME",0.5F);
        // Pushes the stored value to the page's seFnc handler, e.g. 0.5 gives
        // javascript:seFnc.volume(0.5).
        String jsonurl = "javascript:seFnc.volume("+value+")";
        mainWebView.loadUrl(jsonurl,null);
    }

    private void StopVoice(){
        // Releases a playing or paused voice; one that already finished has been released by its
        // completion listener and is null by then.
        if( VoicePlayer!=null && (VoicePlayer.isPlaying() || pauseVoice) ){
            VoicePlayer.stop();
            VoicePlayer.reset();
            VoicePlayer.release();
            VoicePlayer = null;

            nowVoice="";
            pauseVoice = false;
        }
    }

    //バックグラウンドへの遷移時などにsound全体を断ち切るるやつ
    private void PauseSound(){

        //音楽中断
        if( BGMPlayer!=null && BGMPlayer.isPlaying() ){
            // Only players that were actually playing get paused and flagged, so ResumeSound never
            // restarts a stopped or finished track.
            BGMPlayer.pause();
            pauseBGM = true;
        }

        if( VoicePlayer!=null && VoicePlayer.isPlaying() ){
            VoicePlayer.pause();
            pauseVoice = true;
        }

    }

    //再開まで
    private void ResumeSound(){

        //音楽再開
        if( BGMPlayer!=null && pauseBGM==true) {
            // Restarts from the paused position and clears the flag so a second resume does
            // nothing.
            BGMPlayer.start();
            pauseBGM = false;
        }

        if( VoicePlayer!=null && pauseVoice==true) {
            VoicePlayer.start();
            pauseVoice = false;
        }

    }

    //Billing課金================================================================================================================
    private BillingClient billingClient;

    /**
     * Creates the client once, with this activity as purchase listener; pending purchases must be
     * enabled for this billing library to build.
     */
    void initBillingclient(){
        if(billingClient == null)
            billingClient = BillingClient.newBuilder(this)
                    .setListener(this).enablePendingPurchases().build();
        // Once setup succeeds, owned in-app purchases are queried and each goes through
        // handlePurchase; a disconnect is ignored, so nothing reconnects.
        if(!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // User's purchases query was successful and updated
                        Purchase.PurchasesResult prec =
                                billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        if(prec!=null) {
                            for (Purchase p : prec.getPurchasesList()) {
                                //行進中のお仕事完了
                                handlePurchase(p);
                            }
                        }
                    }
                }
                @Override
                public void onBillingServiceDisconnected() { }
            }); }
    }

    /**
     * The ids are stored before the asynchronous SKU query because SavePayment reads PAYMENT_ID
     * only once the purchase completes.
     */
    public void StartPayment(String _product_id,String _payment_id){
        AppConst.showLog("購入処理スタート product_id: "+_product_id+" ,  payment_id: "+_payment_id);
        PRODUCT_ID = _product_id;
        PAYMENT_ID = _payment_id;
        //ここにリクエスト飛ばす
        requestBilling();
    }

    /**
     * Queries details for the single stored product id and launches the purchase flow with the
     * first entry returned.
     */
    protected void requestBilling() {

        List<String> pid = new ArrayList<>();
        pid.add(PRODUCT_ID);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(pid).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     @Nullable List<SkuDetails> skuDetailsList)
                    {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {
                            AppConst.showLog("SkuDetailsが取得できた");
                            BillingFlowParams fparams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            // Launched on the static activity reference; the outcome arrives later
                            // in onPurchasesUpdated.
                            billingClient.launchBillingFlow(activity, fparams);
                        } else {
                            AppConst.showLog("SkuDetailsが取得失敗 :"+billingResult.getDebugMessage());
                        }
                    }
                });
    }

    //購入後のリスナーコールバック
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {
        // Results other than OK, such as user cancel, are dropped; for each purchase the backup is
        // written before handlePurchase reads it.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                //購買データ保存
                SavePayment(purchase);
                handlePurchase(purchase);
            }
        }
    }

    void handlePurchase(Purchase purchase) {
        // Only PURCHASED proceeds to the server; a pending purchase waits until it comes back as
        // purchased.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            PaymentServerCheck(purchase);
    }

    //消費型アイテム商品の登録
    public void consumePurchase(String _purchaseToken){

        // Consuming the token lets the same product be bought again; the consume result is
        // received but not acted on.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(_purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String _purchaseToken) {
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    //購入データのバックアップ保存
    private Map<String,String> SavePayment(Purchase purchase){
        //サーバーコールの際の端末停止への対応
        //SharedPreferencesに保存　商品登録に成功したら削除する

        Map<String, String> sdata = new HashMap<>();
        // Stored as JSON, e.g. {"paymentId":"p1","productId":"gem100"}, in one preference slot, so
        // a newer purchase overwrites an older backup.
        sdata.put("paymentId", PAYMENT_ID);
        sdata.put("productId", purchase.getSku());

        Gson gson = new Gson();
        String string_sdata = gson.toJson(sdata);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("PAYMENT_BACKUP", string_sdata);
        editor.apply();

        return sdata;
    }


    //サーバーに課金内容をコールして納品
    private void PaymentServerCheck(final Purchase purchase){

        Gson gson = new Gson();
        String string_data = pref.getString("PAYMENT_BACKUP",null);
        // A missing backup yields null here; a missing backup or a product mismatch stops the flow
        // before any POST, so the purchase stays unconsumed.
        final Map<String, String> savePurchaseData = gson.fromJson(string_data, Map.class);

        if( savePurchaseData == null || !purchase.getSku().equals(savePurchaseData.get("productId")) ){
            AppConst.showError( "PaymentServerCheckError: purchase.getSku() = " + purchase.getSku());
            if( savePurchaseData!=null) AppConst.showError("savePurchaseData.get(\"productId\") ="+savePurchaseData.get("productId"));
            return;
        }

       // Form body built by plain concatenation without URL encoding, e.g.
       // receipt=<token>&paymentId=p1&status=2.
       final String param = "receipt="+purchase.getPurchaseToken()+"&paymentId="+savePurchaseData.get("paymentId")+"&status=2";
       final String posturl = AppConst.getCurrentHost()+"game/shop/callback";

        // The POST runs on its own thread because Android forbids network I/O on the main thread;
        // UI work is posted back through handler.
        Thread connectThread = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(posturl);
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");

                    AppConst.showLog("PaymentServerCheck: " +posturl);
                    AppConst.showLog( "Post params: "+param);

                    //共通設定のヘッダーの設定
                    Set<String> keys = extraHeaders.keySet();
                    for ( String key : keys) {
                        con.addRequestProperty( key, extraHeaders.get(key));
                    }

                    //Cookieの送信
                    con.addRequestProperty("Cookie", GetSavedCookie() );

                    con.setRequestProperty("User-Agent", pref.getString("USER-AGENT",null));
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    con.connect();
                    //PrintStream にしておくと、交信エラーがあっても例外を返さない
                    PrintStream ps = new PrintStream(con.getOutputStream());
                    ps.print( param);
                    ps.close();

                    // Reading the header fields completes the request; any Set-Cookie or social id
                    // in the reply is stored as for page loads.
                    SaveHeaderData(con.getHeaderFields());

                    //ステータスコードの判定
                    String status_code = con.getHeaderField("Status");
                    // Success is judged by a response header named Status equal to "200", not the
                    // HTTP code; if the header is absent the equals call throws, the last catch
                    // logs it, and the backup stays.
                    if( status_code.equals("200")) {

                        //消費型の商品だった場合、再購入を可能な状態にする処理=====================================
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                || purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                            consumePurchase( purchase.getPurchaseToken());

                        //appsflyerコール
                        try {
                            List<String> pid = new ArrayList<>();
                            pid.add(purchase.getSku());
                            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                            params.setSkusList(pid).setType(BillingClient.SkuType.INAPP);
                            billingClient.querySkuDetailsAsync(params.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                                         @Nullable List<SkuDetails> skuDetailsList)
                                        {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                    && skuDetailsList != null) {


                                                SkuDetails reorderedDetails = skuDetailsList.get(0);
                                                // Price micros are converted to a decimal amount,
                                                // e.g. 120000000 micros gives 120.0, and sent with
                                                // the currency code as an AppsFlyer purchase event.
                                                double amount = reorderedDetails.getPriceAmountMicros() / 1000000.0;

                                                Map<String, Object> eventValue = new HashMap<>();
                                                eventValue.put(AFInAppEventParameterName.CONTENT_ID, reorderedDetails.getSku());
                                                eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, reorderedDetails.getTitle());
                                                eventValue.put(AFInAppEventParameterName.REVENUE, amount);    // 金額
                                                eventValue.put(AFInAppEventParameterName.CURRENCY, reorderedDetails.getPriceCurrencyCode()); // 通貨種類 JPYとか

                                                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),  // コンテキスト
                                                        AFInAppEventType.PURCHASE,                              // イベント名
                                                        eventValue);                                            // イベント詳細
                                            } else {
                                                AppConst.showLog("SkuDetailsが取得失敗 :"+billingResult.getDebugMessage());
                                            }
                                        }
                                    });
                        }catch(NullPointerException e){
                            e.printStackTrace();
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        // The backup is removed only after server success, so a failure or crash
                        // before this point leaves it for the next attempt.
                        handler.post( new Runnable() {
                            @Override
                            public void run(){

                                //バックアップデータの削除
                                Gson gson = new Gson();
                                Map<String, String> spurchase= gson.fromJson( pref.getString("PAYMENT_BACKUP",null), Map.class);
                                if( spurchase!=null){
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.remove("PAYMENT_BACKUP" );
                                    editor.apply();
                                }

                                //商品を購入後画面にかえる
                                String url = AppConst.getCurrentHost()+"game/shop/buyfinish";
                                // WebView calls must be made on the UI thread, which is why this
                                // load and the removal above run inside the posted runnable.
                                mainWebView.loadUrl(url, extraHeaders);


                            }
                        });

                    }else{
                        // A rejection keeps the backup and sends the page back to the game top.
                        AppConst.showError( "レシート認証エラー: "+status_code);
                        handler.post( new Runnable() {
                            @Override
                            public void run(){
                                //トップ画面に返す
                                BrowserTop();
                            }
                        });
                    }

                    con.disconnect();

                } catch (MalformedURLException e) {
                    AppConst.showError( "MalformedURLException　"+e.toString());
                } catch (ProtocolException e) {
                    AppConst.showError( "ProtocolException　"+e.toString());
                } catch (IOException e) {
                    AppConst.showError( "IOException　"+e.toString());
                } catch ( Exception e) {
                    AppConst.showError( "Exception　"+e.toString());
                }
            }
        });
        connectThread.start();

    }

    //タスクコール===========================================================================
    public String ReadHTMLData(InputStream _is) {

        // Returns "" when reading fails because the result is assigned only after the whole stream
        // has been read.
        String html_contents = "";

        try {

            BufferedReader br = new BufferedReader(new InputStreamReader(_is,"UTF-8"));

            StringBuilder builder = new StringBuilder();
            String line = br.readLine();
            // Each line gets the platform separator appended, so the text always ends with one,
            // even if the input had none.
            final String CRLF = System.getProperty("line.separator");
            while (line != null) {
                builder.append(line);
                builder.append(CRLF);
                line = br.readLine();
            }
            html_contents = builder.toString();

        } catch (IOException e) {
            AppConst.showError("IOException　"+e.toString());
        } catch ( Exception e) {
            AppConst.showError("Exception　"+e.toString());
        }

        return html_contents;
    }

    /**
     * Shows or hides the locale-specific loading animation; the view swallows touches so the page
     * underneath cannot be tapped while it is up.
     */
    public void LoadingView(boolean _isShow){
        boolean isRuning=false;

        if( loadingView == null ){

            loadingView = findViewById(R.id.loadingView);

            //下のビューへのタッチを通さない
            loadingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    return true;
                }
            });
        }

        // Visibility is reset to GONE first, so only the start branch below makes the view
        // visible; a show request while already running leaves it hidden.
        loadingView.setVisibility(View.GONE);

        //ロケール別のローディングアニメーション
        String lo= AppConst.getLocale().toLowerCase();
        Resources resources = this.getResources();
        // The drawable name is built from the lower-cased locale, e.g. "JA" gives
        // animation_loading_ja; it must exist and be an AnimationDrawable for the cast below.
        final int resourceId = resources.getIdentifier("animation_loading_"+lo, "drawable", this.getPackageName());
        loadingView.setImageResource(resourceId);

        AnimationDrawable animeDraw = (AnimationDrawable) loadingView.getDrawable();
        isRuning = animeDraw.isRunning();
        if( _isShow==true && isRuning==false ){
            animeDraw.start();
            loadingView.setVisibility(View.VISIBLE);

        }else if( _isShow==false && isRuning==true ){
            animeDraw.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

//広告NW-----------------------------------------------------------------------

    //AD呼び出し広告ボタンの表示
    public void ADCheckContents(String _adplace){

        //呼び出し広告選定
        String place = AppConst.getLocale()+"_"+_adplace;
        // Placement names are locale-prefixed, e.g. locale ja and slot ticket give ja_ticket, and
        // that prefixed form is compared with the ad constants.
        boolean isShow = false;

        // Shop uses Tapjoy content; a slot already loaded in AdMob is checked directly; any other
        // slot starts a load and the button may appear later from onRewardedVideoAdLoaded.
        if( place.equals(AppConst.AD_PLACE_SHOP) ){ //tapjoyの場合

            if(tjPlacementShop!=null && tjPlacementShop.isContentAvailable()==true && tjPlacementShop.isContentReady()==true ) {
                isShow = true;
            }

        }else if(place.equals(current_admMovie)  ) {
            if(admMovie.isLoaded()==true)  isShow = true;
        }else{
            loadRewardedVideoAd(place);
        }

        if(isShow==true){
            // The page function uses the unprefixed slot name, e.g. slot ticket calls
            // tapjoy.ticketShow().
            final String ifunc = "javascript:tapjoy."+_adplace+"Show();";
            AppConst.showLog("adButton show");

            // evaluateJavascript must run on the WebView's thread, so the call is posted to the
            // view.
            mainWebView.post(new Runnable(){
                @Override
                public void run() {
                    mainWebView.evaluateJavascript(ifunc, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            AppConst.showLog("return:" + s);
                        }
                    });
                }
            });

        }
    }

    //広告ボタンを非表示にして広告を表示する処理
    public void ADShowContents(String _adplace){

        // The parameter is replaced by its locale-prefixed form, so later comparisons use names
        // like ja_ticket.
        _adplace = AppConst.getLocale()+"_"+_adplace;

        // Every placement except the Tapjoy shop hides the page's ad button before showing the ad.
        if(!_adplace.equals(AppConst.AD_PLACE_SHOP)){

            mainWebView.post(new Runnable(){
                @Override
                public void run() {
                    mainWebView.evaluateJavascript("javascript:tapjoy.hide();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            AppConst.showLog("return:"+s);
                        }
                    });
                }
            });
            AppConst.showLog("adButton hide");
        }

        //広告表示
        if(_adplace.equals(AppConst.AD_PLACE_SHOP)){
            //tapjoy
            if(tjPlacementShop!=null && tjPlacementShop.isContentAvailable()==true && tjPlacementShop.isContentReady()==true )
                tjPlacementShop.showContent();

        }else if(_adplace.equals(current_admMovie)){
            //admob
            if(admMovie.isLoaded()==true) admMovie.show();
        }

    }

// Tapjoy イメージオファーウォール表示-----------------------------------------------------------------

    void connectToTapjoy(){

        // No connect flags are set; the anonymous listener forwards to this activity's own
        // onConnectSuccess and onConnectFailure.
        Hashtable<String, Object> tjConnectFlags = new Hashtable<String, Object>();

        Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");

        Tapjoy.connect(getApplicationContext(),
                "YOUR_TAPJOY_SDK_KEY", tjConnectFlags,
                new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        MainActivity.this.onConnectSuccess(); }
                    @Override
                    public void onConnectFailure() {
                        MainActivity.this.onConnectFailure();}
                });
    }

    /**
     * Registers this activity with Tapjoy; the user id and placement are set only when a social id
     * is known, otherwise InitTapjoy must be called later.
     */
    public void onConnectSuccess() {
        AppConst.showLog("Tapjoy SDK connected");
        Tapjoy.setActivity(this);

        if( social_id!=null)
            InitTapjoy(social_id);

    }

    /**
     * Sets the Tapjoy user id first so the placement requested right after is tied to that user.
     */
    public void InitTapjoy(String _userid) {
        social_id = _userid;

        //ユーザー設定
        Tapjoy.setUserID(social_id);
        TapjoyGetPlacement();
    }

    public void onConnectFailure() {
        AppConst.showError("Tapjoy SDK connect fail");
    }

    /**
     * Does nothing until the SDK is connected; each call replaces tjPlacementShop with a new
     * placement and requests its content.
     */
    void TapjoyGetPlacement() {

        if (Tapjoy.isConnected()) {
            //現在接続済みか判定する  tapjoy

            AppConst.showLog("--- Get Placement --");
            tjPlacementShop = Tapjoy.getPlacement(AppConst.AD_PLACE_SHOP, this);
            tjPlacementShop.requestContent();

        }
    }

    /**
     * Empty placement callbacks only log; availability is checked later through isContentAvailable
     * and isContentReady.
     */
    public void onClick(TJPlacement placement) {
    }
    public void onRequestSuccess(TJPlacement placement) {
        AppConst.showLog("onRequestSuccess for placement " + placement.getName());
    }
    public void onRequestFailure(TJPlacement placement, TJError error) {
        AppConst.showError("onRequestFailure for placement " + placement.getName() + " -- error: " + error.message);
    }
    public void onContentReady(TJPlacement placement) {
        AppConst.showLog("onContentReady for placement " + placement.getName());
    }
    public void onContentShow(TJPlacement placement) {
        AppConst.showLog("onContentShow for placement " + placement.getName());
    }
    public void onContentDismiss(TJPlacement placement) {
        AppConst.showLog("onContentDismiss for placement " + placement.getName());

        // This reinitializes the content for the current placement so it's ready to be displayed should the user wish to view content again.
        placement.requestContent();
    }
    /**
     * CLEAR_TOP with SINGLE_TOP brings back the existing instance through onNewIntent instead of a
     * new one, then the Tapjoy request is marked completed.
     */
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        //スタートコンテキストでアプリを呼び戻す
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        request.completed();
    }
    /**
     * Handled the same way as a purchase request; item and quantity are not passed on here.
     */
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        request.completed();
    }

//admob 動画広告 --------------------------------------------------------------------


    private RewardedVideoAd admMovie;

    /**
     * Skips reloading a slot that is already loaded; otherwise records it and loads the unit for
     * the HP or TICKET slot, while any other name is recorded but loads nothing.
     */
    private void loadRewardedVideoAd(String _placeid) {

        //同じ広告を読み込み済みなら何もしない
        if( current_admMovie.equals(_placeid) && admMovie.isLoaded()==true){
            return;
        }

        current_admMovie = _placeid;
        AppConst.showLog( "startLoad RewardedVideoAd: "+current_admMovie);

        AdRequest adRequest = new AdRequest.Builder().build();

        //広告枠ごとのユニットIDで読み込む
        if( _placeid.equals(AppConst.AD_PLACE_HP) ) {
            admMovie.loadAd(AppConst.ADMOB_UNIT_ID_HP, adRequest);

        }else if( _placeid.equals(AppConst.AD_PLACE_TICKET) ) {
            admMovie.loadAd(AppConst.ADMOB_UNIT_ID_TICKET, adRequest);

        }
    }

    //最終的な特典の取得----------
    void AdmobGetRewards(String _currency) {

        // Built from the reward type and event id, e.g. type T and id 12 give
        // javascript:admob.getT(12).
        final String get_rewords= "javascript:admob.get"+_currency+"("+gameEventid+")";

        AppConst.showLog(get_rewords);
        AppConst.showLog(current_admMovie);
        AppConst.showLog(get_rewords);

        // Posted to the WebView because the reward callback may not run on its thread.
        mainWebView.post(new Runnable() {
            public void run() {
                mainWebView.evaluateJavascript(get_rewords, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        AppConst.showLog("return:" + s);
                    }
                });
            }
        });

    }

    //admobコールバック--------------------------------

    @Override
    public void onRewardedVideoAdLoaded() {
        AppConst.showLog("onRewardedVideoAdLoaded");

        // The locale prefix and underscore are cut off, e.g. ja_hp with locale ja gives
        // substring(3) = hp and calls tapjoy.hpShow().
        if(current_placement.equals(current_admMovie)){
            final String ifunc = "javascript:tapjoy."+current_admMovie.substring(AppConst.getLocale().length()+1)+"Show();";
            mainWebView.post(new Runnable(){
                @Override
                public void run() {
                    mainWebView.evaluateJavascript(ifunc, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            AppConst.showLog("return:"+s);
                        }
                    });
                }
            });
        }

    }

    @Override
    public void onRewardedVideoAdOpened() {
        AppConst.showLog("onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        AppConst.showLog("onRewardedVideoStarted");
        // Game sound is paused while the video plays and resumed in onRewarded or
        // onRewardedVideoAdClosed.
        PauseSound();

    }

    @Override
    public void onRewardedVideoCompleted() {
        AppConst.showLog("onRewarded! complete:");
    }

    @Override
    public void onRewarded(RewardItem _reward) {
        AppConst.showLog("onRewarded! currency: " + _reward.getType() + "  amount: " + _reward.getAmount());
        // The reward is forwarded to the page and the slot cleared so the next check loads a fresh
        // ad; ResumeSound is harmless if it runs again on close.
        AdmobGetRewards(_reward.getType());
        current_admMovie="";

        ResumeSound();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        AppConst.showLog("onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        AppConst.showLog("onRewardedVideoAdClosed");
        // Clearing the slot makes the next ADCheckContents start a new load instead of testing the
        // used ad.
        current_admMovie="";

        ResumeSound();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        AppConst.showLog("onRewardedVideoAdFailedToLoad: " + errorCode);
        // The slot is cleared so the next check retries the load.
        current_admMovie="";
    }


//デバッグ処理　いったん封印―――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――

    private void Debug_BrowserBack() {
        // goBackOrForward(-1) steps one entry back, guarded so nothing happens at the start of
        // history.
        if (mainWebView.canGoBack()) {
            mainWebView.goBackOrForward(-1);
        }
    }

    private void Debug_BrowserPrev() {
        // Steps one entry forward only when the history has one.
        if (mainWebView.canGoForward()) {
            mainWebView.goBackOrForward(1);
        }
    }

    private void Debug_BrowserReload() {
        // Reloads the current page.
        mainWebView.reload();
    }

}
