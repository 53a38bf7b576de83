/*
 * Runs an interactive session as a single Robolectric test. It launches the app and then reads
 * standard input line by line. Lifecycle words become ActivityController steps, and any other
 * first word becomes a bridge call with the rest of the line as its arguments. After each line it
 * prints the new host events and, when they have changed, the social id and cookies.
 */
package info.zenberex.fwe.emisuriEn;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

//アプリのセッション: 1行ずつ "メソッド名 引数..."（ページのブリッジ）か pause/resume/stop/destroy/start
@RunWith(RobolectricTestRunner.class)
public class AppSession {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        AppHost host = new AppHost();
        host.launch();
        int shown = print(host, 0);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            System.out.println("> " + line);
            try {
                switch (w[0]) {
                    // A blank line splits into one empty word. continue skips settling and
                    // printing for that line.
                    case "": continue;
                    case "pause": host.controller.pause(); break;
                    case "resume": host.controller.resume(); break;
                    case "stop": host.controller.stop(); break;
                    case "destroy": host.controller.destroy(); break;
                    // Relaunching clears the host's events, so the printed index starts again at
                    // zero.
                    case "start": shown = 0; host.launch(); break;
                    default: host.call(w[0], Arrays.copyOfRange(w, 1, w.length));
                }
                host.settle();
            } catch (Exception e) {
                // Prints errors, including an unknown bridge method, and carries on with the next
                // line.
                System.out.println("error: " + e);
            }
            shown = print(host, shown);
        }
    }

    /**
     * Holds the last printed state line, so the state is printed again only when it differs.
     */
    private String state = "";

    //ホストの記録と、アプリの状態（保存されたソーシャルIDとCookie）
    private int print(AppHost host, int from) {
        for (String e : host.events.subList(from, host.events.size())) System.out.println(e);
        MainActivity a = host.activity;
        String now = "state: social_id=" + a.social_id + " cookies=" + a.webViewClient.cookies;
        if (!now.equals(state)) System.out.println(state = now);
        return host.events.size();
    }
}
