/*
 * A local stand-in for the app's servers (fines lookup, garage sync, restriction checks, promo API)
 * and for the payment gateway, for runs and tests on this machine only. It listens on a loopback
 * port and computes each answer from the request, from its data files (stubs/server/data) and from
 * what it recorded earlier. FineHttpClient keeps each URL's path and query and swaps the host for
 * baseUrl(), so routing is by path only.
 */
package ru.talnelia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {

    /** One request as the stub sees it: path, decoded query, raw body. */
    static final class Req {
        final String path, body;
        final Map<String, String> query = new LinkedHashMap<>();

        Req(String path, String rawQuery, String body) {
            this.path = path;
            this.body = body;
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
        }

        /** Query value, "" when missing; the app sends a null map value as the text "null". */
        String q(String name) {
            String v = query.get(name);
            return v == null || "null".equals(v) ? "" : v.trim();
        }

        /** The JSON object body, or an empty object when there is none or it is not an object. */
        JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** One answer. */
    record Res(int status, String type, byte[] bytes) {
        static Res json(Object json) {
            return new Res(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Res html(int status, String title, String body, String refreshUrl) {
            String head = refreshUrl == null ? "" : "<meta http-equiv=\"refresh\" content=\"1;url=" + esc(refreshUrl) + "\">";
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" + head + "<title>" + esc(title)
                    + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
            return new Res(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Route { Res handle(Req r) throws Exception; }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new HashMap<>();
    final File dataDir;
    private int seq = 1000;

    // fines: document -> fines, and every fine by its bill id
    private final JSONObject divisions;
    private final Map<String, JSONArray> finesByDoc = new HashMap<>();
    private final Map<String, JSONObject> fineById = new LinkedHashMap<>();
    private final Map<String, String> modelOfFine = new HashMap<>();
    private final Map<String, String> queryKeys = new HashMap<>();   // key -> "type|document"
    private final Map<String, List<String>> photos = new HashMap<>();
    private final JSONObject checks;

    final Payments payments;
    final Promo promo;

    private StubServer(int port, File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        if (!new File(dataDir, "fines.json").isFile()) throw new IOException("no fines.json in " + dataDir.getAbsolutePath() + " (set -Dstub.data.dir)");
        JSONObject fines = readData("fines.json");
        divisions = fines.optJSONObject("divisions") == null ? new JSONObject() : fines.optJSONObject("divisions");
        for (String[] kind : new String[][]{{"cars", "car"}, {"drivers", "driver"}, {"inns", "inn"}}) {
            JSONArray docs = fines.optJSONArray(kind[0]);
            for (int i = 0; docs != null && i < docs.length(); i++) {
                JSONObject doc = docs.getJSONObject(i);
                String key = "car".equals(kind[1]) ? carKey(doc.optString("num") + doc.optString("reg"), doc.optString("sts"))
                        : kind[1] + "|" + norm(doc.optString("driver".equals(kind[1]) ? "vu" : "inn"));
                JSONArray list = doc.optJSONArray("fines") == null ? new JSONArray() : doc.optJSONArray("fines");
                finesByDoc.put(key, list);
                for (int j = 0; j < list.length(); j++) {
                    addFine(list.getJSONObject(j), doc.optString("model"));
                }
            }
        }
        for (String loose : new String[]{"decisions", "uins"}) {
            JSONArray list = fines.optJSONArray(loose);
            for (int j = 0; list != null && j < list.length(); j++) addFine(list.getJSONObject(j), "");
        }
        checks = readData("checks.json");
        payments = new Payments(this);
        promo = new Promo(this, readData("promo.json"));

        route(this::finesQuery, "/api/fines_q.php", "/apiTaxes/android/taxes_q.php");
        route(this::fineByUrl, "/api/fine.php");
        route(this::pics, "/api/fines.php");
        route(this::driver, "/api/driver.php");
        route(this::auto, "/api/auto.php");
        payments.register();
        promo.register();

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        JSONObject seeded = readData("autopay.json");   // token -> [payment], needs baseUrl()
        for (String token : seeded.keySet()) {
            JSONArray list = seeded.optJSONArray(token);
            for (int i = 0; list != null && i < list.length(); i++) payments.addAutopay(token, list.getJSONObject(i));
        }
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
    }

    // ---- public API (README command and tests) ----

    /** Starts on 127.0.0.1:port (0 = any free port) with the data in stubs/server/data. */
    public static StubServer start(int port) { return start(port, defaultDataDir()); }

    public static StubServer start(int port, File dataDir) {
        try {
            return new StubServer(port, dataDir);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub server could not start on port " + port, e);
        }
    }

    /** e.g. "http://127.0.0.1:8089", no trailing slash. */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    interface Call<T> { T call() throws JSONException; }

    /** Runs fn under the stub's lock; org.json's checked exception becomes IllegalStateException. */
    private synchronized <T> T locked(Call<T> fn) {
        try {
            return fn.call();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The garage entries (act.php "garage") last sent by this device, or null. */
    public JSONArray garageOf(String deviceId) { return locked(() -> payments.garageOf(deviceId)); }

    /** The push token last sent to act.php by this device, or null. */
    public String tokenOf(String deviceId) { return locked(() -> payments.tokenOf(deviceId)); }

    /** The autopay flag last sent to act.php by this device: 1, 0, or null if never sent. */
    public Integer autopayOf(String deviceId) { return locked(() -> payments.autopayOf(deviceId)); }

    /** Marks a gateway transaction paid: state 1, receipts exist, its fines leave the lookups. */
    public void markPaid(String transactionId) { markState(transactionId, 1); }

    /** Sets the state check_trans_state.php answers (0 in progress, 1 ok, 2 error, 3 revoked). */
    public void markState(String transactionId, int state) { locked(() -> payments.setState(transactionId, state)); }

    /** Every transaction so far: {id, key, state, sum, fee, sumWithFee, fines, deviceId, autopay, ...}. */
    public JSONArray transactions() { return locked(payments::transactions); }

    /** Records a (paid) autopay payment for the token and returns its id; missing fields are filled in. */
    public String addAutopayPayment(String token, JSONObject payment) { return locked(() -> payments.addAutopay(token, payment)); }

    /** The requests received by the receipts' sendmail links: {id, post, email}. */
    public JSONArray sentMails() { return locked(() -> new JSONArray(payments.mails.toString())); }

    /** The promo code handed to this token, or null. */
    public String promoCodeOf(String token) { return locked(() -> promo.codeOf(token)); }

    /** The approveKey of the install that deviceId reported against promoCode, or null. */
    public String approveKeyOf(String promoCode, String deviceId) { return locked(() -> promo.approveKeyOf(promoCode, deviceId)); }

    /** The reportInstall signature, made exactly as api/model/SignedParams does. */
    public static String sign(String deviceType, String token, String deviceId, String promoCode) { return Promo.sign(deviceType, token, deviceId, promoCode); }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer s = args.length > 1 ? start(port, new File(args[1])) : start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stub server (local stand-in for the app's servers) on " + s.baseUrl()
                + ", data " + s.dataDir.getAbsolutePath());
        Thread.currentThread().join();
    }

    // ---- plumbing ----

    void route(Route route, String... paths) { for (String p : paths) routes.put(p, route); }

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Req req = new Req(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), body);
            Route route = routes.get(req.path);
            if (route == null) {
                res = new Res(404, "application/json; charset=utf-8", "{\"error\":3,\"descr\":\"unknown path\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (this) {
                    res = route.handle(req);
                }
            }
        } catch (Exception e) {
            res = new Res(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", res.type());
        ex.sendResponseHeaders(res.status(), res.bytes().length == 0 ? -1 : res.bytes().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.bytes());
        }
    }

    /** -Dstub.data.dir, else stubs/server/data (from the project root) or data (from stubs/server). */
    private static File defaultDataDir() {
        String prop = System.getProperty("stub.data.dir");
        if (prop != null) return new File(prop);
        File dir = new File("stubs/server/data");
        return dir.isDirectory() ? dir : new File("data");
    }

    private JSONObject readData(String name) throws IOException, JSONException {
        File f = new File(dataDir, name);
        return f.isFile() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    synchronized String nextId() { return String.valueOf(++seq); }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static String day(int offset) { return LocalDate.now().plusDays(offset).toString(); }

    /** Upper case, Cyrillic look-alikes as Latin, only letters and digits kept: "а123вс 77" -> "A123BC77". */
    static String norm(String s) {
        String cyr = "АВЕКМНОРСТУХ", lat = "ABEKMHOPCTYX";
        StringBuilder sb = new StringBuilder();
        for (char c : s.toUpperCase().toCharArray()) {
            int i = cyr.indexOf(c);
            if (i >= 0) c = lat.charAt(i);
            if (Character.isLetterOrDigit(c)) sb.append(c);
        }
        return sb.toString();
    }

    private static String carKey(String plate, String sts) { return "car|" + norm(plate) + "|" + norm(sts); }

    // ---- fines ----

    private void addFine(JSONObject fine, String model) throws JSONException {
        fineById.put(fine.getString("billId"), fine);
        modelOfFine.put(fine.getString("billId"), model);
    }

    /** A fine in FineParser's fields, dates computed from today. */
    JSONObject fineJson(String billId) throws JSONException {
        JSONObject d = fineById.get(billId);
        int ago = d.optInt("daysAgo");
        boolean discount = d.optBoolean("discount", true) && ago <= 20;
        java.math.BigDecimal sum = new java.math.BigDecimal(d.optString("sum", "0"));
        JSONObject div = divisions.optJSONObject(d.optString("divId"));
        String st = d.optString("koapSt");
        return new JSONObject().put("billId", billId).put("sum", d.optString("sum")).put("fineDate", day(-ago))
                .put("koapSt", st).put("koapText", d.optString("koapText"))
                .put("koapFullText", st.isEmpty() ? d.optString("koapText") : "Ст. " + st + " КоАП РФ: " + d.optString("koapText"))
                .put("hasPhoto", d.optInt("photos") > 0 ? 1 : 0).put("divId", d.optString("divId"))
                .put("divTitle", div == null ? "" : div.optString("title")).put("divAddr", div == null ? "" : div.optString("addr"))
                .put("hasDiscount", discount ? 1 : 0).put("discountUntil", discount ? day(20 - ago) : "")
                .put("discountSum", discount ? Payments.money(sum.divide(java.math.BigDecimal.valueOf(2))) : "")
                .put("violationPlace", d.optString("place")).put("carModel", modelOfFine.getOrDefault(billId, ""))
                .put("ifns", d.optString("ifns")).put("dataUrl", baseUrl() + "/api/fine.php?id=" + billId);
    }

    /** "type|document" for the request, or an error text when the document is missing or malformed. */
    private static String[] document(Req r) {
        String type = r.q("type");
        switch (type) {
            case "car": case "moto": case "taxi": {
                String plate = norm(r.q("num") + r.q("reg")), sts = norm(r.q("sts"));
                if (plate.isEmpty() || sts.isEmpty()) return new String[]{null, "Не указан номер или СТС"};
                if (sts.length() != 10) return new String[]{null, "СТС должно содержать 10 символов"};
                return new String[]{carKey(plate, sts), null};
            }
            case "driver": case "inn": case "post": case "uin": {
                String doc = norm(r.q(type.equals("driver") ? "vu" : type));
                int len = doc.length();
                if (len == 0) return new String[]{null, "Не указан номер документа"};
                boolean ok = type.equals("driver") ? len == 10 : type.equals("inn") ? doc.matches("\\d{10}|\\d{12}") : doc.matches("\\d{20,25}");
                return ok ? new String[]{type + "|" + doc, null} : new String[]{null, "Неверный номер документа"};
            }
            default:
                return new String[]{null, "Неизвестный тип документа"};
        }
    }

    private Res finesQuery(Req r) throws JSONException {
        boolean taxes = r.path.startsWith("/apiTaxes");
        if ("get".equals(r.q("act"))) {
            String doc = queryKeys.get(r.q("key"));
            if (doc == null) return Res.json(new JSONObject().put("error", 2).put("descr", "Неизвестный ключ запроса"));
            JSONObject data = new JSONObject();
            if (doc.startsWith("!")) {
                data.put("error", 1).put("descr", doc.substring(1));   // 1: the app's "wrong request"
            } else {
                JSONArray list = new JSONArray();
                String[] parts = doc.split("\\|");
                if (parts[0].equals("post") || parts[0].equals("uin")) {
                    if (fineById.containsKey(parts[1]) && !payments.isPaid(parts[1])) list.put(fineJson(parts[1]));
                } else {
                    JSONArray found = finesByDoc.get(doc);
                    for (int i = 0; found != null && i < found.length(); i++) {
                        String id = found.getJSONObject(i).getString("billId");
                        if (!payments.isPaid(id)) list.put(fineJson(id));
                    }
                }
                data.put("error", 0).put("count", list.length()).put("finesList", list);
            }
            return Res.json(new JSONObject().put("error", 0).put("state", 1).put("data", data));
        }
        String type = r.q("type");
        boolean taxType = type.equals("inn") || type.equals("uin");
        if (type.isEmpty() || taxType != taxes || !type.matches("car|moto|taxi|driver|post|inn|uin")) {
            return Res.json(new JSONObject().put("error", 1).put("descr", "Тип документа не обслуживается: " + type));
        }
        String[] doc = document(r);
        String key = md5(nextId() + doc[0] + System.nanoTime()).substring(0, 16);
        queryKeys.put(key, doc[0] != null ? doc[0] : "!" + doc[1]);
        return Res.json(new JSONObject().put("error", 0).put("key", key));
    }

    private Res fineByUrl(Req r) throws JSONException {
        String id = r.q("id");
        return Res.json(fineById.containsKey(id) ? fineJson(id) : new JSONObject().put("error", 2).put("descr", "Штраф не найден"));
    }

    private Res pics(Req r) throws IOException, JSONException {
        String id = r.q("post");
        JSONObject fine = fineById.get(id);
        if (!"pics".equals(r.q("mod")) || fine == null) return Res.json(new JSONObject().put("error", 2));
        return Res.json(new JSONObject().put("pics", new JSONArray(photosOf(id, fine.optInt("photos")))));
    }

    /** Small PNGs made once per fine, colours derived from the bill id, as base64 text. */
    private List<String> photosOf(String billId, int count) throws IOException {
        List<String> list = photos.get(billId);
        if (list != null) return list;
        System.setProperty("java.awt.headless", "true");
        list = new ArrayList<>();
        byte[] h = md5(billId).getBytes(StandardCharsets.US_ASCII);
        for (int n = 0; n < count; n++) {
            BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
            int base = (h[n % h.length] * 0x10101 * (n + 3)) & 0xffffff;
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 96; x++) img.setRGB(x, y, ((x / 12 + y / 16) % 2 == 0) ? base : ~base & 0xffffff);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            list.add(Base64.getEncoder().encodeToString(out.toByteArray()));
        }
        photos.put(billId, list);
        return list;
    }

    // ---- restriction checks ----

    private static String isoDate(String s) {
        return s.matches("\\d{2}\\.\\d{2}\\.\\d{4}") ? s.substring(6) + "-" + s.substring(3, 5) + "-" + s.substring(0, 2) : s;
    }

    private Res driver(Req r) throws JSONException {
        String vu = norm(r.q("vu")), date = isoDate(r.q("date"));
        if (vu.isEmpty() || !date.matches("\\d{4}-\\d{2}-\\d{2}")) return Res.json(new JSONObject().put("error", 1));
        JSONArray list = checks.optJSONArray("drivers");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject d = list.getJSONObject(i);
            if (norm(d.optString("vu")).equals(vu) && d.optString("date").equals(date)) {
                JSONObject data = new JSONObject().put("wanted", d.optInt("wanted")).put("cat", d.optString("cat"))
                        .put("until", d.optString("until")).put("bdate", d.optString("bdate"))
                        .put("decis", d.optJSONArray("decis") == null ? new JSONArray() : d.optJSONArray("decis"));
                return Res.json(new JSONObject().put("error", 0).put("data", data));
            }
        }
        return Res.json(new JSONObject().put("error", 2));   // no such licence with this issue date
    }

    private Res auto(Req r) throws JSONException {
        String vin = norm(r.q("vin"));
        if (vin.length() < 5) return Res.json(new JSONObject().put("error", 1));
        JSONArray items = null;
        JSONArray list = checks.optJSONArray("vehicles");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject v = list.getJSONObject(i);
            if (norm(v.optString("vin")).equals(vin)) items = v.optJSONArray("items") == null ? new JSONArray() : v.optJSONArray("items");
        }
        // an unknown VIN: error 1, which AutoResultFragment shows as nothing found (check_error_2)
        if (items == null) return Res.json(new JSONObject().put("error", 1));
        return Res.json(new JSONObject().put("error", 0).put("itemsList", items));
    }
}
