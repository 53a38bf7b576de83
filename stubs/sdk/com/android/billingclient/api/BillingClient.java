// スタンドイン: Play Billing ライブラリの代役（本物はPlayストアと通信する）。呼ばれるメンバーのみ。
// 購入フローは未払いで終わる。テスト自身の呼び出し（testPayNextFlow / testOwn）だけが支払い・所有を作る。
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    static final String TAG = "BillingStub";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // ストアのアカウント側の状態（所有中の購入 "sku:token"、次のフローの支払い）をアプリの外の設定に保つ
    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences("billing_stub_store", Context.MODE_PRIVATE);
    }

    // テスト専用: 次の購入フローを支払い済みにする
    public static void testPayNextFlow(Context context) {
        store(context).edit().putBoolean("next_flow_paid", true).commit();
    }

    // テスト専用: 商品を所有中（未完了の購入）にする
    public static String testOwn(Context context, String sku) {
        String token = UUID.randomUUID().toString();
        Set<String> owned = new HashSet<>(store(context).getStringSet("owned", new HashSet<>()));
        owned.add(sku + ":" + token);
        store(context).edit().putStringSet("owned", owned).commit();
        return token;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, whereas the library records that pending purchases are supported.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks here, while the library's build() rejects a missing listener or
         * pending purchases that were never enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports OK one main-loop turn later, without reaching any store;
     * onBillingServiceDisconnected is never called here, unlike the library, which can lose its
     * Play connection.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    /**
     * skuType is ignored, and every stored entry comes back as PURCHASED.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (String p : store(context).getStringSet("owned", new HashSet<>())) {
            String[] s = p.split(":", 2);
            list.add(new Purchase(s[0], s[1], Purchase.PurchaseState.PURCHASED));
        }
        return new Purchase.PurchasesResult(list);
    }

    // 商品一覧（stubs/data/billing_products.tsv: ID、タイトル、価格マイクロ、通貨）から探す
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("/billing_products.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = br.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (!line.startsWith("#") && f.length == 4 && params.skus.contains(f[0])) {
                    found.add(new SkuDetails(f[0], f[1], Long.parseLong(f[2]), f[3]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> {
            if (found.isEmpty()) {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE,
                        "no product " + params.skus), null);
            } else {
                detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * The activity is unused and no purchase screen appears; the one-shot paid flag decides the
     * outcome, an unpaid flow ends as USER_CANCELED, and the returned result is OK either way.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        boolean paid = store(context).getBoolean("next_flow_paid", false);
        store(context).edit().remove("next_flow_paid").commit();
        Log.d(TAG, "billing flow start: " + sku);
        main.post(() -> {
            if (paid) {
                String token = testOwn(context, sku);
                Log.d(TAG, "billing flow end: paid " + sku);
                List<Purchase> list = new ArrayList<>();
                list.add(new Purchase(sku, token, Purchase.PurchaseState.PURCHASED));
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list);
            } else {
                Log.d(TAG, "billing flow end: unpaid " + sku);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Only removes the token from the stored set; a token that matches nothing gives
     * ITEM_NOT_OWNED.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Set<String> owned = new HashSet<>(store(context).getStringSet("owned", new HashSet<>()));
        boolean removed = owned.removeIf(p -> p.endsWith(":" + params.purchaseToken));
        store(context).edit().putStringSet("owned", owned).commit();
        Log.d(TAG, "consume " + params.purchaseToken + (removed ? ": consumed" : ": not owned"));
        main.post(() -> consumeListener.onConsumeResponse(new BillingResult(
                removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""), params.purchaseToken));
    }
}
