// Stand-in for the game's own servers (the platform server, the picture host and the analytics
// service), which no machine here reaches: one plain HTTP server on the loopback address, built on
// the JDK's com.sun.net.httpserver. It answers only from the data it is given, the files of its
// data folder (stubs/server/data: apps, flights, credits, pictures, analytics keys), and from what
// clients posted, which it keeps in its state folder. The app is pointed at it with the system
// property plexiword.server (e.g. -Dplexiword.server=http://127.0.0.1:8765).
//
//   POST /platform/getFlight.php              appId, name, version, type, hash -> {"flight": n, "data": {...}}
//   POST /platform2/redeemCredits.php         appName, uid, hash -> {"status": "ok", "result": [...]}
//   POST /platform/getServersideTimestamp.php format -> status=ok;;;unixstamp=<seconds>
//   GET  /pictures/<name>.zip                 the zip of the data folder, or one made of <name>.jpg
//   POST /analytics/verifyApiKey, getBirthdate, sendRawData, sendRawDataBatch
//
// Start: java -cp <classes and gson> server.StandInServer [port] [data folder] [state folder]
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StandInServer {
    public static final int DEFAULT_PORT = 8765;

    // Platform error bodies, as KaServerUtils.getErrorCode reads them.
    static final String ERROR_INVALID_INPUT = "Error::0000002";
    static final String ERROR_WRONG_HASH = "Error::0000003";
    static final String ERROR_INVALID_APP_NAME = "Error::0000004";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final File dataDir;
    private final File stateDir;
    private final HttpServer http;
    private final AtomicInteger answered = new AtomicInteger();

    public StandInServer(int port, File dataDir, File stateDir) throws IOException {
        this.dataDir = dataDir;
        this.stateDir = stateDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/platform/getFlight.php", this::flight);
        http.createContext("/platform2/redeemCredits.php", this::redeemCredits);
        http.createContext("/platform/getServersideTimestamp.php", this::timestamp);
        http.createContext("/pictures/", this::picture);
        http.createContext("/analytics/", this::analytics);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        File state = new File(args.length > 2 ? args[2] : "target/standin-server");
        StandInServer server = new StandInServer(port, data, state).start();
        System.out.println("Stand-in server on " + server.baseUrl() + " (data " + data.getAbsolutePath()
                + ", state " + state.getAbsolutePath() + "); start the game with -Dplexiword.server=" + server.baseUrl());
    }

    public StandInServer start() {
        stateDir.mkdirs();
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** How many requests it has answered. */
    public int requestsAnswered() {
        return answered.get();
    }

    /** The value for -Dplexiword.server, e.g. http://127.0.0.1:8765. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---------------------------------------------------------------------------------------------
    // Flights: data/apps.json {appId: secret}, data/flights/<name>/<type>.json {"flight": n, "data": {...}}

    private void flight(HttpExchange exchange) throws IOException {
        if (!requirePost(exchange)) return;
        Map<String, String> query = query(exchange);
        JsonObject apps = readJson(new File(dataDir, "apps.json")).getAsJsonObject();
        String appId = query.getOrDefault("appId", "");
        if (!apps.has(appId)) {
            send(exchange, 200, ERROR_INVALID_APP_NAME);
            return;
        }
        // md5 of the other values in the order of their names, followed by the app's secret
        Map<String, String> values = new TreeMap<>(query);
        String hash = values.remove("hash");
        String expected = md5(String.join("", values.values()) + apps.get(appId).getAsString());
        if (!expected.equals(hash)) {
            send(exchange, 200, ERROR_WRONG_HASH);
            return;
        }
        String name = query.getOrDefault("name", "");
        String type = query.getOrDefault("type", "");
        File file = new File(new File(new File(dataDir, "flights"), name), type + ".json");
        if (!isPlainName(name) || !isPlainName(type) || !file.isFile()) {
            send(exchange, 200, ERROR_INVALID_INPUT);
            return;
        }
        JsonObject flight = readJson(file).getAsJsonObject();
        JsonObject response = new JsonObject();
        response.addProperty("flight", flight.get("flight").getAsInt());
        response.add("data", flight.getAsJsonObject("data"));
        send(exchange, 200, GSON.toJson(response));
    }

    // ---------------------------------------------------------------------------------------------
    // Redeem credits: data/credits.json [{id, uid ("*": every device), appName, type, amount, time?}];
    // a credit goes to each device once, then it is claimed (state/credits-claimed.json).

    private synchronized void redeemCredits(HttpExchange exchange) throws IOException {
        if (!requirePost(exchange)) return;
        Map<String, String> query = query(exchange);
        String uid = query.get("uid");
        String appName = query.get("appName");
        if (uid == null || appName == null) {
            send(exchange, 200, ERROR_INVALID_INPUT);
            return;
        }
        // md5 of the md5 of the uid followed by the values in the order of their names
        Map<String, String> values = new TreeMap<>(query);
        String hash = values.remove("hash");
        if (!md5(md5(uid) + String.join("", values.values())).equals(hash)) {
            send(exchange, 200, ERROR_WRONG_HASH);
            return;
        }

        File claimedFile = new File(stateDir, "credits-claimed.json");
        JsonObject claimed = claimedFile.isFile() ? readJson(claimedFile).getAsJsonObject() : new JsonObject();
        JsonArray result = new JsonArray();
        for (JsonElement element : readJson(new File(dataDir, "credits.json")).getAsJsonArray()) {
            JsonObject credit = element.getAsJsonObject();
            String creditUid = credit.get("uid").getAsString();
            if (!(creditUid.equals("*") || creditUid.equalsIgnoreCase(uid)) || !credit.get("appName").getAsString().equals(appName))
                continue;
            String claimKey = credit.get("id").getAsString() + "/" + uid.toLowerCase();
            if (claimed.has(claimKey))
                continue;
            // a credit with no time of its own is granted when the device first asks for it
            long time = credit.has("time") ? credit.get("time").getAsLong() : Instant.now().getEpochSecond();
            claimed.addProperty(claimKey, time);

            JsonObject entry = new JsonObject();
            entry.addProperty("appName", appName);
            entry.addProperty("amount", credit.get("amount").getAsString());
            entry.addProperty("claimed", "0");
            entry.addProperty("time", Long.toString(time));
            entry.addProperty("type", credit.get("type").getAsString());
            entry.addProperty("uid", uid);
            entry.addProperty("verifyRedeemHash", md5(md5(uid.trim()) + credit.get("amount").getAsString() + appName
                    + "0" + time + credit.get("type").getAsString() + uid.toLowerCase()));
            result.add(entry);
        }
        writeJson(claimedFile, claimed);

        JsonObject response = new JsonObject();
        response.addProperty("status", "ok");
        response.add("result", result);
        send(exchange, 200, GSON.toJson(response));
    }

    // ---------------------------------------------------------------------------------------------
    // Server time: this machine's clock

    private void timestamp(HttpExchange exchange) throws IOException {
        if (!requirePost(exchange)) return;
        String format = query(exchange).getOrDefault("format", "");
        Instant now = Instant.now();
        if (format.equals("unixstamp")) {
            send(exchange, 200, "status=ok;;;unixstamp=" + now.getEpochSecond());
        } else if (format.equals("ymd")) {
            send(exchange, 200, "status=ok;;;ymd=" + LocalDate.ofInstant(now, ZoneOffset.UTC));
        } else {
            send(exchange, 200, ERROR_INVALID_INPUT);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Pictures: data/pictures/<name>.zip, or a zip made of data/pictures/<name>.jpg

    private void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/pictures/".length());
        File folder = new File(dataDir, "pictures");
        File file = new File(folder, name);
        if (!isPlainName(name)) {
            send(exchange, 404, "not found");
        } else if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else if (name.endsWith(".zip") && new File(folder, name.replaceAll("\\.zip$", ".jpg")).isFile()) {
            File jpg = new File(folder, name.replaceAll("\\.zip$", ".jpg"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(jpg.getName()));
                zip.write(Files.readAllBytes(jpg.toPath()));
                zip.closeEntry();
            }
            send(exchange, 200, bytes.toByteArray());
        } else {
            send(exchange, 404, "not found");
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Analytics: keys of data/analytics/api-keys.txt; what is sent is kept in state/analytics/

    private synchronized void analytics(HttpExchange exchange) throws IOException {
        if (!requirePost(exchange)) return;
        String endpoint = exchange.getRequestURI().getPath().substring("/analytics/".length());
        String key = exchange.getRequestHeaders().getFirst("x-phoenix-cloud-api-key");
        String body = new String(readBody(exchange), StandardCharsets.UTF_8);
        File keysFile = new File(new File(dataDir, "analytics"), "api-keys.txt");
        List<String> keys = keysFile.isFile() ? Files.readAllLines(keysFile.toPath()) : new ArrayList<>();
        boolean valid = key != null && keys.contains(key.trim());
        File folder = new File(stateDir, "analytics");
        folder.mkdirs();

        switch (endpoint) {
            case "verifyApiKey":
                send(exchange, valid ? 200 : 401, "{\"valid\":" + valid + "}");
                return;
            case "getBirthdate": {
                if (!valid) break;
                // the first birth date a device sends stays its birth date
                JsonObject device = JsonParser.parseString(body).getAsJsonObject();
                File births = new File(folder, "birthdates.json");
                JsonObject known = births.isFile() ? readJson(births).getAsJsonObject() : new JsonObject();
                String uuid = device.get("device_uuid").getAsString();
                if (!known.has(uuid)) {
                    known.add(uuid, device.get("birth_date"));
                    writeJson(births, known);
                }
                send(exchange, 200, "{\"birth_date\":" + known.get(uuid).getAsLong() + "}");
                return;
            }
            case "sendRawData":
            case "sendRawDataBatch": {
                if (!valid) break;
                JsonElement sent = JsonParser.parseString(body);
                int count = sent.isJsonArray() ? sent.getAsJsonArray().size() : 1;
                Files.write(new File(folder, endpoint + ".jsonl").toPath(),
                        (sent.toString() + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                send(exchange, 200, "{\"received\":" + count + "}");
                return;
            }
            default:
                send(exchange, 404, "not found");
                return;
        }
        send(exchange, 401, "{\"error\":\"invalid api key\"}");
    }

    /** What the analytics endpoint (sendRawData or sendRawDataBatch) has stored, one line a request. */
    public synchronized List<String> analyticsReceived(String endpoint) throws IOException {
        File file = new File(new File(stateDir, "analytics"), endpoint + ".jsonl");
        return file.isFile() ? Files.readAllLines(file.toPath()) : new ArrayList<>();
    }

    // ---------------------------------------------------------------------------------------------

    private static boolean isPlainName(String name) {
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
    }

    private boolean requirePost(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) return true;
        send(exchange, 405, "POST only");
        return false;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        // what is left of it: send reads it to its end too, before answering
        return exchange.getRequestBody().readAllBytes();
    }

    private static JsonElement readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static void writeJson(File file, JsonElement json) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        readBody(exchange);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> " + code);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        answered.incrementAndGet();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
