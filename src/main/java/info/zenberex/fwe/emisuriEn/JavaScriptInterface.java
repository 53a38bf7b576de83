/*
 * Exposes the methods that page script calls on the android object. Each method posts its work to
 * the WebView's thread and delegates to MainActivity. Posting keeps activity state, the sound
 * players and WebView calls on that one thread, and runs the calls in the order the page made
 * them.
 */
package info.zenberex.fwe.emisuriEn;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;

//ページから呼ばれるブリッジ（ページ上の android オブジェクト）
//ブリッジはメインスレッド以外から呼ばれるので、処理はWebViewのスレッドに渡す
public class JavaScriptInterface {

    private final MainActivity activity;
    private final WebView webView;

    public JavaScriptInterface(MainActivity _activity, WebView _webView, HashMap<String, String> _headers) {
        activity = _activity;
        webView = _webView;
    }

    //リージョン選択ページ
    @JavascriptInterface
    public void SelectRegion(final String _region) {
        AppConst.showLog("リージョン選択: " + _region);
        // Saves the region before GameStart, so anything GameStart reads through AppConst already
        // sees the new region.
        webView.post(() -> {
            AppConst.SetRegion(_region);
            activity.GameStart();
        });
    }

    //サウンド
    @JavascriptInterface
    public void BGMControll(final String _action, final String _filename) {
        webView.post(() -> activity.BGMControll(_action, _filename));
    }

    @JavascriptInterface
    public void VoiceControll(final String _action, final String _filename) {
        webView.post(() -> activity.VoiceControll(_action, _filename));
    }

    @JavascriptInterface
    public void SetBGMVolume(final float _value) {
        // The activity stores and applies the volume. The tests show 0.8 saved as BGM_VOLUME and
        // sent back to the page as bgmFnc.volume(0.8).
        webView.post(() -> activity.SetBGMVolume(_value));
    }

    @JavascriptInterface
    public void SetVoiceVolume(final float _value) {
        webView.post(() -> activity.SetVoiceVolume(_value));
    }

    @JavascriptInterface
    public void GetBGMVolume() {
        // Returns nothing to the script. The activity sends the volume back to the page on its
        // own.
        webView.post(activity::SendBGMVolume);
    }

    @JavascriptInterface
    public void GetVoiceVolume() {
        webView.post(activity::SendVoiceVolume);
    }

    //課金
    @JavascriptInterface
    public void StartPayment(final String _product_id, final String _payment_id) {
        webView.post(() -> activity.StartPayment(_product_id, _payment_id));
    }

    //広告
    @JavascriptInterface
    public void ADCheckContents(final String _adplace) {
        webView.post(() -> {
            // Builds the full place name from the locale and the page's place. For example, locale
            // "en" and place "hp" give "en_hp", matching AppConst.AD_PLACE_HP, while
            // ADCheckContents still receives the bare "hp".
            activity.current_placement = AppConst.getLocale() + "_" + _adplace;
            activity.ADCheckContents(_adplace);
        });
    }

    @JavascriptInterface
    public void ADShowContents(final String _adplace, final String _eventid) {
        webView.post(() -> {
            // Stores the event id before the ad is shown, so the reward step can use it. In the
            // tests, id 77 ends up in admob.getHP(77).
            activity.gameEventid = _eventid;
            activity.ADShowContents(_adplace);
        });
    }

    @JavascriptInterface
    public void InitTapjoy(final String _userid) {
        webView.post(() -> activity.InitTapjoy(_userid));
    }
}
