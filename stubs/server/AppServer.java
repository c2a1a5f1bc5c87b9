// Stand-in for the app's own server: a small HTTP server (the JDK's com.sun.net.httpserver) on the loopback
// address that answers the app's calls from its data files (server/data: regions, NPWPs, vouchers, prices,
// config) and keeps in memory what the app sent.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
    static final String PACKAGE = "com.cyrizo.verikode";
    static final String PART = "api";
    static final String SPLASH = "splash";
    static final String HEADER_NAME = "X-Verikode-Key";
    static final String HEADER_VALUE = "vk-local-5e81c3";

    private final HttpServer http;
    private final JSONObject regions, prices;
    private final JSONArray npwps, vouchers;
    private final String config;
    /** Request path → Server_loc ("splash" for the bare splash call). */
    private final Map<String, String> routes = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();

    private AppServer(int port) throws IOException, JSONException {
        regions = new JSONObject(read("regions.json"));
        prices = new JSONObject(read("prices.json"));
        npwps = new JSONArray(read("npwp.json"));
        vouchers = new JSONArray(read("vouchers.json"));
        config = read("config.json");
        String api = "/" + PART + "/";
        routes.put(api + SPLASH, "splash");
        JSONArray urls = new JSONObject(config).getJSONArray("Url_data");
        for (int i = 0; i < urls.length(); i++) {
            // ServerApi puts the splash path in front of the splash_* urls, the others follow the API folder
            String loc = urls.getJSONObject(i).getString("Server_loc");
            String url = urls.getJSONObject(i).getString("Server_url");
            routes.put(api + (loc.startsWith("splash_") ? SPLASH + url : url), loc);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the loopback address; port 0 takes any free port. */
    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("server could not start", e);
        }
    }

    public static void main(String[] args) {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("server at " + server.baseUrl() + " (remote config " + server.baseUrl() + "/remote-config)");
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Fields of the last call to that Server_loc ("splash", "cekktp", ...), or null when none came. */
    public synchronized Map<String, String> lastRequest(String serverLoc) {
        List<Map<String, String>> list = received.get(serverLoc);
        return list == null ? null : new LinkedHashMap<>(list.get(list.size() - 1));
    }

    /** Bills received, each with its fields plus invoice, total and status (always "UNPAID"). */
    public synchronized List<Map<String, String>> orders() {
        return new ArrayList<>(orders);
    }

    /** Splash calls that carried account fields (personId, personEmail or oauth). */
    public synchronized List<Map<String, String>> accounts() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> f : received.getOrDefault("splash", new ArrayList<>())) {
            if (f.containsKey("personId") || f.containsKey("personEmail") || f.containsKey("oauth")) list.add(f);
        }
        return list;
    }

    /**
     * Adds a voucher as if it had been bought and paid for; only tests call this, so no voucher becomes
     * active through the server otherwise.
     */
    public synchronized void addVoucher(String code, String akses, String end, String... jenis) throws JSONException {
        vouchers.put(new JSONObject().put("usr_voucher", code).put("usr_akses", akses).put("usr_end", end).put("jenis", new JSONArray(jenis)));
    }

    /** Push ids sent to splash_set_fid. */
    public synchronized List<String> fids() {
        List<String> list = new ArrayList<>();
        for (Map<String, String> f : received.getOrDefault("splash_set_fid", new ArrayList<>())) list.add(f.get("fcm_id"));
        return list;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> fields = fields(ex);
            if (path.equals("/remote-config")) {
                body = remoteConfig().toString();
            } else if (path.equals("/endpoints")) {
                keep("endpoints", fields);
                type = "text/plain; charset=utf-8";
                body = PACKAGE + ", VeriKode, " + PART + ", " + enc(baseUrl() + "/" + PART + "/") + ", " + SPLASH + ", " + headerValue();
            } else if (!routes.containsKey(path)) {
                code = 404;
                body = "{\"Status\":\"false\"}";
            } else if (!HEADER_VALUE.equals(ex.getRequestHeaders().getFirst(HEADER_NAME))) {
                code = 401;
                body = "{\"Status\":\"false\"}";
            } else {
                keep(routes.get(path), fields);
                body = answer(routes.get(path), fields).toString();
            }
        } catch (JSONException e) {
            code = 400;
            body = "{\"Status\":\"false\"}";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String loc, Map<String, String> f) throws JSONException {
        JSONObject ok = new JSONObject().put("Status", "true");
        switch (loc) {
            case "splash":
                JSONObject conf = new JSONObject(config);
                // vouchers that have run out, so an app holding one drops it; active ones are never handed out here
                JSONArray ended = new JSONArray();
                for (int i = 0; i < vouchers.length(); i++) {
                    JSONObject v = voucher(vouchers.getJSONObject(i));
                    if (v.getString("usr_status").equals("E")) ended.put(v.put("detail", v.getJSONArray("detail").get(0)));
                }
                return conf.put("Voucher", new JSONObject().put("Status", "true").put("Data", ended));
            case "cekktp":
                return ok.put("Data", checkNik(f.getOrDefault("nik_data", "").trim()));
            case "ceknpwp":
                return ok.put("Data", checkNpwp(f.getOrDefault("npwp_data", "").replaceAll("\\D", "")));
            case "cekpos":
                return ok.put("Data", postalCodes(f.getOrDefault("pos_data", "").trim()));
            case "usrvcr":
                for (int i = 0; i < vouchers.length(); i++) {
                    if (vouchers.getJSONObject(i).getString("usr_voucher").equals(f.getOrDefault("voucher_data", "").trim())) {
                        return ok.put("Data", new JSONArray().put(voucher(vouchers.getJSONObject(i))));
                    }
                }
                return ok.put("Data", "NULL");
            case "usrvcr_hrga":
                return ok.put("Data", prices.getJSONArray("Data")).put("Status_Pembayaran", prices.getString("Status_Pembayaran"));
            case "usrvcr_bill_prosess":
                return ok.put("Data", bill(f));
            default:
                return ok;
        }
    }

    private JSONObject checkNik(String nik) throws JSONException {
        if (!nik.matches("\\d{16}")) return result("404", "NIK harus 16 angka");
        JSONObject[] region = region(nik.substring(0, 6));
        if (region == null) return result("404", "Kode wilayah " + nik.substring(0, 6) + " tidak dikenal");
        int day = Integer.parseInt(nik.substring(6, 8));
        boolean woman = day > 40;
        LocalDate today = LocalDate.now();
        int yy = Integer.parseInt(nik.substring(10, 12));
        LocalDate birth = null;
        try {
            birth = LocalDate.of(yy <= today.getYear() % 100 ? 2000 + yy : 1900 + yy,
                    Integer.parseInt(nik.substring(8, 10)), woman ? day - 40 : day);
        } catch (DateTimeException e) {
            // impossible day or month
        }
        if (birth == null || birth.isAfter(today)) return result("404", "Tanggal lahir pada NIK tidak mungkin");
        // a NIK names no kelurahan; pos lists the postal codes of its kecamatan
        Set<String> pos = new LinkedHashSet<>();
        JSONObject kel = region[2].getJSONObject("kel");
        for (Iterator<String> k = kel.keys(); k.hasNext(); ) pos.add(kel.getString(k.next()));
        JSONObject data = new JSONObject().put("nik", nik).put("jk", woman ? "PEREMPUAN" : "LAKI-LAKI")
                .put("tgl", birth.toString()).put("prov", region[0].getString("nama")).put("kab", region[1].getString("nama"))
                .put("kec", region[2].getString("nama")).put("kel", "-").put("pos", String.join(", ", pos));
        return result("200", new JSONObject().put("data", data));
    }

    private JSONObject checkNpwp(String npwp) throws JSONException {
        for (int i = 0; i < npwps.length(); i++) {
            JSONObject rec = npwps.getJSONObject(i);
            if (!rec.getString("NPWP").equals(npwp)) continue;
            JSONObject[] region = region(rec.getString("WILAYAH"));
            JSONObject data = new JSONObject(rec.toString());
            data.remove("WILAYAH");
            data.put("PROVINSI", region[0].getString("nama")).put("KABKOT", region[1].getString("nama"))
                    .put("KECAMATAN", region[2].getString("nama"));
            return result("200", new JSONObject().put("data", data));
        }
        return result("404", "NPWP tidak terdaftar");
    }

    private JSONObject postalCodes(String code) throws JSONException {
        JSONObject[] region = code.matches("\\d{6}") ? region(code) : null;
        if (region == null) return result("404", "Kode kecamatan " + code + " tidak dikenal");
        JSONArray rows = new JSONArray();
        JSONObject kel = region[2].getJSONObject("kel");
        for (Iterator<String> k = kel.keys(); k.hasNext(); ) {
            String name = k.next();
            rows.put(new JSONObject().put("nama_kelurahan", name).put("nama_kecamatan", region[2].getString("nama"))
                    .put("nama_kota", region[1].getString("nama")).put("nama_provinsi", region[0].getString("nama"))
                    .put("kode_pos", kel.getString(name)));
        }
        return result("200", new JSONObject().put("data", rows));
    }

    /** Checks the order, prices it like the app's dialog (sum of chosen prices × qty × months) and keeps it unpaid. */
    private JSONObject bill(Map<String, String> f) throws JSONException {
        long sum = 0;
        List<String> chosen = new ArrayList<>();
        JSONArray list = prices.getJSONArray("Data");
        for (int i = 0; i < list.length(); i++) {
            String jenis = list.getJSONObject(i).getString("jenis");
            if ("OK".equals(f.get(jenis.toLowerCase() + "_status_data"))) {
                chosen.add(jenis);
                sum += Long.parseLong(list.getJSONObject(i).getString("harga"));
            }
        }
        if (chosen.isEmpty()) return result("400", "Pilih minimal satu jenis voucher");
        String qty = f.getOrDefault("qty_data", ""), months = f.getOrDefault("bln_data", "");
        if (!qty.matches("[1-9]\\d{0,3}") || !months.matches("[1-9]\\d{0,2}")) return result("400", "Jumlah atau masa voucher tidak valid");
        String email = f.getOrDefault("email_data", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return result("400", "Alamat email tidak valid");
        long total = sum * Integer.parseInt(qty) * Integer.parseInt(months);
        Map<String, String> order = new LinkedHashMap<>(f);
        order.put("invoice", String.format("INV-%04d", orders.size() + 1));
        order.put("total", String.valueOf(total));
        order.put("status", "UNPAID");
        orders.add(order);
        return result("200", "Tagihan " + order.get("invoice") + " (" + String.join(", ", chosen) + ") sebesar Rp" + total
                + ",- dikirim ke " + email + ". Voucher aktif setelah pembayaran.");
    }

    /** A voucher as the app reads it, its status from today's date. */
    private static JSONObject voucher(JSONObject v) throws JSONException {
        String code = v.getString("usr_voucher");
        JSONArray detail = new JSONArray();
        JSONArray jenis = v.getJSONArray("jenis");
        for (int i = 0; i < jenis.length(); i++) {
            detail.put(new JSONObject().put("usr_voucher", code).put("jenis_voucher", jenis.getString(i)));
        }
        boolean ended = LocalDate.parse(v.getString("usr_end")).isBefore(LocalDate.now());
        return new JSONObject().put("usr_voucher", code).put("usr_status", ended ? "E" : "A")
                .put("usr_akses", v.getString("usr_akses")).put("usr_end", v.getString("usr_end")).put("detail", detail);
    }

    /** Province, kabupaten/kota and kecamatan of a 6-digit code, or null when one of them is unknown. */
    private JSONObject[] region(String code) throws JSONException {
        JSONObject prov = regions.optJSONObject(code.substring(0, 2));
        JSONObject kab = prov == null ? null : prov.getJSONObject("kab").optJSONObject(code.substring(0, 4));
        JSONObject kec = kab == null ? null : kab.getJSONObject("kec").optJSONObject(code);
        return kec == null ? null : new JSONObject[]{prov, kab, kec};
    }

    private static JSONObject result(String status, Object message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private JSONObject remoteConfig() throws JSONException {
        JSONObject source = new JSONObject().put("package", PACKAGE).put("endpoint", enc(baseUrl() + "/"))
                .put("part", PART).put("url", baseUrl() + "/endpoints").put("splash", SPLASH).put("header_value", headerValue());
        return new JSONObject().put("source", new JSONArray().put(source).toString());
    }

    private static String headerValue() {
        return enc(HEADER_NAME) + "-@@@-" + enc(HEADER_VALUE);
    }

    /** The app's CipherUtil encoding: Base64 of the UTF-8 text. */
    private static String enc(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private void keep(String loc, Map<String, String> fields) {
        received.computeIfAbsent(loc, k -> new ArrayList<>()).add(fields);
    }

    /** Query parameters plus the fields of a JSON body (PUT and POST send one). */
    private static Map<String, String> fields(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> f = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (!pair.isEmpty()) f.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> k = json.keys(); k.hasNext(); ) {
                String key = k.next();
                f.put(key, json.getString(key));
            }
        }
        return f;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String read(String name) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream("/server/data/" + name)) {
            if (in == null) throw new IOException("missing server/data/" + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
