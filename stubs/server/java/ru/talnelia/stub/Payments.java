/*
 * Part of the local stand-in for the app's servers, for runs and tests on this machine only: a plain
 * stand-in for the payment gateway (checker, starter, payment page, transaction state, receipts and
 * their e-mail link), the autopay history (act_android.php) and the garage/token sync (act.php).
 * Nothing is ever paid here: a transaction stays unpaid unless a test calls StubServer.markPaid.
 */
package ru.talnelia.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.talnelia.stub.StubServer.Req;
import ru.talnelia.stub.StubServer.Res;

final class Payments {
    /** Fee rule: 2% of the sum, rounded to kopecks, at least 30 roubles. */
    static final BigDecimal FEE_RATE = new BigDecimal("0.02"), FEE_MIN = new BigDecimal("30");

    private final StubServer s;
    private final Map<String, JSONObject> checked = new HashMap<>();          // checker id -> its answer data
    private final Map<String, JSONObject> txs = new LinkedHashMap<>();        // transaction id -> record
    private final Map<String, JSONArray> history = new HashMap<>();           // token -> autopay records
    private final Map<String, JSONObject> devices = new HashMap<>();          // deviceId -> {token, autopayState, garage}
    private final Set<String> paidFines = new HashSet<>();
    final JSONArray mails = new JSONArray();

    Payments(StubServer s) { this.s = s; }

    void register() {
        s.route(this::checker, "/paygate/payment_checker.php", "/paygate_taxes/payment_checker.php");
        s.route(this::starter, "/paygate/payment_starter.php", "/paygate_taxes/payment_starter.php");
        s.route(this::state, "/paygate/check_trans_state.php", "/paygate_taxes/check_trans_state.php");
        s.route(this::receipts, "/sys/get_checks_links.php", "/sys/get_checks_links_taxes.php");
        s.route(this::sendmail, "/sys/sendmail.php");
        s.route(this::pdf, "/sys/check.pdf");
        s.route(this::page, "/pay/page", "/pay/info", "/result/ok.php", "/result/error.php");
        s.route(this::autopayHistory, "/api/app/act_android.php");
        s.route(this::act, "/api/android/act.php", "/apiTaxes/android/act.php");
    }

    static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static Res ok(Object data) throws JSONException  { return Res.json(new JSONObject().put("result", "ok").put("data", data)); }

    private static Res error(String code, String text) throws JSONException {
        return Res.json(new JSONObject().put("result", "error").put("data", new JSONObject().put("errorCode", code).put("errorText", text)));
    }

    boolean isPaid(String billId) { return paidFines.contains(billId); }

    // ---- payment gateway ----

    /** Query: payer names; body: [{postNumber, postDate, sum}] (FineUtils.toJson). */
    private Res checker(Req r) throws JSONException {
        for (String name : new String[]{"firstName", "lastName", "middleName"}) {
            if (r.q(name).length() < 2) return error("1", "Не указаны ФИО плательщика (" + name + ")");
        }
        JSONArray fines = r.body.startsWith("[") ? new JSONArray(r.body) : new JSONArray();
        if (fines.length() == 0) return error("1", "Нет штрафов к оплате");
        BigDecimal sum = BigDecimal.ZERO;
        JSONArray list = new JSONArray();
        for (int i = 0; i < fines.length(); i++) {
            JSONObject f = fines.optJSONObject(i) == null ? new JSONObject() : fines.optJSONObject(i);
            String post = f.optString("postNumber");
            BigDecimal one = f.optString("sum").matches("\\d+(\\.\\d+)?") ? new BigDecimal(f.optString("sum")) : BigDecimal.ZERO;
            if (post.isEmpty() || one.signum() <= 0) return error("1", "Неверный штраф или сумма: " + post);
            if (isPaid(post)) return error("7", "Штраф " + post + " уже оплачен");
            sum = sum.add(one);
            list.put(new JSONObject().put("postNumber", post).put("postDate", f.optString("postDate")).put("sum", f.optString("sum")));
        }
        BigDecimal fee = sum.multiply(FEE_RATE).setScale(2, RoundingMode.HALF_UP).max(FEE_MIN);
        String id = s.nextId();
        JSONObject data = new JSONObject().put("id", id).put("sum", money(sum)).put("fee", money(fee))
                .put("sumWithFee", money(sum.add(fee))).put("count", list.length()).put("finesList", list)
                .put("payer", new JSONObject().put("firstName", r.q("firstName")).put("lastName", r.q("lastName")).put("middleName", r.q("middleName")));
        checked.put(id, data);
        return ok(data);
    }

    /** Query: id (the checker's), deviceId, autopayState[, is_mobilepay=yes with a JSON body]. */
    private Res starter(Req r) throws JSONException {
        JSONObject check = checked.get(r.q("id"));
        if (check == null) return error("2", "Неизвестный расчёт платежа " + r.q("id"));
        if (r.q("deviceId").isEmpty()) return error("2", "Не указано устройство");
        boolean mobile = "yes".equals(r.q("is_mobilepay"));
        if (mobile && r.json().optString("mobile_pay_data").isEmpty()) return error("2", "Нет данных Google Pay");
        String id = s.nextId();
        String key = StubServer.md5(id + check + System.nanoTime()).substring(0, 16);
        JSONObject tx = new JSONObject().put("id", id).put("key", key).put("state", 0)
                .put("sum", check.getString("sum")).put("fee", check.getString("fee")).put("sumWithFee", check.getString("sumWithFee"))
                .put("fines", check.getJSONArray("finesList")).put("deviceId", r.q("deviceId"))
                .put("autopayState", r.q("autopayState")).put("mobilePay", mobile).put("autopay", false);
        txs.put(id, tx);
        return ok(new JSONObject().put("url", s.baseUrl() + "/pay/page?id=" + id).put("id", id).put("key", key));
    }

    private Res state(Req r) throws JSONException {
        JSONObject tx = txs.get(r.q("id"));
        if (tx == null) return error("2", "Транзакция не найдена");
        return ok(new JSONObject().put("id", tx.getString("id")).put("status", String.valueOf(tx.getInt("state"))));
    }

    Object setState(String id, int state) throws JSONException {
        JSONObject tx = txs.get(id);
        if (tx == null) throw new IllegalArgumentException("no transaction " + id);
        int before = tx.getInt("state");
        tx.put("state", state);
        JSONArray fines = tx.getJSONArray("fines");
        for (int i = 0; i < fines.length(); i++) {
            String post = fines.getJSONObject(i).optString("postNumber");
            if (state == 1) paidFines.add(post); else if (before == 1) paidFines.remove(post);
        }
        return tx;
    }

    JSONArray transactions() throws JSONException  { return new JSONArray(txs.values().toString()); }

    /** The transaction if id and key match and it is paid, else null. */
    private JSONObject paidTx(Req r) throws JSONException {
        JSONObject tx = txs.get(r.q("id"));
        return tx != null && tx.getString("key").equals(r.q("key")) && tx.getInt("state") == 1 ? tx : null;
    }

    /** CheckParser's form; an empty list unless the transaction is paid. */
    private Res receipts(Req r) throws JSONException {
        JSONObject tx = txs.get(r.q("id"));
        if (tx == null || !tx.getString("key").equals(r.q("key"))) return error("2", "Транзакция не найдена");
        String id = tx.getString("id"), base = s.baseUrl() + "/sys/", q = "?id=" + id + "&key=" + tx.getString("key") + "&post=";
        JSONObject data = new JSONObject().put("id", id);
        JSONArray list = new JSONArray();
        JSONArray fines = tx.getJSONArray("fines");
        if (tx.getInt("state") == 1) {
            for (int i = 0; i < fines.length(); i++) {
                String post = fines.getJSONObject(i).optString("postNumber");
                list.put(new JSONObject().put("postNumber", post).put("pdfUrl", base + "check.pdf" + q + post)
                        .put("sendmailUrl", base + "sendmail.php" + q + post + "&email="));
            }
            if (fines.length() > 1) {
                data.put("generalCheck", new JSONObject().put("pdfUrl", base + "check.pdf" + q).put("sendmailUrl", base + "sendmail.php" + q + "&email="));
            }
        }
        return ok(new JSONObject().put("data", data.put("separateChecks", list)));
    }

    /** ResultParser's form: data.sent "ok" when the receipt exists and the address looks like one. */
    private Res sendmail(Req r) throws JSONException {
        JSONObject tx = txs.get(r.q("id"));
        if (tx == null || !tx.getString("key").equals(r.q("key"))) return error("2", "Транзакция не найдена");
        String email = r.q("email");
        if (paidTx(r) == null) return ok(new JSONObject().put("sent", "error").put("errorText", "Платёж не завершён"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return ok(new JSONObject().put("sent", "error").put("errorText", "Неверный адрес"));
        mails.put(new JSONObject().put("id", tx.getString("id")).put("post", r.q("post")).put("email", email));
        return ok(new JSONObject().put("sent", "ok"));
    }

    /** A one-page PDF receipt, only for a paid transaction. */
    private Res pdf(Req r) throws JSONException {
        JSONObject tx = paidTx(r);
        if (tx == null) return Res.html(404, "Квитанция не найдена", "", null);
        String text = ("Receipt " + tx.getString("id") + " " + r.q("post") + " sum " + tx.getString("sumWithFee") + " RUB").replaceAll("[^\\w .-]", "");
        String content = "BT /F1 14 Tf 40 780 Td (" + text + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return new Res(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * The payment page the WebView opens, and the result/info pages. The payment page cannot take
     * money here: it marks the transaction failed (state 2) and goes on to the error result page
     * the app watches for, unless a test has already marked it paid (then the ok page).
     */
    private Res page(Req r) throws JSONException {
        JSONObject tx = txs.get(r.q("id"));
        if (tx == null) return Res.html(404, "Платёж не найден", "", null);
        String id = tx.getString("id"), next = null, title;
        boolean paid = tx.getInt("state") == 1;
        if (r.path.equals("/pay/page")) {
            if (!paid) setState(id, 2);
            next = "http://p0.payresult.example/result/" + (paid ? "ok" : "error") + ".php?id=" + id;
            title = "Оплата (локальная замена платёжного шлюза): " + (paid ? "оплачено" : "оплата картой здесь невозможна");
        } else {
            title = r.path.startsWith("/result/") ? (paid ? "Оплата прошла" : "Оплата не прошла") : "Информация о платеже";
        }
        return Res.html(200, title, "<p>Платёж " + id + ": " + tx.getString("sum") + " + комиссия " + tx.getString("fee") + " = "
                + tx.getString("sumWithFee") + " ₽, штрафов: " + tx.getJSONArray("fines").length() + ", состояние " + tx.getInt("state") + "</p>"
                + (next == null ? "" : "<p><a href=\"" + StubServer.esc(next) + "\">Продолжить</a></p>"), next);
    }

    // ---- autopay history (act_android.php) ----

    String addAutopay(String token, JSONObject payment) throws JSONException {
        String id = s.nextId();
        String key = StubServer.md5(token + id).substring(0, 16);
        JSONObject rec = new JSONObject(payment.toString()).put("id", id).put("key", key);
        for (String[] d : new String[][]{{"postNumber", ""}, {"postDate", StubServer.day(-10)}, {"sum", "0"}, {"firstName", ""},
                {"lastName", ""}, {"middleName", ""}, {"payDate", StubServer.day(0)}}) {
            if (!rec.has(d[0])) rec.put(d[0], d[1]);
        }
        rec.put("resultUrl", s.baseUrl() + "/result/ok.php?id=" + id).put("infoUrl", s.baseUrl() + "/pay/info?id=" + id);
        BigDecimal sum = new BigDecimal(rec.getString("sum"));
        JSONArray fines = new JSONArray().put(new JSONObject().put("postNumber", rec.getString("postNumber"))
                .put("postDate", rec.getString("postDate")).put("sum", rec.getString("sum")));
        txs.put(id, new JSONObject().put("id", id).put("key", key).put("state", 0).put("sum", money(sum)).put("fee", money(BigDecimal.ZERO))
                .put("sumWithFee", money(sum)).put("fines", fines).put("deviceId", "").put("autopay", true).put("token", token));
        setState(id, 1);
        history.computeIfAbsent(token, t -> new JSONArray()).put(rec);
        return id;
    }

    /** Body {token, act: getAutopayHistory} or {token, act: setAutopayHistoryReceived, maxId}. */
    private Res autopayHistory(Req r) throws JSONException {
        JSONObject b = r.json();
        String token = b.optString("token"), act = b.optString("act");
        if (token.isEmpty() || "null".equals(token)) return Res.json(new JSONObject().put("result", "error").put("data", "no token"));
        JSONArray recs = history.getOrDefault(token, new JSONArray());
        if ("getAutopayHistory".equals(act)) {
            JSONArray content = new JSONArray();
            int maxId = 0;
            for (int i = 0; i < recs.length(); i++) {
                JSONObject rec = recs.getJSONObject(i);
                if (rec.optBoolean("received")) continue;
                JSONObject out = new JSONObject(rec.toString());
                out.remove("received");
                content.put(out);
                maxId = Math.max(maxId, Integer.parseInt(rec.getString("id")));
            }
            return ok(new JSONObject().put("maxId", maxId).put("content", content));
        }
        if ("setAutopayHistoryReceived".equals(act) && b.has("maxId")) {
            int maxId = b.optInt("maxId", -1);
            if (maxId < 1) return Res.json(new JSONObject().put("result", "error").put("data", "bad maxId"));
            for (int i = 0; i < recs.length(); i++) {
                JSONObject rec = recs.getJSONObject(i);
                if (Integer.parseInt(rec.getString("id")) <= maxId) rec.put("received", true);
            }
            return ok("accepted");
        }
        return Res.json(new JSONObject().put("result", "error").put("data", "unknown act " + act));
    }

    // ---- garage, token and autopay flag (act.php) ----

    /** Body {token, oldToken, deviceId, autopayState?, garage: [{docType, docNumber, carNumber?, carRegion?, hasPhoto}]}. */
    private Res act(Req r) throws JSONException {
        JSONObject b = r.json();
        String token = b.optString("token"), old = b.optString("oldToken"), device = b.optString("deviceId");
        if (token.isEmpty()) return error("1", "Не передан токен");
        if (device.isEmpty() || "null".equals(device)) return error("2", "Не передан deviceId");
        JSONArray garage = b.optJSONArray("garage");
        if (garage == null) return error("3", "Нет списка гаража");
        for (int i = 0; i < garage.length(); i++) {
            JSONObject g = garage.optJSONObject(i);
            if (g == null || !g.has("docType") || g.optString("docNumber").isEmpty()) return error("4", "Неверная запись гаража " + i);
        }
        // A token (or the old one it replaces) now held by this device is taken from any other device.
        for (Map.Entry<String, JSONObject> e : devices.entrySet()) {
            String held = e.getValue().optString("token");
            if (!e.getKey().equals(device) && (held.equals(token) || held.equals(old))) e.getValue().put("token", "");
        }
        JSONObject rec = devices.computeIfAbsent(device, d -> new JSONObject());
        rec.put("token", token).put("garage", garage).put("build", r.path.startsWith("/apiTaxes") ? "taxes" : "fines");
        if (b.has("autopayState")) rec.put("autopayState", b.optInt("autopayState"));
        return ok(new JSONObject().put("deviceId", device).put("garageCount", garage.length()).put("autopayState", rec.optInt("autopayState")));
    }

    JSONArray garageOf(String deviceId) throws JSONException {
        JSONObject rec = devices.get(deviceId);
        return rec == null ? null : new JSONArray(rec.getJSONArray("garage").toString());
    }

    String tokenOf(String deviceId) throws JSONException {
        JSONObject rec = devices.get(deviceId);
        return rec == null ? null : rec.getString("token");
    }

    Integer autopayOf(String deviceId) throws JSONException {
        JSONObject rec = devices.get(deviceId);
        return rec == null || !rec.has("autopayState") ? null : rec.getInt("autopayState");
    }
}
