// スタンドイン: AppsFlyer SDK の代役（本物は計測サーバーに送る）。呼ばれるメンバーのみ。受けたイベントをログに残す。
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String CONTENT_ID = "af_content_id";
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String REVENUE = "af_revenue";
    public static final String CURRENCY = "af_currency";
}
