// スタンドイン: AdMob SDK の代役（本物は広告サーバーから動画を取る）。呼ばれるメンバーのみ。
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.d(RewardedVideoAd.TAG, "initialize " + appId);
    }

    /**
     * A new instance each call; the library returns a singleton.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
