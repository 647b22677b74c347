// Part of the stand-in server (see StandInServer): the language server. It answers the app's POST
// (LangUpdateTask: {"lang_list":[{"lang_id","version"}], ...}) with the languages it knows
// (packs/lang/languages.txt: lang_id, lang_name, sort, tab-separated) and, in lang_url_list, each pack
// folder packs/lang/<lang_id>-<version> whose version is newer than the one the app sent (a language
// the app did not send counts as version 0), oldest first. A pack's hash is Pack.hash(), unless the
// server holds a recorded hash for it (packs/lang/<name>.sha512), which is then sent as it is.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.arnx.jsonic.JSON;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LangHandler implements HttpHandler {
    /** zip4j 1.3.3 wants a non-empty password even for a zip that is not encrypted. */
    public static final String PASS = "vljlang";

    private final File dir;

    public LangHandler(StandInServer server) {
        dir = new File(server.packs(), "lang");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.send(exchange, 405, new byte[0], "text/plain");
            return;
        }
        Map<String, Integer> sent = new HashMap<>();
        try {
            Map<?, ?> request = JSON.decode(StandInServer.body(exchange));
            for (Object o : (List<?>) request.get("lang_list")) {
                Map<?, ?> lang = (Map<?, ?>) o;
                sent.put(String.valueOf(lang.get("lang_id")), ((Number) lang.get("version")).intValue());
            }
        } catch (RuntimeException e) {
            StandInServer.send(exchange, 400, new byte[0], "text/plain");
            return;
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("lang_list", languages());
        response.put("lang_url_list", newerPacks(sent));
        StandInServer.send(exchange, 200, JSON.encode(response).getBytes(StandardCharsets.UTF_8),
                "application/json; charset=UTF-8");
    }

    private List<Map<String, Object>> languages() throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, "languages.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length < 3) {
                continue;
            }
            Map<String, Object> lang = new LinkedHashMap<>();
            lang.put("lang_id", f[0]);
            lang.put("lang_name", f[1]);
            lang.put("sort", Integer.parseInt(f[2].trim()));
            lang.put("version", latest(f[0]));
            list.add(lang);
        }
        return list;
    }

    /** The newest pack version held for a language, 0 when there is none. */
    private int latest(String langId) {
        int latest = 0;
        for (File f : packFolders()) {
            if (langOf(f).equals(langId)) {
                latest = Math.max(latest, versionOf(f));
            }
        }
        return latest;
    }

    private List<Map<String, Object>> newerPacks(Map<String, Integer> sent) throws IOException {
        List<File> packs = new ArrayList<>();
        for (File f : packFolders()) {
            Integer have = sent.get(langOf(f));
            if (versionOf(f) > (have == null ? 0 : have)) {
                packs.add(f);
            }
        }
        packs.sort(Comparator.comparing(LangHandler::langOf).thenComparingInt(LangHandler::versionOf));
        List<Map<String, Object>> list = new ArrayList<>();
        for (File f : packs) {
            Pack pack = Pack.of(f);
            File recorded = new File(dir, pack.name() + ".sha512");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("url", StandInServer.BASE + "/files/lang/" + pack.filename());
            item.put("filename", pack.filename());
            item.put("hash", recorded.isFile()
                    ? new String(Files.readAllBytes(recorded.toPath()), StandardCharsets.US_ASCII).trim()
                    : pack.hash());
            item.put("pass", PASS);
            item.put("lang_id", langOf(f));
            item.put("version", versionOf(f));
            list.add(item);
        }
        return list;
    }

    /** Folders named <lang_id>-<version>. */
    private List<File> packFolders() {
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() && f.getName().matches(".+-\\d+")) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static String langOf(File pack) {
        return pack.getName().substring(0, pack.getName().lastIndexOf('-'));
    }

    private static int versionOf(File pack) {
        return Integer.parseInt(pack.getName().substring(pack.getName().lastIndexOf('-') + 1));
    }
}
