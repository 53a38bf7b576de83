/*
 * Runs as an AsyncTask that takes the host URL as its first parameter. It reads a
 * newline-separated list of sound names from the host and downloads each name that is neither
 * bundled under assets/sound nor already present in the app's private files. Every request carries
 * the headers passed to setOnCallBack, so setOnCallBack must be called before execute. The
 * callback gets true once the whole list has been processed. It gets false after any IOException,
 * which also stops the remaining downloads.
 */
package info.zenberex.fwe.emisuriEn;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//ゲームホストのウェブ素材（サウンド）をチェックし、足りないものをダウンロードする
public class HTTPFileDownload extends AsyncTask<String, Void, Boolean> {

    //素材一覧と素材のパス（ホストからの相対）
    static final String SOUND_LIST = "game/sound/list";
    /**
     * Paths are appended directly to the host, so the host must end in "/". For example, a host
     * ending in "/" gives host + "game/sound/list".
     */
    static final String SOUND_DIR = "game/sound/";

    private final Context context;
    private CallBackTask callBackTask;
    private HashMap<String, String> headers;

    public HTTPFileDownload(Context _context) {
        context = _context;
    }

    public void setOnCallBack(CallBackTask _cbj, HashMap<String, String> _headers) {
        callBackTask = _cbj;
        headers = _headers;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String host = params[0];
        try {
            // Sounds bundled in assets/sound are never downloaded. contains does a linear search
            // of this list.
            List<String> assets = Arrays.asList(context.getAssets().list("sound"));
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    open(host + SOUND_LIST), StandardCharsets.UTF_8));
            String name;
            while ((name = br.readLine()) != null) {
                name = name.trim();
                // Skips blank lines, bundled sounds and files already saved, so running the task
                // again fetches only what is still missing.
                if (name.isEmpty() || assets.contains(name) || context.getFileStreamPath(name).exists()) continue;

                AppConst.showLog("ダウンロード: " + name);
                // Each file is written to name.part and renamed only after the copy completes. A
                // broken transfer therefore never leaves a partial file under the final name,
                // which the existence check would treat as present.
                String tmp = name + ".part";
                try (InputStream in = open(host + SOUND_DIR + name);
                     FileOutputStream out = context.openFileOutput(tmp, Context.MODE_PRIVATE)) {
                    byte[] buf = new byte[8192];
                    // Copies the response in 8 KB chunks until read reports no more bytes.
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                context.getFileStreamPath(tmp).renameTo(context.getFileStreamPath(name));
            }
            br.close();
            return true;
        } catch (IOException e) {
            AppConst.showError("HTTPFileDownload エラー " + e);
            return false;
        }
    }

    /**
     * Opens the URL with the shared headers added. For an HTTP error status such as 404,
     * HttpURLConnection's getInputStream throws, and that ends the whole task with false.
     */
    private InputStream open(String _url) throws IOException {
        URLConnection con = new URL(_url).openConnection();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            con.addRequestProperty(e.getKey(), e.getValue());
        }
        return con.getInputStream();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread after doInBackground. callBackTask must have been set by then.
        callBackTask.CallBack(result);
    }

    //終了時のコールバック
    public static class CallBackTask {
        /**
         * Does nothing by default. Callers subclass this class and override CallBack to react to
         * the result.
         */
        public void CallBack(Boolean result) {
        }
    }
}
