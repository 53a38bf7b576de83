// スタンドイン: AdMob SDK の代役（本物は広告サーバーから動画を取る）。呼ばれるメンバーのみ。
package com.google.android.gms.ads;

public class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
