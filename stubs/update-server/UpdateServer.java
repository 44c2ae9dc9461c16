// Stand-in for the maker's update server, which cannot be reached here: a small working replacement.
// Run: java stubs/update-server/UpdateServer.java PORT FOLDER [SHOW_DAYS] [SHOW_COUNT]
// It serves, on 127.0.0.1, the newest <pkg>_<vercode>.apk of FOLDER that is newer than the asked vercode,
// with its MD5, and the dialog image <pkg>_<vercode>.png beside it when there is one.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {
    private final File folder;
    private final int showDays;
    private final int showCount;
    private String base;

    UpdateServer(File folder, int showDays, int showCount) {
        this.folder = folder;
        this.showDays = showDays;
        this.showCount = showCount;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java UpdateServer.java PORT FOLDER [SHOW_DAYS] [SHOW_COUNT]");
            System.exit(2);
        }
        UpdateServer server = new UpdateServer(new File(args[1]),
                args.length > 2 ? Integer.parseInt(args[2]) : 3, args.length > 3 ? Integer.parseInt(args[3]) : 2);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/UpdateServer/getUpdateInfo.do", server::updateInfo);
        http.createContext("/files/", server::file);
        http.start();
        System.out.println("UpdateServer listening on " + server.base);
    }

    private void updateInfo(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String pkg = query.get("pkg");
        if (pkg == null || pkg.isEmpty()) {
            send(exchange, 200, "application/json", "{\"code\":1,\"msg\":\"pkg is missing\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int asked;
        try {
            asked = Integer.parseInt(query.getOrDefault("vercode", "0"));
        } catch (NumberFormatException e) {
            asked = 0;
        }
        Pattern name = Pattern.compile(Pattern.quote(pkg) + "_(\\d+)\\.apk");
        File newest = null;
        int newestCode = asked;
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            Matcher m = name.matcher(f.getName());
            if (m.matches() && Integer.parseInt(m.group(1)) > newestCode) {
                newestCode = Integer.parseInt(m.group(1));
                newest = f;
            }
        }
        String json;
        if (newest == null) {
            json = "{\"code\":0,\"update\":0}";
        } else {
            String image = pkg + "_" + newestCode + ".png";
            json = String.format("{\"code\":0,\"update\":1,\"vercode\":%d,\"apk_url\":\"%s\",\"file_md5\":\"%s\","
                    + "\"dialog_url\":\"%s\",\"show_days\":%d,\"show_count\":%d}",
                    newestCode, base + "/files/" + newest.getName(), md5(newest),
                    new File(folder, image).isFile() ? base + "/files/" + image : "", showDays, showCount);
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        String fileName = new File(exchange.getRequestURI().getPath()).getName();
        File f = new File(folder, fileName);
        if (!f.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, fileName.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive",
                Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String md5(File f) throws IOException {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
