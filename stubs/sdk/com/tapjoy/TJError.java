// スタンドイン: Tapjoy SDK の代役（本物はTapjoyのサーバーからオファーを取る）。呼ばれるメンバーのみ。
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
