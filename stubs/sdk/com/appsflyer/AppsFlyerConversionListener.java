// スタンドイン: AppsFlyer SDK の代役（本物は計測サーバーに送る）。呼ばれるメンバーのみ。受けたイベントをログに残す。
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);
    void onInstallConversionFailure(String errorMessage);
    void onAppOpenAttribution(Map<String, String> conversionData);
    void onAttributionFailure(String errorMessage);
}
