/*
 * A stand-in for the game's server, not the real one: it serves the five endpoints that the app calls,
 * over HTTPS on 127.0.0.1:443, for both of the app's host names (stubs/hosts points them here). Rooms and
 * tasks come from a plain text data file (see stubs/odalar.txt), read again on each request, so that an
 * organiser opens a room by editing its line; scores live in memory.
 * Start: java -cp target/test-classes gameserver.GameServer <data file> <PKCS12 key store> <password>
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {

    private final Path dataFile;
    private final Map<String, List<String[]>> scores = new ConcurrentHashMap<>();
    private final HttpsServer server;

    public GameServer(Path dataFile, Path keyStore, char[] password) throws Exception {
        this.dataFile = dataFile;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serve("/oda_kontrol.php", this::checkRoom);
        serve("/api_oda_durum.php", this::roomState);
        serve("/oyun_verileri.php", this::tasks);
        serve("/api_skor_kaydet.php", this::saveScore);
        serve("/api_skor_getir.php", this::listScores);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        new GameServer(Paths.get(args[0]), Paths.get(args[1]), args[2].toCharArray());
    }

    public void stop() {
        server.stop(0);
    }

    private String checkRoom(Map<String, String> form) throws IOException {
        String code = form.get("oda_kodu");
        if (code == null || code.isEmpty()) return "{\"durum\":\"hata\",\"mesaj\":\"Oda kodu eksik\"}";
        String[] room = room(rows(), 1, code);
        return room == null ? "{\"durum\":\"yok\"}" : "{\"durum\":\"var\",\"oda_adi\":" + quote(room[3]) + "}";
    }

    private String roomState(Map<String, String> form) throws IOException {
        String[] room = room(rows(), 3, form.get("oda_adi"));
        return room != null && room[2].trim().equals("1") ? "1" : "0";
    }

    private String tasks(Map<String, String> form) throws IOException {
        String name = form.get("oda_adi");
        List<String[]> rows = rows();
        if (room(rows, 3, name) == null) return "{\"status\":\"error\",\"message\":\"Oda bulunamadı\"}";
        List<String> data = new ArrayList<>();
        for (String[] f : rows) {
            if (f[0].trim().equals("gorev") && f.length > 5 && f[1].equals(name)) {
                data.add("{\"id\":" + quote(f[2]) + ",\"soru\":" + quote(f[3]) + ",\"konum\":" + quote(f[4])
                        + ",\"kare_kod\":" + quote(f[5]) + "}");
            }
        }
        return "{\"status\":\"success\",\"data\":[" + String.join(",", data) + "]}";
    }

    private String saveScore(Map<String, String> form) {
        String room = form.get("oda_adi"), team = form.get("takim_adi"), time = form.get("sure");
        String avatar = form.getOrDefault("avatar_id", "1");
        if (room == null || team == null || time == null || !time.matches("\\d+") || !avatar.matches("\\d+")) {
            return "{\"status\":\"error\",\"message\":\"Eksik skor\"}";
        }
        scores.computeIfAbsent(room, k -> new CopyOnWriteArrayList<>()).add(new String[]{team, time, avatar});
        return "{\"status\":\"success\"}";
    }

    private String listScores(Map<String, String> form) {
        List<String[]> sorted = new ArrayList<>(scores.getOrDefault(form.get("oda_adi"), List.of()));
        sorted.sort(Comparator.comparingLong(s -> Long.parseLong(s[1])));
        List<String> data = new ArrayList<>();
        for (String[] s : sorted) {
            data.add("{\"takim_adi\":" + quote(s[0]) + ",\"sure_saniye\":" + s[1] + ",\"avatar_id\":" + s[2] + "}");
        }
        return "{\"status\":\"success\",\"data\":[" + String.join(",", data) + "]}";
    }

    private static String[] room(List<String[]> rows, int field, String value) {
        for (String[] f : rows) {
            if (f[0].trim().equals("oda") && f.length > 3 && f[field].equals(value)) return f;
        }
        return null;
    }

    /** The data file's lines, read anew on each request, split into their fields. */
    private List<String[]> rows() throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) out.add(line.split("\\|", -1));
        return out;
    }

    private interface Endpoint {
        String answer(Map<String, String> form) throws IOException;
    }

    private void serve(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            int status = 200;
            String body;
            try {
                body = endpoint.answer(form(exchange));
            } catch (IOException e) {
                status = 500;
                body = "{\"status\":\"error\",\"message\":" + quote(String.valueOf(e.getMessage())) + "}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
