// スタンドイン: AdMob SDK の代役（本物は広告サーバーから動画を取る）。呼ばれるメンバーのみ。
// ユニットに在庫があるのは stubs/data/ads.tsv の "admob ユニットID 特典タイプ 数量" の行にあるときだけ。
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class RewardedVideoAd {
    public static final String TAG = "AdMobStub";
    static final int ERROR_CODE_NO_FILL = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private RewardItem loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and fill comes only from the resource table, where the last matching
     * row wins; a unit with no row fails on the next main-loop turn.
     */
    public void loadAd(String unitId, AdRequest request) {
        loaded = null;
        RewardItem found = null;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                RewardedVideoAd.class.getResourceAsStream("/ads.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = br.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (f.length == 4 && f[0].equals("admob") && f[1].equals(unitId)) {
                    found = new RewardItem(f[2], Integer.parseInt(f[3]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final RewardItem reward = found;
        Log.d(TAG, "loadAd " + unitId + (reward != null ? ": fill" : ": no fill"));
        main.post(() -> {
            if (reward != null) {
                loaded = reward;
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded != null;
    }

    // 動画を最後まで見た流れ: 開く、開始、（再生の後に）完了、特典、閉じる
    public void show() {
        final RewardItem reward = loaded;
        loaded = null;
        if (reward == null) return;
        Log.d(TAG, "show video");
        main.post(() -> {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
        });
        main.post(() -> {
            listener.onRewardedVideoCompleted();
            listener.onRewarded(reward);
            listener.onRewardedVideoAdClosed();
        });
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        loaded = null;
    }
}
