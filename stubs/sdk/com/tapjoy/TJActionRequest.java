// スタンドイン: Tapjoy SDK の代役（本物はTapjoyのサーバーからオファーを取る）。呼ばれるメンバーのみ。
package com.tapjoy;

import android.util.Log;

public class TJActionRequest {
    private final String what;

    TJActionRequest(String what) {
        this.what = what;
    }

    /**
     * Only logs here.
     */
    public void completed() {
        Log.d(Tapjoy.TAG, "action request completed: " + what);
    }
}
