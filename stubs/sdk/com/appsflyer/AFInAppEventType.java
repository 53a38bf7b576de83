// スタンドイン: AppsFlyer SDK の代役（本物は計測サーバーに送る）。呼ばれるメンバーのみ。受けたイベントをログに残す。
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
