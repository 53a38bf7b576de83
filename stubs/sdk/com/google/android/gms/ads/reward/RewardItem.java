// スタンドイン: AdMob SDK の代役（本物は広告サーバーから動画を取る）。呼ばれるメンバーのみ。
package com.google.android.gms.ads.reward;

/**
 * A plain class holding fixed values here; in the SDK, RewardItem is an interface.
 */
public class RewardItem {
    private final String type;
    private final int amount;

    RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
