/*
 * Robolectric tests of the ad bridge calls. Each test starts from a launched game with region "en"
 * selected. The tests drive the page bridge through AppHost.call. They then check the order of the
 * recorded page scripts and sound changes, or count log lines with AppStartTest.logCount.
 */
package info.zenberex.fwe.emisuriEn;

import static info.zenberex.fwe.emisuriEn.AppStartTest.logCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

//広告ボタン、広告の視聴と特典、Tapjoyのユーザー
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    AppHost host;
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        a = host.startGame();
    }

    @Test
    public void hpPlaceLoadsVideoAndShowsButton() throws Exception {
        host.call("ADCheckContents", "hp");
        // Checking the hp place ends with the page being told to show its ad button.
        assertTrue(host.events.contains("eval: javascript:tapjoy.hpShow();"));
    }

    @Test
    public void watchingVideoHidesButtonPausesSoundAndGivesReward() throws Exception {
        host.call("BGMControll", "play", "bgm_title.wav");
        host.call("ADCheckContents", "hp");
        host.call("ADShowContents", "hp", "77");
        // The order of events is what this test checks: the button is hidden, then the BGM is
        // paused, then the reward for event id 77 is requested.
        int paused = host.events.indexOf("sound: bgm=bgm_title.wav not playing voice=-");
        assertTrue(host.events.indexOf("eval: javascript:tapjoy.hide();") < paused);
        assertTrue(paused < host.events.indexOf("eval: javascript:admob.getHP(77)"));
        // After the reward step the music plays again.
        assertTrue(a.BGMPlayer.isPlaying());
    }

    @Test
    public void placeWithNoFillShowsNoButton() throws Exception {
        host.call("ADCheckContents", "ticket");
        // The ticket place gets no ad here, so the load failure is logged once and no script at
        // all is sent to the page.
        assertEquals(1, logCount("emisuri", "onRewardedVideoAdFailedToLoad"));
        assertFalse(host.events.stream().anyMatch(e -> e.startsWith("eval:")));
    }

    @Test
    public void tapjoyUserGetsShopContentWhoseRequestsBringAppToFront() throws Exception {
        //Tapjoyのユーザーが決まる前のショップ広告はボタンを出さない
        host.call("ADCheckContents", "shop");
        host.call("ADShowContents", "shop", "1");
        assertFalse(host.events.contains("eval: javascript:tapjoy.shopShow();"));

        host.call("InitTapjoy", "player42");
        // Once a user id is set, content for en_shop becomes ready, and the next check of that
        // place shows the button.
        assertEquals(1, logCount("TapjoyStub", "user player42"));
        assertEquals(1, logCount("emisuri", "onContentReady for placement en_shop"));

        host.call("ADCheckContents", "shop");
        assertTrue(host.events.contains("eval: javascript:tapjoy.shopShow();"));

        host.call("ADShowContents", "shop", "1");
        assertEquals(1, logCount("emisuri", "onContentShow for placement en_shop"));
        // Showing the content records two starts of MainActivity, and the Tapjoy stub logs two
        // completed action requests.
        assertEquals(2, host.events.stream().filter(e -> e.startsWith("startActivity:")
                && e.contains("MainActivity")).count());
        assertEquals(2, logCount("TapjoyStub", "action request completed"));
    }
}
