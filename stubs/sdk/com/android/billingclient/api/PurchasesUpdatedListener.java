// スタンドイン: Play Billing ライブラリの代役（本物はPlayストアと通信する）。呼ばれるメンバーのみ。
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
