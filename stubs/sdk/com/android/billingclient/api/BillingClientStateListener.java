// スタンドイン: Play Billing ライブラリの代役（本物はPlayストアと通信する）。呼ばれるメンバーのみ。
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
