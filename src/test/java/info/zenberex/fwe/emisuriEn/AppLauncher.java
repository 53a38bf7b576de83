/*
 * Runs the AppSession test through JUnitCore as a plain program, prints each failure's trace to
 * stderr, and exits with 0 on success and 1 otherwise.
 */
package info.zenberex.fwe.emisuriEn;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

//起動: mvn -q test-compile exec:java （標準入力: ブリッジの呼び出しかライフサイクル）
public class AppLauncher {
    public static void main(String[] args) {
        // Sets the property before JUnit starts, so Robolectric sees it when the runner is
        // created.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(AppSession.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
