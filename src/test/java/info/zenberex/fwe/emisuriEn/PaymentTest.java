/*
 * Robolectric tests of in-app purchases through the billing stub, each starting from a running
 * game. A paid purchase sends its payment id to the game server, is consumed, reports revenue to
 * the tracking stub, clears PAYMENT_BACKUP and loads the shop finish page. The other tests cover a
 * receipt the server rejects, a flow that ends unpaid, and an owned item retried at the next
 * launch from the saved backup.
 */
package info.zenberex.fwe.emisuriEn;

import static info.zenberex.fwe.emisuriEn.AppStartTest.logCount;
import static info.zenberex.fwe.emisuriEn.AppStartTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

//購入、サーバーでのレシート確認、消費、計測、未完了の購入
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    AppHost host;
    MainActivity a;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        a = host.startGame();
    }

    @Test
    public void paidPurchaseIsCheckedConsumedCountedAndFinished() throws Exception {
        // testPayNextFlow makes the next billing flow end as paid. Without it the flow ends
        // unpaid, as in unpaidFlowSendsNothingToServer.
        BillingClient.testPayNextFlow(a);
        host.call("StartPayment", "gem_100", "pay-paid");

        assertTrue(AppHost.server.payments.containsValue("pay-paid"));
        assertEquals(1, logCount("BillingStub", ": consumed"));
        assertEquals(1, logCount("AppsFlyerStub", "trackEvent af_purchase"));
        assertEquals(1, logCount("AppsFlyerStub", "af_revenue=0.99"));
        assertNull(host.pref().getString("PAYMENT_BACKUP", null));
        assertEquals(a.getString(R.string.host_en) + "game/shop/buyfinish", host.web().getLastLoadedUrl());
    }

    @Test
    public void receiptTheServerRefusesEndsOnTopPageNotConsumed() throws Exception {
        BillingClient.testPayNextFlow(a);
        // An empty payment id makes the server answer 400. The purchase then stays unconsumed and
        // the app returns to the top page.
        host.call("StartPayment", "gem_100", "");

        assertEquals(1, logCount("emisuri", "レシート認証エラー: 400"));
        assertEquals(top(a), host.web().getLastLoadedUrl());
        assertEquals(0, logCount("BillingStub", "consume"));
    }

    @Test
    public void unpaidFlowSendsNothingToServer() throws Exception {
        host.call("StartPayment", "gem_100", "pay-unpaid");
        assertEquals(1, logCount("BillingStub", "billing flow end: unpaid gem_100"));
        assertFalse(AppHost.server.payments.containsValue("pay-unpaid"));
        assertEquals(0, logCount("emisuri", "PaymentServerCheck"));
    }

    @Test
    public void itemStillOwnedWithItsBackupIsSentAgainAtNextStart() throws Exception {
        // A saved backup whose productId matches the owned item is sent again at launch and then
        // cleared.
        host.pref().edit().putString("PAYMENT_BACKUP", "{\"paymentId\":\"pay-owned\",\"productId\":\"gem_100\"}").commit();
        BillingClient.testOwn(a, "gem_100");
        host.launch();

        assertTrue(AppHost.server.payments.containsValue("pay-owned"));
        assertEquals(1, logCount("BillingStub", ": consumed"));
        assertNull(host.pref().getString("PAYMENT_BACKUP", null));
    }

    @Test
    public void itemStillOwnedOfAnotherProductThanBackupIsNotSent() throws Exception {
        // The backup names gem_550 while gem_100 is owned. The mismatch is logged and the backup's
        // payment id is not sent.
        host.pref().edit().putString("PAYMENT_BACKUP", "{\"paymentId\":\"pay-other\",\"productId\":\"gem_550\"}").commit();
        BillingClient.testOwn(a, "gem_100");
        host.launch();

        assertEquals(1, logCount("emisuri", "PaymentServerCheckError: purchase.getSku() = gem_100"));
        assertFalse(AppHost.server.payments.containsValue("pay-other"));
    }
}
