// Part of the stand-in server (see StandInServer): the content server's diff list. Given the levels a
// client holds (the level_list of a ServerLoginBean in JSON, POSTed to /content), it answers the
// diffurl_list of the content packs this server holds (packs/content/<level_id>-<version>/) that are
// newer than the client's, with the name, URL (served under /files/), size and hash of each zip, and a
// level_list naming those levels (packs/content/levels.txt: "<level_id> <level_name>" a line). It is
// what a sign-in reply carries besides the session, which this stand-in never grants.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import net.arnx.jsonic.JSON;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentHandler implements HttpHandler {
    private final StandInServer server;

    public ContentHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply = diffs(StandInServer.body(exchange)).getBytes(StandardCharsets.UTF_8);
        StandInServer.send(exchange, 200, reply, "application/json");
    }

    /** The diff list for a ServerLoginBean in JSON: packs newer than its level_list, oldest first. */
    public String diffs(String loginJson) throws IOException {
        Map<String, Integer> held = new HashMap<>();
        Object levels = JSON.decode(loginJson, Map.class).get("level_list");
        if (levels instanceof List) {
            for (Object o : (List<?>) levels) {
                Map<?, ?> level = (Map<?, ?>) o;
                held.put(String.valueOf(level.get("level_id")), ((Number) level.get("content_version")).intValue());
            }
        }
        File content = new File(server.packs(), "content");
        Map<String, String> names = new HashMap<>();
        File namesFile = new File(content, "levels.txt");
        if (namesFile.isFile()) {
            for (String line : Files.readAllLines(namesFile.toPath(), StandardCharsets.UTF_8)) {
                String[] parts = line.trim().split(" ", 2);
                if (parts.length == 2) {
                    names.put(parts[0], parts[1]);
                }
            }
        }
        File[] folders = content.listFiles(File::isDirectory);
        Arrays.sort(folders, (a, b) -> Integer.compare(version(a.getName()), version(b.getName())));
        List<Map<String, Object>> diffs = new ArrayList<>();
        Map<String, Map<String, Object>> named = new LinkedHashMap<>();
        for (File folder : folders) {
            String name = folder.getName();
            int dash = name.lastIndexOf('-');
            String levelId = name.substring(0, dash);
            int version = version(name);
            if (version <= held.getOrDefault(levelId, 0)) {
                continue;
            }
            Pack pack = Pack.of(folder);
            Map<String, Object> diff = new LinkedHashMap<>();
            diff.put("filename", pack.filename());
            diff.put("url", StandInServer.BASE + "/files/content/" + pack.filename());
            // The zips are not encrypted; the app sets this password anyway, and zip4j needs one.
            diff.put("pass", name);
            diff.put("filesize", pack.zip().length);
            diff.put("hash", pack.hash());
            diff.put("level_id", levelId);
            diff.put("content_version", version);
            diffs.add(diff);
            Map<String, Object> level = new LinkedHashMap<>();
            level.put("level_id", levelId);
            level.put("level_name", names.getOrDefault(levelId, levelId));
            level.put("content_version", version);
            named.put(levelId, level);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("level_list", new ArrayList<>(named.values()));
        reply.put("diffurl_list", diffs);
        return JSON.encode(reply);
    }

    private static int version(String folderName) {
        return Integer.parseInt(folderName.substring(folderName.lastIndexOf('-') + 1));
    }
}
