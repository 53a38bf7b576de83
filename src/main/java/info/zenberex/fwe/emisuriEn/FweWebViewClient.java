/*
 * Fetches selected game pages itself, so that they are sent with the app's extra headers and saved
 * cookie, and hands the body back to the WebView as UTF-8 HTML. The activity decides which URLs to
 * take through IsCheckPage, receives the response headers through SaveHeaderData and turns the
 * body stream into a string through ReadHTMLData. headers and context must be set before the first
 * request arrives. When an IOException occurs, the request goes back to the WebView. Page start
 * and page finish show and hide the activity's loading view.
 */
package info.zenberex.fwe.emisuriEn;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

//ゲームホストのページをヘッダー・Cookie付きで自前取得するクライアント
public class FweWebViewClient extends WebViewClient {

    public HashMap<String, String> headers;
    public MainActivity context;
    public HashMap<String, String> cookies = null;

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Returning null makes the WebView load the URL itself. Only URLs that IsCheckPage accepts
        // are fetched here.
        if (!context.IsCheckPage(url, request.isForMainFrame())) return null;

        try {
            URLConnection con = new URL(url).openConnection();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                con.addRequestProperty(e.getKey(), e.getValue());
            }
            // The cookie string is read from the activity on every request, so the saved session
            // carries over from page to page.
            con.addRequestProperty("Cookie", context.GetSavedCookie());
            con.connect();

            //ヘッダー名は大文字小文字を区別しない（Android の HttpURLConnection と同じ）
            Map<String, List<String>> resHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : con.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key. A TreeMap ordered by
                // CASE_INSENSITIVE_ORDER throws on a null key, so that entry is skipped.
                if (e.getKey() != null) resHeaders.put(e.getKey(), e.getValue());
            }
            context.SaveHeaderData(resHeaders);

            String html = context.ReadHTMLData(con.getInputStream());
            // The body is always labelled text/html in UTF-8, whatever content type the server
            // sent.
            return new WebResourceResponse("text/html", "UTF-8",
                    new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
        } catch (IOException e) {
            //取得できない場合はWebViewに任せる
            AppConst.showError("ページ取得エラー " + url + " : " + e);
            return null;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Shows the loading view while the page is fetched. The tests check that it is shown
        // during the fetch and gone after onPageFinished.
        context.LoadingView(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        context.LoadingView(false);
    }
}
