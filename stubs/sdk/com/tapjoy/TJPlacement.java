// スタンドイン: Tapjoy SDK の代役（本物はTapjoyのサーバーからオファーを取る）。呼ばれるメンバーのみ。
// コンテンツがあるのは stubs/data/ads.tsv の "tapjoy プレースメント 購入商品 特典アイテム 数" の行にあるときだけ。
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String[] content;
    private boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the resource table, not a server; onRequestSuccess fires even with no matching row,
     * and onRequestFailure never does.
     */
    public void requestContent() {
        content = null;
        ready = false;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                TJPlacement.class.getResourceAsStream("/ads.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = br.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (f.length == 5 && f[0].equals("tapjoy") && f[1].equals(name)) content = f;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Log.d(Tapjoy.TAG, "requestContent " + name + (content != null ? ": content" : ": no content"));
        main.post(() -> {
            listener.onRequestSuccess(this);
            if (content != null) {
                ready = true;
                listener.onContentReady(this);
            }
        });
    }

    public boolean isContentAvailable() {
        return content != null;
    }

    public boolean isContentReady() {
        return ready;
    }

    // 表示: 表示、（購入・特典リクエスト）、閉じる
    public void showContent() {
        final String[] shown = content;
        if (shown == null || !ready) return;
        content = null;
        ready = false;
        main.post(() -> {
            listener.onContentShow(this);
            if (!shown[2].equals("-")) {
                listener.onPurchaseRequest(this, new TJActionRequest("purchase " + shown[2]), shown[2]);
            }
            if (!shown[4].equals("-")) {
                listener.onRewardRequest(this, new TJActionRequest("reward " + shown[3] + " x" + shown[4]),
                        shown[3], Integer.parseInt(shown[4]));
            }
            listener.onContentDismiss(this);
        });
    }
}
