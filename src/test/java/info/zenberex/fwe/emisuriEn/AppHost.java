/*
 * Test harness that plays the device and the WebView engine for MainActivity under Robolectric. It
 * starts one GameServer on the host_en address and keeps it across AppHost instances until
 * stopServer is called. launch builds and sets up the activity. settle then runs the main looper
 * and waits for background threads, while record turns each new WebView load, evaluated script,
 * started activity and sound change into a line in events. When a new http URL is loaded, fetch
 * does what the WebView engine would do, through the app's own FweWebViewClient. call finds a
 * bridge method by name and argument count and invokes it as page script would.
 */
package info.zenberex.fwe.emisuriEn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;

//ホスト（端末とWebViewエンジン）の役: アプリを起動し、ブリッジを呼び、バックグラウンド処理を待ち、
//読み込まれたゲームホストのページをアプリ自身のクライアントに取得させる
public class AppHost {

    static GameServer server;

    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    //WebViewに読み込み・実行を頼まれたもの（"load: URL ヘッダー" / "eval: スクリプト"）、サウンドの変化など
    public final List<String> events = new ArrayList<>();
    private String lastUrl;
    private String lastJs;
    private String lastSound;

    public AppHost() throws Exception {
        // Gives every MediaPlayer data source a duration of 1000 ms, so players can prepare and a
        // voice finishes after one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The server is static and is started only when none is running. After stopServer, the
        // next AppHost constructor starts a new one.
        if (server == null) server = new GameServer(RuntimeEnvironment.getApplication().getString(R.string.host_en));
    }

    public static void stopServer() {
        server.stop();
        server = null;
    }

    //起動（2回目以降は保存された設定での再起動）
    public MainActivity launch() {
        // Resets events and the last-seen values, so a relaunch records its loads from the start,
        // even when it loads the same URL as before.
        events.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        lastUrl = null;
        lastJs = null;
        lastSound = null;
        settle();
        return activity;
    }

    //起動してリージョンを選び、ゲームを始める
    public MainActivity startGame() throws Exception {
        launch();
        call("SelectRegion", "en");
        return activity;
    }

    public SharedPreferences pref() {
        return activity.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
    }

    //ページのブリッジ（android）の呼び出し
    public void call(String name, String... args) throws Exception {
        Object bridge = web().getJavascriptInterface("android");
        for (Method m : bridge.getClass().getMethods()) {
            // Matches on name and parameter count only, so the first method with that name and
            // arity is the one called.
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // Parses string arguments to float where the bridge method takes a float, for
                // example "0.8" for SetBGMVolume. All other arguments are passed as strings.
                values[i] = m.getParameterTypes()[i] == float.class ? Float.parseFloat(args[i]) : args[i];
            }
            m.invoke(bridge, values);
            // Settling after the call lets the posted Runnable, and any background work it starts,
            // finish before the caller checks state.
            settle();
            return;
        }
        throw new NoSuchMethodException(name + "/" + args.length);
    }

    ShadowWebView web() {
        return shadowOf(activity.mainWebView);
    }

    //バックグラウンド処理とメインルーパーが落ち着くまで進める
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Gives up after 15 seconds, so a task that never ends cannot hang a test.
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        // Stops only after three quiet rounds in a row, at least 30 ms with an idle looper and no
        // busy worker, because a thread that is finishing may still post to the looper.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            if (!looper.isIdle()) {
                looper.runOneTask();
                quiet = 0;
            } else if (busy()) {
                quiet = 0;
                pause(20);
            } else {
                quiet++;
                pause(10);
            }
            record();
        }
    }

    private static boolean busy() {
        // Counts AsyncTask pool threads and unnamed Thread-N threads as work in progress unless
        // they are waiting, sleeping or terminated.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String n = t.getName();
            Thread.State s = t.getState();
            if ((n.startsWith("AsyncTask #") || n.startsWith("Thread-"))
                    && s != Thread.State.WAITING && s != Thread.State.TIMED_WAITING && s != Thread.State.TERMINATED) {
                return true;
            }
        }
        return false;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    //新しく頼まれた読み込み・実行を記録（同じ文字列の再呼び出しも拾うため参照で比べる）
    private void record() {
        ShadowWebView w = web();
        String url = w.getLastLoadedUrl();
        if (url != null && url != lastUrl) {
            lastUrl = url;
            events.add("load: " + url + " " + w.getLastAdditionalHttpHeaders());
            // Passes only http URLs to the client. Asset pages and javascript: URLs are recorded
            // but not fetched.
            if (url.startsWith("http")) fetch(url);
        }
        // getNextStartedActivity removes the intent from the shadow's queue, so each start is
        // recorded once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) events.add("startActivity: " + started);
        String js = w.getLastEvaluatedJavascript();
        if (js != null && js != lastJs) {
            lastJs = js;
            events.add("eval: " + js);
        }
        String now = "sound: bgm=" + sound(activity.nowBGM, activity.BGMPlayer)
                + " voice=" + sound(activity.nowVoice, activity.VoicePlayer);
        // Adds a sound line only when the combined state string changes, for example "sound:
        // bgm=bgm_title.wav playing voice=-".
        if (!now.equals(lastSound)) events.add(lastSound = now);
    }

    private static String sound(String name, MediaPlayer player) {
        return player == null ? "-" : name + (player.isPlaying() ? " playing" : " not playing");
    }

    //WebViewエンジンの役: ページ開始、クライアントへのリクエスト、ページ終了
    private void fetch(String url) {
        WebView view = activity.mainWebView;
        FweWebViewClient client = activity.webViewClient;
        client.onPageStarted(view, url, null);
        // Reads the loading view's visibility between onPageStarted and the request, so the event
        // shows whether loading was visible during the fetch.
        boolean shown = activity.findViewById(R.id.loadingView).isShown();
        // A non-null response means the client fetched the page itself ("by app"). Null means the
        // page was left to the WebView.
        events.add("fetch: " + url + (client.shouldInterceptRequest(view, request(url)) != null ? " by app" : " by WebView")
                + (shown ? " (loading shown)" : ""));
        client.onPageFinished(view, url);
    }

    /**
     * Builds a main-frame GET request with no headers, which is enough for the client's checks.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }
}
