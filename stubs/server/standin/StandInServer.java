// Stand-in for the app's servers, which can't be had here: one small HTTP server on this machine
// (127.0.0.1:18080, where the app's server_path and lang_server_path strings point). It answers the
// language list (LangHandler), serves the language packs and content diffs it builds from the folders
// under stubs/server/packs (Pack), and stands in for the sign-in server, which always refuses
// (AuthHandler). Used by the tests and the start example only.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class StandInServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private final File packs;
    private HttpServer server;

    /** packs: the folder holding lang/ and content/ pack folders (stubs/server/packs). */
    public StandInServer(File packs) {
        this.packs = packs;
    }

    public File packs() {
        return packs;
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/lang", new LangHandler(this));
        server.createContext("/auth", new AuthHandler());
        server.createContext("/content", new ContentHandler(this));
        server.createContext("/files/", exchange -> {
            Pack pack = Pack.of(new File(packs, exchange.getRequestURI().getPath().substring(7)));
            if (pack == null) {
                send(exchange, 404, new byte[0], "text/plain");
            } else {
                send(exchange, 200, pack.zip(), "application/zip");
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString("UTF-8");
    }

    static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
