// スタンドイン: ゲームサーバーの代役（本物は作り直さない）。このマシンでアプリのホスト設定のポートに立ち、
// アプリが求めるもの（トップ・購入完了ページ、レシート確認、サウンド一覧とファイル）にだけ、リクエストから計算して答える。
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves HTTP on localhost at the port of the given host URL, with handlers for two game pages, a
 * receipt callback and sound files. The page handlers require the X-NOVEL-APPLICATION header "gl"
 * and then resolve a player through the sessions map, creating a session and cookie when none
 * matches. The callback accepts a receipt only from a player those sessions already know, and
 * records it in payments. The sound handler lists SOUND_DIR or returns one of its files.
 */
public class GameServer {
    // サーバーが持つサウンド（アプリにないものを含む）
    static final File SOUND_DIR = new File("stubs/server/sound");

    private final HttpServer server;
    // セッションCookie → プレイヤーのソーシャルID
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    // 受け付けた購入: レシート → 支払いID
    public final Map<String, String> payments = new ConcurrentHashMap<>();

    public GameServer(String host) throws IOException {
        // Only the port of host is used, and the server always binds to localhost; a URL without
        // an explicit port gives -1, which InetSocketAddress rejects.
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(host).getPort()), 0);
        // HttpServer matches contexts by path prefix, so "/game/top/index2" also reaches this
        // handler.
        server.createContext("/game/top/index", ex -> page(ex, "top"));
        server.createContext("/game/shop/buyfinish", ex -> page(ex, "buyfinish"));
        server.createContext("/game/shop/callback", this::callback);
        server.createContext("/game/sound/", this::sound);
        // Started only after every context is registered, so no request arrives before its handler
        // exists.
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // 既知のセッションならそのプレイヤー、なければ新しいセッション（送られたソーシャルIDか新しいID）
    private String player(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            // Each "name=value" pair of the Cookie header is checked; a pair without "=" splits
            // into one element and fails the length test.
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv[0].equals("session") && kv.length == 2 && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
            }
        }
        String id = ex.getRequestHeaders().getFirst("X-Open-Social-Id");
        // The number counts every stored session, including those created with a sent ID; with two
        // sessions stored, a request with no ID becomes "player3".
        if (id == null) id = "player" + (sessions.size() + 1);
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, id);
        // Reached only when no known session matched, so the cookie is issued just once per new
        // session.
        ex.getResponseHeaders().add("Set-Cookie", "session=" + session);
        return id;
    }

    private void page(HttpExchange ex, String name) throws IOException {
        // Checked before player(), so a rejected request creates no session.
        if (!"gl".equals(ex.getRequestHeaders().getFirst("X-NOVEL-APPLICATION"))) {
            send(ex, 403, "not the game app");
            return;
        }
        String id = player(ex);
        ex.getResponseHeaders().add("X-Open-Social-Id", id);
        send(ex, 200, "<html><body><h1>" + name + "</h1><p>" + id + "</p></body></html>");
    }

    // レシート確認: 答えは Status ヘッダー
    private void callback(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        // The body is read whole as UTF-8; pairs without "=" are skipped, only values are
        // URL-decoded, and a repeated key keeps its last value.
        for (String p : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = p.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        //プレイヤーはセッションCookieか保存済みのソーシャルIDで分かる
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        // && binds tighter than ||, so this is (cookie contains "session=" plus any stored
        // session) or (the ID header equals a stored ID); a missing header becomes the string
        // "null".
        boolean known = cookie != null && sessions.keySet().stream().anyMatch(s -> cookie.contains("session=" + s))
                || sessions.containsValue(String.valueOf(ex.getRequestHeaders().getFirst("X-Open-Social-Id")));
        String receipt = form.getOrDefault("receipt", "");
        String paymentId = form.getOrDefault("paymentId", "");
        // For example, a POST with receipt=r1, paymentId=p1, status=2, the "gl" header and a known
        // player is accepted; status=1 or an empty paymentId is refused.
        boolean ok = "POST".equals(ex.getRequestMethod()) && known
                && "gl".equals(ex.getRequestHeaders().getFirst("X-NOVEL-APPLICATION"))
                && !receipt.isEmpty() && !paymentId.isEmpty() && "2".equals(form.get("status"));
        // Sending the same receipt again replaces its stored payment ID.
        if (ok) payments.put(receipt, paymentId);
        // The HTTP status is 200 either way; the outcome is only in the Status header.
        ex.getResponseHeaders().add("Status", ok ? "200" : "400");
        send(ex, 200, ok ? "ok" : "refused");
    }

    // サウンド一覧（game/sound/list）とファイル（game/sound/名前）
    private void sound(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/game/sound/".length());
        // A missing directory makes list() return null, and the join or lookup below then throws.
        String[] files = SOUND_DIR.list();
        // Checked first, so a sound file named "list" can never be fetched.
        if (name.equals("list")) {
            send(ex, 200, String.join("\n", files));
        } else if (Arrays.asList(files).contains(name)) {
            send(ex, 200, Files.readAllBytes(new File(SOUND_DIR, name).toPath()));
        } else {
            send(ex, 404, "no sound " + name);
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        // A zero-length body makes HttpServer use chunked encoding rather than send no body.
        ex.sendResponseHeaders(code, body.length);
        // Closing the response stream ends the exchange.
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
