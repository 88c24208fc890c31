/*
 * A stand-in for the wallet server, which cannot be had here: a small working
 * replacement on the plain JDK HTTP server. State lives in memory, seeded from seed.txt beside this
 * file; every answer is computed from that state and the request. Tests call start(port) and stop();
 * as a process: java stubs/server/ru/pelraro/money/wallet/server/WalletServer.java [port] [seed file]
 * (port 8089 by default; the seed path is relative to the working directory, or -Dwallet.seed=...).
 */
package ru.pelraro.money.wallet.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class WalletServer {

    public static final String DEFAULT_SEED = "stubs/server/ru/pelraro/money/wallet/server/seed.txt";

    private static final String[] ERRORS = {"E0001", "Поле не задано или задано неверно", "E0002", "Ключ недействителен",
            "E0003", "Неверный email или пароль", "E0004", "Неверный старый платёжный пароль", "E0005", "Счёт заблокирован",
            "E0006", "Сервис недоступен", "E1000", "Неизвестный магазин, счёт или получатель", "E1001", "Сумма меньше минимальной",
            "E1002", "Сумма больше максимальной", "E1003", "Недостаточно средств", "E1006", "Данные не соответствуют полям магазина",
            "E1007", "Такой платёж только что проведён", "E1008", "Магазин принимает оплату на своей странице",
            "E1009", "Внутренняя ошибка"};
    private static final long REPEAT_MILLIS = 10000;
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");
    private static final Pattern PAIR = Pattern.compile("\"([^\"]*)\"\\s*:\\s*\"([^\"]*)\"");

    static class User {
        String email, main, pay, account, lastOp;
        BigDecimal balance, limit;
        boolean blocked;
        long lastTime;
        List<Map<String, Object>> cards = new ArrayList<>();
        List<Object[]> templates = new ArrayList<>();
        List<Entry> history = new ArrayList<>();
    }

    static class Store {
        String cat, id, name, logo, period, payType, extUrl;
        BigDecimal min, max;
        List<String[]> fields = new ArrayList<>();
    }

    static class Entry {
        String id, reason, type, status, payer, payee, store, details, issuer;
        BigDecimal amount;
        boolean in;
        long ts;
    }

    static class Invoice {
        String id, message, reason, status;
        User issuer, payer;
        BigDecimal amount;
        long ts;
    }

    static class Err extends RuntimeException {
        final String code;

        Err(String code) {
            this.code = code;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> categories = new LinkedHashMap<>();
    private final Map<String, Store> stores = new LinkedHashMap<>();
    private final Map<String, String[]> fees = new LinkedHashMap<>();
    private final Map<String, Invoice> invoices = new LinkedHashMap<>();
    private final List<Object[]> terminals = new ArrayList<>();
    private final Map<String, User> keys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10000;
    private int nextCid = 1;
    private byte[] geoZip;
    private String geoModified;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : null);
        System.out.println("Wallet server stand-in listening on port " + (args.length > 0 ? args[0] : "8089"));
    }

    public static WalletServer start(int port) throws IOException {
        return start(port, null);
    }

    /** seed: a file path; null means -Dwallet.seed or DEFAULT_SEED (relative to the working directory). */
    public static WalletServer start(int port, String seed) throws IOException {
        WalletServer s = new WalletServer();
        s.load(seed != null ? seed : System.getProperty("wallet.seed", DEFAULT_SEED));
        s.server = HttpServer.create(new InetSocketAddress(port), 0);
        s.server.createContext("/api/", x -> s.serve(x, () -> s.api(x)));
        s.server.createContext("/web/", x -> s.serve(x, () -> s.web(x)));
        s.server.createContext("/images/", x -> s.serve(x, () -> send(x, HttpURLConnection.HTTP_OK, "image/png", png(x.getRequestURI().getPath()))));
        s.server.createContext("/geo/", x -> s.serve(x, () -> s.geo(x)));
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    interface Action {
        void run() throws IOException;
    }

    private synchronized void serve(HttpExchange x, Action a) {
        try {
            a.run();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            x.close();
        }
    }

    // ---- seed ----

    private void load(String file) throws IOException {
        long now = System.currentTimeMillis() / 1000;
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] c = line.split("\\|", line.startsWith("field|") ? 6 : -1);
            switch (c[0]) {
                case "user":
                    User u = new User();
                    u.email = c[1]; u.main = c[2]; u.pay = c[3]; u.account = c[4];
                    u.balance = new BigDecimal(c[5]); u.limit = new BigDecimal(c[6]); u.blocked = c[7].equals("1");
                    users.put(u.email, u);
                    break;
                case "card":
                    int cid = Integer.parseInt(c[2]);
                    nextCid = Math.max(nextCid, cid + 1);
                    users.get(c[1]).cards.add(card(cid, c[3], c[4]));
                    break;
                case "category":
                    categories.put(c[1], c[2]);
                    break;
                case "store":
                    Store s = new Store();
                    s.cat = c[1]; s.id = c[2]; s.name = c[3]; s.logo = c[4]; s.min = num(c[5]); s.max = num(c[6]);
                    s.period = c[7]; s.payType = c[8]; s.extUrl = c[9];
                    stores.put(s.id, s);
                    break;
                case "field":
                    stores.get(c[1]).fields.add(new String[]{c[2], c[3], c[4], c[5]});
                    break;
                case "fee":
                    fees.put(c[1], c);
                    break;
                case "template":
                    users.get(c[1]).templates.add(new Object[]{c[2], c[3], c[4], c[5]});
                    break;
                case "history":
                    Entry e = entry(c[2], new BigDecimal(c[3]), c[4].equals("1"), c[6], c[7], c[9], c[10], c[11], c[12], "");
                    e.ts = now - Long.parseLong(c[5]) * 86400;
                    e.status = c[8];
                    users.get(c[1]).history.add(e);
                    break;
                case "invoice":
                    Invoice i = invoice(c[1], users.get(c[2]), users.get(c[3]), new BigDecimal(c[4]), c[6], c[7]);
                    i.ts = now - Long.parseLong(c[5]) * 86400;
                    i.status = c[8];
                    break;
                case "terminal":
                    terminals.add(new Object[]{Long.parseLong(c[1]), null, c[2], c[3], Double.parseDouble(c[5]), Double.parseDouble(c[4])});
                    break;
                default:
                    throw new IOException("Unknown seed line: " + line);
            }
        }
        buildGeo();
    }

    private static Map<String, Object> card(int cid, String number, String flags) {
        Map<String, Object> m = m("cid", cid, "number", number);
        String[] names = {"blocked", "error", "validation_error", "new", "process", "verified", "account", "phone"};
        for (int i = 0; i < names.length; i++) {
            m.put(names[i], String.valueOf(flags.charAt(i)));
        }
        return m;
    }

    private static Entry entry(String id, BigDecimal amount, boolean in, String reason, String type, String payer,
                               String payee, String store, String details, String issuer) {
        Entry e = new Entry();
        e.id = id; e.amount = amount; e.in = in; e.reason = reason; e.type = type; e.payer = payer; e.payee = payee;
        e.store = store; e.details = details; e.issuer = issuer; e.status = "PAID";
        e.ts = System.currentTimeMillis() / 1000;
        return e;
    }

    private Invoice invoice(String id, User issuer, User payer, BigDecimal amount, String message, String reason) {
        Invoice i = new Invoice();
        i.id = id; i.issuer = issuer; i.payer = payer; i.amount = amount; i.message = message; i.reason = reason;
        i.status = "NEW";
        i.ts = System.currentTimeMillis() / 1000;
        invoices.put(id, i);
        return i;
    }

    // ---- API ----

    private void api(HttpExchange x) throws IOException {
        Map<String, String> f = form(x);
        Object answer;
        try {
            Object result = call(x.getRequestURI().getPath().substring("/api/".length()), f);
            if (result == null) {
                send(x, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "Unknown entry point".getBytes(StandardCharsets.UTF_8));
                return;
            }
            answer = m("result", result);
        } catch (Err e) {
            answer = error(e.code);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error("E1009");
        }
        send(x, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> error(String code) {
        for (int i = 0; i < ERRORS.length; i += 2) {
            if (ERRORS[i].equals(code)) {
                return m("error_code", code, "error_message", ERRORS[i + 1]);
            }
        }
        return m("error_code", code);
    }

    private Object call(String op, Map<String, String> f) {
        if (op.equals("login")) {
            User u = users.get(req(f, "email"));
            if (u == null || !u.main.equals(req(f, "mainpwd")) || !u.pay.equals(req(f, "paypwd"))) {
                throw new Err("E0003");
            }
            if (u.blocked) {
                throw new Err("E0005");
            }
            return m("key", newKey(u));
        }
        User u = keys.get(f.get("key"));
        if (u == null) {
            throw new Err("E0002");
        }
        List<Object> list = new ArrayList<>();
        switch (op) {
            case "password":
                if (!u.pay.equals(req(f, "old_pass"))) {
                    throw new Err("E0004");
                }
                u.pay = req(f, "new_pass");
                keys.remove(f.get("key"));
                return m("key", newKey(u));
            case "balance":
                return m("account", u.account, "balance", money(u.balance), "balance_limit", money(u.limit));
            case "cards":
                return u.cards;
            case "categories":
                for (Map.Entry<String, String> c : categories.entrySet()) {
                    list.add(m("id", c.getKey(), "name", c.getValue()));
                }
                return m("categories", list);
            case "category":
                String cat = req(f, "category");
                for (Store s : stores.values()) {
                    if (s.cat.equals(cat)) {
                        list.add(store(s));
                    }
                }
                return m("stores", list);
            case "stores":
                Matcher mt = QUOTED.matcher(unb64(req(f, "items")));
                while (mt.find()) {
                    if (stores.containsKey(mt.group(1))) {
                        list.add(store(stores.get(mt.group(1))));
                    }
                }
                return m("stores", list);
            case "fees":
                for (String[] c : fees.values()) {
                    list.add(m("payment_type", c[1], "fee", c[2], "fee_min", c[3], "fee_max", c[4], "fee_add", c[5],
                            "fee_min_add", c[6], "fee_max_add", c[7]));
                }
                return list;
            case "history":
                String filter = req(f, "filter");
                if (!filter.matches("all|in|out")) {
                    throw new Err("E0001");
                }
                for (Entry e : u.history) {
                    if (filter.equals("all") || e.in == filter.equals("in")) {
                        list.add(m("id", e.id, "amount", money(e.amount), "incoming", e.in ? "1" : "0", "timestamp",
                                String.valueOf(e.ts), "reason", b64(e.reason), "payment_type", b64(e.type), "status",
                                e.status, "payer", e.payer, "payee", e.payee, "store", e.store, "details", b64(e.details),
                                "issuer_id", e.issuer));
                    }
                }
                return list;
            case "invoices":
                for (Invoice i : invoices.values()) {
                    if (i.issuer == u || i.payer == u) {
                        list.add(m("id", i.id, "amount", money(i.amount), "incoming", i.payer == u ? "1" : "0", "timestamp",
                                String.valueOf(i.ts), "message", b64(i.message), "reason", b64(i.reason), "status", i.status));
                    }
                }
                return list;
            case "invoice/pay":
            case "invoice/decline":
                return invoiceOperation(u, req(f, "invoice_number"), op.endsWith("pay"));
            case "payment/store":
                return payStore(u, req(f, "store"), sum(req(f, "sum")), req(f, "store_data"));
            case "payment/make":
                return payUser(u, req(f, "rcpt"), sum(req(f, "sum")), unb64(f.getOrDefault("description", "")));
            case "terminvoice":
                Invoice i = invoice(String.valueOf(nextId++), u, null, sum(req(f, "sum")), req(f, "termgate") + " / "
                        + req(f, "termlogin"), unb64(req(f, "description")));
                return i.id;
            case "templates":
                for (Object[] t : u.templates) {
                    List<Object> fields = new ArrayList<>();
                    for (String p : ((String) t[3]).split(";")) {
                        String[] kv = p.split("=", 2);
                        fields.add(m("label", kv[0], "value", b64(kv[1])));
                    }
                    list.add(m("name", b64((String) t[0]), "store", t[1], "category", t[2], "fields", fields));
                }
                return list;
            default:
                return null;
        }
    }

    private Map<String, Object> store(Store s) {
        List<Object> fields = new ArrayList<>();
        for (String[] fd : s.fields) {
            fields.add(m("name", fd[0], "label", fd[1], "hint", fd[2], "validator", fd[3]));
        }
        return m("id", s.id, "name", s.name, "logo", s.logo, "min_amount", money(s.min), "max_amount", money(s.max),
                "period", s.period, "external", s.extUrl.isEmpty() ? "0" : "1", "external_url", s.extUrl,
                "payment_types", List.of(m("name", "default", "value", s.payType)), "fields", fields);
    }

    private String payStore(User u, String storeId, BigDecimal sum, String data) {
        Store s = stores.get(storeId);
        if (s == null) {
            throw new Err("E1000");
        }
        if (!s.extUrl.isEmpty()) {
            throw new Err("E1008");
        }
        if (s.min != null && sum.compareTo(s.min) < 0) {
            throw new Err("E1001");
        }
        if (s.max != null && sum.compareTo(s.max) > 0) {
            throw new Err("E1002");
        }
        Map<String, String> given = new HashMap<>();
        try {
            Matcher mt = PAIR.matcher(unb64(data));
            while (mt.find()) {
                given.put(mt.group(1), unb64(mt.group(2)));
            }
        } catch (Err e) {
            throw new Err("E1006");
        }
        List<String> values = new ArrayList<>();
        for (String[] fd : s.fields) {
            String v = given.get(fd[0]);
            if (v == null || !fd[3].isEmpty() && !v.matches(fd[3])) {
                throw new Err("E1006");
            }
            values.add(v);
        }
        String details = String.join(";", values);
        BigDecimal fee = fee(s.payType, sum);
        String id = pay(u, null, "store " + s.id + " " + sum + " " + details, sum.add(fee));
        u.history.add(entry(id, sum, false, s.name, "исх. Оплата услуг, комиссия " + money(fee), u.email, s.id, s.id,
                details, ""));
        return id;
    }

    private String payUser(User u, String rcpt, BigDecimal sum, String description) {
        User r = users.get(rcpt);
        if (r == null) {
            throw new Err("E1000");
        }
        String id = pay(u, r, "user " + rcpt + " " + sum + " " + description, sum);
        u.history.add(entry(id, sum, false, "Перевод для " + rcpt, "исх. Перевод", u.email, rcpt, "", description, ""));
        r.history.add(entry(id, sum, true, "Перевод от " + u.email, "Получение Перевод", u.email, rcpt, "", description, ""));
        return id;
    }

    private String invoiceOperation(User u, String number, boolean accept) {
        Invoice i = invoices.get(number);
        if (i == null || i.payer != u || !i.status.equals("NEW")) {
            throw new Err("E1000");
        }
        if (!accept) {
            i.status = "REJECTED";
            return i.id;
        }
        String id = pay(u, i.issuer, "invoice " + i.id, i.amount);
        i.status = "PAID";
        String details = "Счёт " + i.id + ": " + i.reason;
        u.history.add(entry(id, i.amount, false, i.reason, "исх. Оплата счёта", u.email, i.issuer.email, "", details,
                i.issuer.account));
        i.issuer.history.add(entry(id, i.amount, true, i.reason, "Получение Оплата счёта", u.email, i.issuer.email, "",
                details, i.issuer.account));
        return id;
    }

    /** Checks repeat and funds, moves the money and returns the new transaction id. */
    private String pay(User u, User to, String op, BigDecimal total) {
        long now = System.currentTimeMillis();
        if (op.equals(u.lastOp) && now - u.lastTime < REPEAT_MILLIS) {
            throw new Err("E1007");
        }
        if (u.balance.compareTo(total) < 0) {
            throw new Err("E1003");
        }
        u.balance = u.balance.subtract(total);
        if (to != null) {
            to.balance = to.balance.add(total);
        }
        u.lastOp = op;
        u.lastTime = now;
        return String.valueOf(nextId++);
    }

    /** The rule of the app's FeesService, rounded to kopecks. */
    private BigDecimal fee(String type, BigDecimal amount) {
        String[] c = fees.get(type);
        if (c == null) {
            return BigDecimal.ZERO.setScale(2);
        }
        return part(c[2], c[3], c[4], amount).add(part(c[5], c[6], c[7], amount)).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal part(String rate, String min, String max, BigDecimal amount) {
        BigDecimal v = nonNegative(rate).multiply(amount).max(nonNegative(min));
        BigDecimal cap = num(max);
        return cap == null || cap.signum() <= 0 ? v : v.min(cap);
    }

    private static BigDecimal nonNegative(String s) {
        BigDecimal v = num(s);
        return v == null || v.signum() < 0 ? BigDecimal.ZERO : v;
    }

    private String newKey(User u) {
        String key = new BigInteger(130, random).toString(32);
        keys.put(key, u);
        return key;
    }

    private static String req(Map<String, String> f, String name) {
        String v = f.get(name);
        if (v == null || v.isEmpty()) {
            throw new Err("E0001");
        }
        return v;
    }

    private static BigDecimal sum(String s) {
        if (!s.matches("\\d{1,9}(\\.\\d{1,2})?") || new BigDecimal(s).signum() <= 0) {
            throw new Err("E0001");
        }
        return new BigDecimal(s);
    }

    // ---- web pages, images, geo database ----

    private void web(HttpExchange x) throws IOException {
        Map<String, String> f = form(x);
        String page = x.getRequestURI().getPath().substring("/web/".length());
        User u = keys.get(f.get("key"));
        Map<String, Object> card = null;
        if (u != null) {
            for (Map<String, Object> c : u.cards) {
                card = String.valueOf(c.get("cid")).equals(f.get("cid")) ? c : card;
            }
        }
        String key = u == null ? "" : "<input type=\"hidden\" name=\"key\" value=\"" + f.get("key") + "\">";
        String login = "<p>Войдите в кошелёк.</p>";
        switch (page) {
            case "newcard":
                html(x, "Новая карта", u == null ? login : "<form method=\"post\" action=\"/web/newcard/add\">" + key
                        + "<p>Номер карты (16 цифр): <input name=\"number\"></p><input type=\"submit\" value=\"Добавить\"></form>");
                return;
            case "newcard/add":
                String number = f.getOrDefault("number", "").replaceAll("\\s", "");
                if (u == null || !number.matches("\\d{16}")) {
                    html(x, "Новая карта", u == null ? login : "<p>Нужен номер из 16 цифр.</p>");
                    return;
                }
                u.cards.add(card(nextCid++, number.substring(0, 4) + " **** **** " + number.substring(12), "00010000"));
                x.getResponseHeaders().set("Location", "http://" + x.getRequestHeaders().getFirst("Host")
                        + "/web/newcard/done?status=ok&result=added");
                send(x, HttpURLConnection.HTTP_MOVED_TEMP, "text/html", new byte[0]);
                return;
            case "newcard/done":
                html(x, "Новая карта", "<p>Карта добавлена.</p>");
                return;
            case "chkcard":
                html(x, "Проверка карты", card == null ? login : "<form method=\"post\" action=\"/web/chkcard/ok\">" + key
                        + "<input type=\"hidden\" name=\"cid\" value=\"" + card.get("cid") + "\"><p>Карта " + card.get("number")
                        + "</p><input type=\"submit\" value=\"Подтвердить\"></form>");
                return;
            case "chkcard/ok":
                if (card != null) {
                    card.putAll(m("new", "0", "validation_error", "0", "verified", "1"));
                }
                html(x, "Проверка карты", card == null ? login : "<p>Карта " + card.get("number") + " подтверждена.</p>");
                return;
            default:
                String[] pages = {"help", "Помощь", "replenish", "Пополнение кошелька", "paycard", "Оплата картой",
                        "register", "Регистрация", "restore", "Восстановление пароля"};
                for (int i = 0; i < pages.length; i += 2) {
                    if (pages[i].equals(page)) {
                        html(x, pages[i + 1], "<p>Страница заглушки сервера кошелька.</p>");
                        return;
                    }
                }
                send(x, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void html(HttpExchange x, String title, String body) throws IOException {
        send(x, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A plain square coloured by the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 48 * 48; i++) {
            image.setRGB(i % 48, i / 48, name.hashCode() & 0x7f7f7f | 0x404040);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private void geo(HttpExchange x) throws IOException {
        if (!x.getRequestURI().getPath().equals("/geo/DMRGeoDataModel.sqlite.zip")) {
            send(x, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
            return;
        }
        x.getResponseHeaders().set("Last-Modified", geoModified);
        if (x.getRequestMethod().equals("HEAD")) {
            x.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
        } else {
            send(x, HttpURLConnection.HTTP_OK, "application/zip", geoZip);
        }
    }

    /** Zoom levels 1..19 (the app asks for map zoom - 2), every terminal on each of them. */
    private void buildGeo() throws IOException {
        List<Object[]> zooms = new ArrayList<>();
        List<Object[]> clusters = new ArrayList<>();
        for (long z = 1; z <= 19; z++) {
            double delta = 360.0 / (1L << (z + 1));
            zooms.add(new Object[]{z, null, delta, delta});
            for (Object[] t : terminals) {
                clusters.add(new Object[]{(long) clusters.size() + 1, null, z, t[0]});
            }
        }
        byte[] db = SqliteFile.build(new String[]{
                "CREATE TABLE GEO_DATA (ID INTEGER PRIMARY KEY, TYPE TEXT, ADDRESS TEXT, LONGITUDE REAL, LATITUDE REAL)",
                "CREATE TABLE GEO_CLUSTERS (ID INTEGER PRIMARY KEY, ZOOM_LEVEL_ID INTEGER, PIN_ID INTEGER)",
                "CREATE TABLE GEO_ZOOM_LEVEL (ID INTEGER PRIMARY KEY, LATITUDE_DELTA REAL, LONGITUDE_DELTA REAL)"},
                List.of(terminals, clusters, zooms));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("DMRGeoDataModel.sqlite"));
            zip.write(db);
            zip.closeEntry();
        }
        geoZip = out.toByteArray();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        geoModified = format.format(new Date(System.currentTimeMillis() / 1000 * 1000));
    }

    /** Writes an SQLite 3 file by its documented format: one leaf page per table, page 1 for sqlite_master. */
    static class SqliteFile {
        static final int PAGE = 4096;

        static byte[] build(String[] sqls, List<List<Object[]>> tables) {
            ByteBuffer db = ByteBuffer.allocate(PAGE * (sqls.length + 1));
            List<Object[]> master = new ArrayList<>();
            for (int t = 0; t < sqls.length; t++) {
                String name = sqls[t].split(" ")[2];
                master.add(new Object[]{(long) t + 1, "table", name, name, (long) t + 2, sqls[t]});
                page(db, PAGE * (t + 1), 0, tables.get(t));
            }
            page(db, 0, 100, master);
            db.position(0);
            db.put("SQLite format 3\0".getBytes(StandardCharsets.US_ASCII));
            db.putShort((short) PAGE).put(new byte[]{1, 1, 0, 64, 32, 32});
            db.putInt(1).putInt(sqls.length + 1).putInt(0).putInt(0).putInt(sqls.length).putInt(4).putInt(0).putInt(0); // schema cookie: one per CREATE TABLE, as sqlite3 writes it
            db.putInt(1).putInt(1); // UTF-8, user_version 1 (GeoDBHelper's DATABASE_VERSION)
            db.putInt(92, 1).putInt(96, 3046001);
            return db.array();
        }

        /** A table leaf page; each row is {rowid, column values...}. */
        static void page(ByteBuffer db, int base, int header, List<Object[]> rows) {
            int end = base + PAGE;
            int pointer = base + header + 8;
            db.put(base + header, (byte) 13).putShort(base + header + 3, (short) rows.size());
            for (Object[] row : rows) {
                byte[] cell = cell(row);
                end -= cell.length;
                // Every row of a table must fit on its single 4096-byte page, whereas sqlite3
                // spreads a large table over further pages; when the rows do not fit, the build
                // ends with an exception.
                if (end < pointer + 2) {
                    throw new IllegalStateException("Too many terminals for one page");
                }
                db.position(end);
                db.put(cell);
                db.putShort(pointer, (short) (end - base));
                pointer += 2;
            }
            db.putShort(base + header + 5, (short) (end - base));
        }

        static byte[] cell(Object[] row) {
            ByteArrayOutputStream types = new ByteArrayOutputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 1; i < row.length; i++) {
                Object v = row[i];
                if (v == null) {
                    types.write(0);
                } else if (v instanceof String) {
                    byte[] s = ((String) v).getBytes(StandardCharsets.UTF_8);
                    varint(types, s.length * 2L + 13);
                    body.write(s, 0, s.length);
                } else if (v instanceof Double) {
                    types.write(7);
                    body.write(ByteBuffer.allocate(8).putDouble((Double) v).array(), 0, 8);
                } else {
                    long n = (Long) v;
                    // Integers are written in 1, 2, 4 or 8 bytes only, while sqlite3 also has
                    // 3-byte and 6-byte forms; a reader accepts either.
                    int size = n == (byte) n ? 1 : n == (short) n ? 2 : n == (int) n ? 4 : 8;
                    types.write(size == 8 ? 6 : size == 4 ? 4 : size);
                    for (int b = size - 1; b >= 0; b--) {
                        body.write((int) (n >>> (8 * b)));
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            varint(out, types.size() + 1 + body.size()); // the record header stays under 128 bytes
            varint(out, (Long) row[0]);
            varint(out, types.size() + 1);
            out.write(types.toByteArray(), 0, types.size());
            out.write(body.toByteArray(), 0, body.size());
            return out.toByteArray();
        }

        static void varint(ByteArrayOutputStream out, long v) {
            int n = 1;
            while (n < 8 && (v >>> (7 * n)) != 0) {
                n++;
            }
            for (int i = n - 1; i >= 0; i--) {
                out.write((int) ((v >>> (7 * i)) & 0x7f) | (i > 0 ? 0x80 : 0));
            }
        }
    }

    // ---- plumbing ----

    private static Map<String, String> form(HttpExchange x) throws IOException {
        Map<String, String> f = new HashMap<>();
        String query = x.getRequestURI().getRawQuery();
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String p : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = p.indexOf('=');
            if (i > 0) {
                f.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            x.getResponseBody().write(body);
        }
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o) {
                sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        if (o == null || o instanceof Number) {
            return String.valueOf(o);
        }
        for (char c : o.toString().toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + sb + "\"";
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String unb64(String s) {
        try {
            return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Err("E0001");
        }
    }

    private static BigDecimal num(String s) {
        try {
            return s == null || s.isEmpty() ? null : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(BigDecimal v) {
        return v == null ? null : v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
