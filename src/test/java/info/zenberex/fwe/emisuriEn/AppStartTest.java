/*
 * Robolectric tests of first launch, region choice, relaunch with saved settings, launch events
 * and lifecycle, run through AppHost against its shared game server. top builds the expected top
 * page URL from host_en. logCount counts log lines under a tag whose message contains a given
 * text. The other test classes reuse both helpers.
 */
package info.zenberex.fwe.emisuriEn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

//起動、リージョン選択、再起動、ゲームページ、起動回数、ライフサイクル
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static final String REGION_PAGE = "file:///android_asset/html/select_region.html";

    AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    static String top(MainActivity a) {
        return a.getString(R.string.host_en) + "game/top/index";
    }

    static long logCount(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void firstStartSetsUpWebViewAndShowsRegionPage() {
        MainActivity a = host.launch();
        // With no saved region, the first page is the bundled region page. The loading view is
        // hidden once the app settles.
        assertEquals(REGION_PAGE, host.web().getLastLoadedUrl());
        assertTrue(a.mainWebView.getSettings().getJavaScriptEnabled());
        assertTrue(a.mainWebView.getSettings().getDomStorageEnabled());
        assertTrue(host.web().getJavascriptInterface("android") instanceof JavaScriptInterface);
        assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());
        // A user agent is saved in the preferences on first launch.
        assertNotNull(host.pref().getString("USER-AGENT", null));
    }

    @Test
    public void choosingRegionStartsGameAndClientFetchesTopPage() throws Exception {
        MainActivity a = host.launch();
        host.call("SelectRegion", "en");

        // Choosing a region downloads the missing voice_hello.wav and loads the top page. The
        // app's client fetches that page while the loading view is shown.
        assertTrue(AppConst.isSelectedHost());
        assertTrue(a.getFileStreamPath("voice_hello.wav").exists());
        assertEquals(top(a), host.web().getLastLoadedUrl());
        Map<String, String> headers = host.web().getLastAdditionalHttpHeaders();
        assertEquals("gl", headers.get("X-NOVEL-APPLICATION"));
        assertEquals("1", headers.get("X-APPLICATION-VERSION"));
        assertTrue(host.events.contains("fetch: " + top(a) + " by app (loading shown)"));
        assertEquals(View.GONE, a.findViewById(R.id.loadingView).getVisibility());

        // The server hands out a social id starting with "player" and a session cookie, and the
        // app keeps both.
        String id = host.pref().getString("X-Open-Social-Id", null);
        assertTrue(id.startsWith("player"));
        String session = a.webViewClient.cookies.get("session");
        assertNotNull(session);

        //保存したCookieで同じセッションのまま次のページを取る
        a.BrowserTop();
        host.settle();
        assertEquals(session, a.webViewClient.cookies.get("session"));
    }

    @Test
    public void laterStartGoesStraightToTopPageWithSavedSocialId() throws Exception {
        host.launch();
        host.call("SelectRegion", "en");
        String id = host.activity.social_id;
        // Tears the activity down fully and launches a new one. With the region saved, the new
        // activity goes straight to the top page and sends the saved id as X-Open-Social-Id.
        host.controller.pause().stop().destroy();

        MainActivity a = host.launch();
        assertEquals(top(a), host.web().getLastLoadedUrl());
        assertEquals(id, host.web().getLastAdditionalHttpHeaders().get("X-Open-Social-Id"));
        assertFalse(host.events.stream().anyMatch(e -> e.contains(REGION_PAGE)));
    }

    @Test
    public void eachStartSendsLaunchEvent() {
        host.launch();
        // Two launches plus a stop and restart in between count three launch events.
        host.controller.pause().stop().restart().resume();
        host.launch();
        assertEquals(3, logCount("FirebaseStub", "logEvent app_launch"));
    }

    @Test
    public void lifecycleWorksOnRegionPageAndInGame() throws Exception {
        host.launch();
        // Lifecycle steps run without failing on the region page. In game, destroy releases the
        // BGM player.
        host.controller.pause().resume().pause().stop().destroy();

        host.launch();
        host.call("SelectRegion", "en");
        host.call("BGMControll", "play", "bgm_title.wav");
        host.controller.pause().resume().pause().stop().destroy();
        assertNull(host.activity.BGMPlayer);
    }

    @Test
    public void pagesTheClientCannotFetchAreLeftToWebView() throws Exception {
        MainActivity a = host.launch();
        FweWebViewClient client = a.webViewClient;
        // With the server stopped, the sound download fails and the region page stays loaded. The
        // client returns null for the host page and for an unrelated URL. The unrelated URL is
        // never tried, so no fetch error is logged for it.
        AppHost.stopServer();

        host.call("SelectRegion", "en");
        assertEquals(1, logCount("emisuri", "サウンド読み込み失敗"));
        assertEquals(REGION_PAGE, host.web().getLastLoadedUrl());
        assertNull(client.shouldInterceptRequest(a.mainWebView, AppHost.request(top(a))));
        assertNull(client.shouldInterceptRequest(a.mainWebView, AppHost.request("http://example.org/game/top/index")));
        assertEquals(0, logCount("emisuri", "ページ取得エラー http://example.org"));
    }
}
