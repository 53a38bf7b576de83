// スタンドイン: Tapjoy SDK の代役（本物はTapjoyのサーバーからオファーを取る）。呼ばれるメンバーのみ。
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();
    void onConnectFailure();
}
