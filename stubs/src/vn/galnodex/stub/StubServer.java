/*
 * Stand-in for every backend the app calls (the config host, service-one and service-two, the config's api_url,
 * the game server api.studio-games and its siblings, the utility server of vn.go.fenvibex, YouTube's watch pages,
 * Facebook's Graph API for the SDK's sign-in)
 * and for the realtime game server (StubShow), as one local HTTP server on OkHttp's mockwebserver (and its TLS twin, a
 * self-signed certificate of 127.0.0.1, for the show's wss:// socket).
 * With -Distudio.server=<its url> the app sends https://host/path to <url>/host/path, so the first path
 * segments that look like a host are dropped and the rest is dispatched. State is seeded from stubs/data/seed.json
 * and changed by the calls that change it; "@@" in it stands for this server's host:port.
 * Start: main() (prints the URL, runs until killed) or StubServer.start() in a test (a free port, returns the URL).
 */
package vn.galnodex.stub;

import com.google.gson.*;
import java.io.*;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import okhttp3.HttpUrl;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okhttp3.mockwebserver.*;

public class StubServer extends Dispatcher {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] STATUS = {"Chưa sử dụng", "Đang bán", "Đã tặng", "Đã sử dụng", "", "Hết hạn", "Đã bán", "Chờ xác nhận", "Chưa sử dụng", "Chờ xử lý"};
    final MockWebServer server = new MockWebServer();
    /** The same server over TLS, for the show's wss:// socket ("wss://@@" in the seed). */
    final MockWebServer tls = new MockWebServer();
    String tlsHost;
    final JsonObject db;
    final StubShow show = new StubShow(this);
    final Map<String, byte[]> media = new HashMap<>();
    final Random rnd = new Random();
    String host;

    StubServer(JsonObject seed) {
        db = seed;
    }

    /** Starts a fresh stand-in on a free port and returns its base URL, e.g. http://127.0.0.1:41234. */
    public static String start() {
        return start(0).url();
    }

    public static StubServer start(int port) {
        try {
            Path f = Paths.get(System.getProperty("stub.seed", "stubs/data/seed.json"));
            if (!Files.exists(f)) f = Paths.get("..").resolve(f);
            StubServer s = new StubServer(JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)).getAsJsonObject());
            s.server.setDispatcher(s);
            s.server.start(InetAddress.getByName("127.0.0.1"), port);
            s.host = "127.0.0.1:" + s.server.getPort();
            s.tls.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate()).build().sslSocketFactory(), false);
            s.tls.setDispatcher(s);
            s.tls.start(InetAddress.getByName("127.0.0.1"), 0);
            s.tlsHost = "127.0.0.1:" + s.tls.getPort();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://" + host;
    }

    /** The self-signed certificate of 127.0.0.1 the TLS side serves: one a JVM (kept in a system property), so a client trusts it once. */
    public static HeldCertificate certificate() {
        String pem = System.getProperty("stub.tls.pem");
        if (pem == null) {
            HeldCertificate c = new HeldCertificate.Builder().commonName("127.0.0.1").addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build();
            System.setProperty("stub.tls.pem", pem = c.certificatePem() + c.privateKeyPkcs8Pem());
        }
        return HeldCertificate.decode(pem);
    }

    public void stop() throws IOException {
        server.shutdown();
        tls.shutdown();
    }

    public static void main(String[] a) throws InterruptedException {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8089);
        System.out.println("[stub] serving " + s.url() + " (run the app with -Distudio.server=" + s.url() + "), and wss://" + s.tlsHost + " with a self-signed certificate");
        Thread.currentThread().join();
    }

    static void log(String m) {
        System.out.println("[stub] " + m);
    }

    // ---- one request ----
    final class Req {
        final String path, hosts, body;
        final Map<String, String> p = new HashMap<>();
        final List<String> seg, files = new ArrayList<>();
        final RecordedRequest r;

        Req(RecordedRequest r) {
            this.r = r;
            HttpUrl u = r.getRequestUrl();
            List<String> s = new ArrayList<>(u.pathSegments());
            String h = "";
            while (s.size() > 1 && s.get(0).matches("[\\w-]+(\\.[\\w-]+)+(:\\d+)?") && !s.get(0).matches("v[\\d.]+")) h += s.remove(0) + " ";
            if (s.size() > 1 && s.get(0).equals("api") && s.get(1).matches("v[\\d.]+")) s.remove(0);
            while (s.size() > 0 && s.get(s.size() - 1).isEmpty()) s.remove(s.size() - 1);
            seg = s;
            path = String.join("/", s);
            hosts = h;
            if (u.encodedQuery() != null) for (String kv : u.encodedQuery().split("&")) put(kv);
            byte[] b = r.getBody().readByteArray();
            body = new String(b, StandardCharsets.UTF_8);
            String ct = String.valueOf(r.getHeader("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(b, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
            else if (b.length > 0 && !body.trim().startsWith("{")) for (String kv : body.split("&")) put(kv);
        }

        void put(String kv) {
            int i = kv.indexOf('=');
            p.put(dec(i < 0 ? kv : kv.substring(0, i)).replaceFirst("^\\?+", ""), i < 0 ? "" : dec(kv.substring(i + 1)));
        }

        String dec(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** Text parts become params; a file part is kept and its param becomes the URL it is served at. */
        void multipart(byte[] b, String boundary) {
            String all = new String(b, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int e = part.indexOf("\r\n\r\n");
                if (e < 0) continue;
                String head = part.substring(0, e), v = part.substring(e + 4);
                if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
                Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!n.find()) continue;
                if (f.find()) {
                    String id = "up/" + (media.size() + 1) + "-" + f.group(1).replaceAll("[^\\w.-]", "_");
                    media.put(id, v.getBytes(StandardCharsets.ISO_8859_1));
                    p.put(n.group(1), "http://@@/media/" + id);
                    files.add(n.group(1));
                } else p.put(n.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int num(String k, int d) {
            try {
                return Integer.parseInt(get(k).trim());
            } catch (NumberFormatException e) {
                return d;
            }
        }

        String file() {
            return files.isEmpty() ? "" : get(files.get(0));
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest rr) {
        Req q = new Req(rr);
        try {
            if ("websocket".equalsIgnoreCase(rr.getHeader("Upgrade"))) return show.open(q);
            if (q.hosts.contains("youtu")) return youtube(q);
            if (q.hosts.contains("graph.facebook")) return graph(q);
            if (q.path.startsWith("media/")) return media(q.path.substring(6));
            if (q.path.startsWith("AppUtil/")) return util(q);
            MockResponse m = api(q);
            if (m == null) m = game(q);
            if (m == null) m = show.api(q);
            return m != null ? m : err(404, "Không tìm thấy: " + q.path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return err(500, String.valueOf(e));
        }
    }

    // ---- JSON helpers ----
    JsonArray arr(String k) {
        if (!db.has(k)) db.add(k, new JsonArray());
        return db.getAsJsonArray(k);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject find(JsonArray a, String k, String v) {
        for (JsonElement e : a) if (s(e.getAsJsonObject(), k).equals(v)) return e.getAsJsonObject();
        return null;
    }

    static JsonArray where(JsonArray a, java.util.function.Predicate<JsonObject> f) {
        JsonArray o = new JsonArray();
        for (JsonElement e : a) if (f.test(e.getAsJsonObject())) o.add(e);
        return o;
    }

    int next(JsonArray a, String k) {
        int m = 0;
        for (JsonElement e : a) m = Math.max(m, Integer.parseInt("0" + s(e.getAsJsonObject(), k).replaceAll("\\D", "")));
        return m + 1;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A copy without the stand-in's own "_" fields. */
    static JsonElement pub(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) if (!x.getKey().startsWith("_")) o.add(x.getKey(), pub(x.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(pub(x));
            return a;
        }
        return e;
    }

    String out(JsonElement e) {
        return GSON.toJson(pub(e)).replace("wss://@@", "wss://" + tlsHost).replace("@@", host);
    }

    MockResponse json(JsonElement e) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(out(e));
    }

    MockResponse env(int status, String msg, Object result) {
        return json(obj("status", status, "msg", msg, "result", result));
    }

    MockResponse ok(Object result) {
        return env(200, "Thành công", result);
    }

    MockResponse err(int status, String msg) {
        return env(status, msg, null);
    }

    MockResponse text(String t) {
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(t.replace("@@", host));
    }

    /** A page of a newest-first list: after the update_at cursor when given, else by page and limit. */
    static JsonArray page(JsonArray a, Req q) {
        String cur = q.get("update_at");
        int limit = q.num("limit", 10), from = cur.isEmpty() ? (q.num("page", 1) - 1) * limit : 0;
        JsonArray o = new JsonArray();
        for (JsonElement e : a) {
            if (!cur.isEmpty() && s(e.getAsJsonObject(), "publishDate").compareTo(cur) >= 0) continue;
            if (from-- <= 0 && o.size() < limit) o.add(e);
        }
        return o;
    }

    // ---- users ----
    JsonObject user(Req q) {
        String t = q.get("access_token"), a = q.r.getHeader("Authorization");
        if (t.isEmpty() && a != null) t = a.replace("Bearer ", "");
        return t.isEmpty() ? find(arr("users"), "id", q.get("userid")) : find(arr("users"), "access_token", t);
    }

    /** The OTP last sent to this phone and not yet used (what the SMS carried), or "". */
    public synchronized String otpSentTo(String phone) {
        return s(byPhone(phone), "_otp");
    }

    JsonObject byPhone(String ph) {
        return find(arr("users"), "phone", ph);
    }

    MockResponse otp(JsonObject u, int status) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        u.addProperty("_otp", code);
        log("SMS to " + s(u, "phone") + ": Ma xac thuc iStudio cua ban la " + code);
        return env(status, "Mã xác thực đã được gửi tới số " + s(u, "phone"), 60);
    }

    String name(JsonObject u) {
        return u == null ? "" : s(u, "fullname").isEmpty() ? s(u, "phone") : s(u, "fullname");
    }

    MockResponse users(Req q) {
        JsonObject u = q.path.startsWith("v1/oauth") ? byPhone(q.get("phone")) : user(q);
        String pw = q.get("password");
        switch (q.path) {
            case "v1/oauth/register":
                if (q.get("phone").length() < 10) return err(400, "Số điện thoại không hợp lệ");
                if (!pw.equals(q.get("confirm_password"))) return err(400, "Mật khẩu xác nhận không khớp");
                if (u != null && u.has("access_token")) return err(400, "Số điện thoại đã được đăng ký");
                int id = next(arr("users"), "id");
                if (u == null) arr("users").add(u = obj("id", id, "phone", q.get("phone"), "role", "user", "users_status", "1", "chip", 0,
                        "avatar", "http://@@/media/u" + id + "_96x96.png", "share_id", "ID" + q.get("phone").substring(6),
                        "url_forum", "http://@@/media/forum.html", "userForum", q.get("phone"), "passForum", String.format("%06d", rnd.nextInt(1000000))));
                for (String k : new String[]{"fullname", "email", "social_id", "gender", "job", "address"}) if (!q.get(k).isEmpty()) u.addProperty(k, q.get(k));
                if (q.get("presenter_type").equals("user")) u.addProperty("_presenter", q.get("presenter_value"));
                u.addProperty("_pw", pw);
                u.addProperty("is_password", pw.isEmpty());
                return otp(u, q.get("type").equals("facebook") ? 200 : 100); // the Facebook sign-up (UserEnterPhoneActivity) goes on at 200
            case "v1/oauth/forget":
                if (u == null || !u.has("access_token")) return err(404, "Số điện thoại chưa được đăng ký");
                u.addProperty("is_password", true);
                return otp(u, 200);
            case "v1/oauth/sendotp":
                return u == null ? err(404, "Số điện thoại chưa được đăng ký") : otp(u, 200);
            case "v1/oauth/verifyotp":
                if (u == null || !q.get("otp").equals(s(u, "_otp"))) return err(400, "Mã xác thực không đúng");
                u.remove("_otp");
                if (!u.has("access_token")) u.addProperty("access_token", "tk" + Long.toHexString(rnd.nextLong()));
                return env(200, "Xác thực thành công", u);
            case "v1/oauth/login":
                boolean fb = q.get("type").equals("facebook");
                if (fb) u = q.get("social_id").isEmpty() ? null : find(arr("users"), "social_id", q.get("social_id"));
                if (u == null || !u.has("access_token")) return err(404, "Tài khoản không tồn tại");
                return fb || pw.equals(s(u, "_pw")) ? env(200, "Đăng nhập thành công", u) : err(401, "Mật khẩu không đúng");
        }
        if (u == null) return err(401, "Phiên đăng nhập không hợp lệ, vui lòng đăng nhập lại");
        switch (q.path) {
            case "v2/user/auto":
                return ok(u);
            case "v1/user/changePassword":
                if (pw.length() < 6 || !pw.equals(q.get("confirm_password"))) return err(400, "Mật khẩu không hợp lệ hoặc không khớp");
                u.addProperty("_pw", pw);
                u.addProperty("is_password", false);
                return env(200, "Đổi mật khẩu thành công", null);
            case "v2/user/update":
                for (String k : new String[]{"fullname", "birthday", "address", "gender", "job"}) if (q.p.containsKey(k)) u.addProperty(k, q.get(k));
                if (!q.get("username").isEmpty()) u.addProperty("userForum", q.get("username"));
                if (!pw.isEmpty()) u.addProperty("passForum", pw);
                return env(200, "Cập nhật thông tin thành công", null);
            case "v1/user/avatar":
                if (q.file().isEmpty()) return err(400, "Không có ảnh");
                u.addProperty("avatar", q.file());
                return env(200, "Cập nhật ảnh đại diện thành công", q.file());
        }
        return null;
    }

    // ---- the app's own endpoints (config, content, account, vouchers, support chat, groups) ----
    MockResponse api(Req q) {
        String p = q.path;
        if (p.startsWith("v1/oauth") || p.startsWith("v2/user/auto") || p.equals("v1/user/changePassword") || p.equals("v2/user/update") || p.equals("v1/user/avatar"))
            return users(q);
        if (p.startsWith("v2.1/istudio/")) return istudio(q, p.substring(13));
        switch (p) {
            case "v2/config":
                return ok(db.get("config"));
            case "v1.0/tuongtactv/configPopup":
                return ok(arr("popups").get(0));
            case "v2/user/registerdevice": {
                JsonObject d = find(arr("devices"), "id", q.get("id"));
                if (d == null) arr("devices").add(d = obj("id", String.valueOf(next(arr("devices"), "id"))));
                d.addProperty("fcm_token", q.get("device_id"));
                d.addProperty("name", q.get("name"));
                return ok(obj("id", s(d, "id")));
            }
            case "v2/user/device": {
                JsonObject d = find(arr("devices"), "id", q.get("device_id"));
                if (d == null) return err(404, "Thiết bị chưa được đăng ký");
                d.addProperty("access_token", q.get("access_token"));
                return env(200, "Đã gắn thiết bị với tài khoản", null);
            }
            case "v1.0/partnertv/get-username": {
                JsonObject u = find(arr("users"), "id", q.get("userid"));
                return u == null ? env(404, "Không tìm thấy người giới thiệu", "Mã giới thiệu không tồn tại") : json(obj("status", 200, "msg", "Thành công", "result", name(u), "avatar", s(u, "avatar")));
            }
            case "v1.0/tuongtactv/getintroduce": {
                JsonArray o = new JsonArray();
                for (JsonElement e : where(arr("users"), u -> s(u, "_presenter").equals(q.get("presenter_id")))) {
                    JsonObject u = e.getAsJsonObject();
                    o.add(obj("id", s(u, "id"), "user_id", s(u, "id"), "full_name", name(u), "avatar", s(u, "avatar"), "status_interactive", s(u, "_si"), "status_text", s(u, "_st")));
                }
                return ok(o);
            }
            case "v2/apphome": {
                JsonArray cards = new JsonArray();
                for (JsonElement e : arr("home")) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.add("data", arr(s(c, "_from")));
                    cards.add(c);
                }
                return ok(cards);
            }
            case "v2/topnews":
                return ok(page(byCategory(arr("news"), q), q));
            case "v2/topvideo":
                return ok(page(byCategory(arr("videos"), q), q));
            case "v1/event/index":
                return ok(page(arr("events"), q));
            case "v1/product/index":
                return ok(page(arr("products"), q));
            case "v1/article/index":
                return ok(page(arr("photos"), q));
            case "v1/message/index":
                return ok(page(arr("messages"), q));
            case "v1/search/index": {
                String k = q.get("name").toLowerCase(), t = q.get("type");
                JsonArray a = arr(t.equals("product") ? "products" : t.equals("event") ? "events" : t.equals("photo") ? "photos" : "videos");
                return ok(page(where(a, o -> (s(o, "title") + s(o, "name")).toLowerCase().contains(k)), q));
            }
            case "v1/category":
                return ok(obj("data", where(arr("categories"), c -> s(c, "type").equals(q.get("type")))));
            case "v2/news/detail":
            case "v1/message/view": {
                JsonObject n = null;
                for (String from : new String[]{"news", "products", "events", "photos", "messages"}) if (n == null) n = find(arr(from), "id", q.get("id"));
                return n == null ? err(404, "Bài viết không tồn tại") : ok(n);
            }
            case "v2/video/detail": {
                JsonObject v = find(arr("videos"), "id", q.get("id"));
                if (v == null) return err(404, "Video không tồn tại");
                return ok(obj("data", v, "relate", page(where(arr("videos"), o -> o != v), q)));
            }
            case "v1/product/view": {
                JsonObject o = find(arr("products"), "id", q.get("id"));
                return o == null ? err(404, "Sản phẩm không tồn tại") : ok(o);
            }
            case "v1/event/view": {
                JsonObject o = find(arr("events"), "id", q.get("id"));
                return o == null ? err(404, "Sự kiện không tồn tại") : ok(obj("data", o));
            }
            case "v1/event/booking": {
                JsonObject u = user(q);
                if (u == null) return err(401, "Vui lòng đăng nhập để đặt vé");
                arr("bookings").add(obj("event_id", q.get("event_id"), "quantity", q.get("quantity"), "total_amount", q.get("total_amount"), "userid", s(u, "id"), "time", now()));
                return env(200, "Đặt vé thành công! Chúng tôi sẽ liên hệ với bạn sớm.", null);
            }
            case "v1/message/delete": {
                JsonObject m = find(arr("messages"), "id", q.get("id"));
                if (m == null) return err(404, "Tin nhắn không tồn tại");
                arr("messages").remove(m);
                return env(200, "Đã xoá", null);
            }
            case "v1/article/share":
            case "v1/article/like":
            case "v1/advertise/view": {
                String k = "_count_" + p.replace('/', '_');
                db.addProperty(k, db.has(k) ? db.get(k).getAsInt() + 1 : 1);
                return ok(db.get(k));
            }
            case "v2/webgame/hightScore":
                return ok(ranking(q.get("type")));
            case "v1.0/tuongtactv/emoji":
                return ok(arr("emoji"));
            case "v1.0/tuongtactv/postEmoji":
                arr("rates").add(obj("emoji_id", q.get("emoji_id"), "user_id", q.get("user_id"), "rate", q.num("count_start", 5)));
                return env(200, "Cảm ơn bạn đã bình chọn!", null);
            case "v1.0/tuongtactv/game/presenter": {
                JsonArray a = arr("presenters").deepCopy();
                List<JsonElement> l = new ArrayList<>();
                for (JsonElement e : a) l.add(obj("avatar", s(e.getAsJsonObject(), "avatar"), "name", s(e.getAsJsonObject(), "name"), "userid", s(e.getAsJsonObject(), "userId"), "count", e.getAsJsonObject().get("count")));
                l.sort(Comparator.comparingInt(e -> -e.getAsJsonObject().get("count").getAsInt()));
                return ok(GSON.toJsonTree(l));
            }
        }
        return null;
    }

    JsonArray byCategory(JsonArray a, Req q) {
        String c = q.get("category_id");
        return c.matches("\\d+") ? where(a, o -> s(o.getAsJsonObject("category"), "id").equals(c)) : a;
    }

    MockResponse istudio(Req q, String p) {
        switch (p) {
            case "app/setup":
                return ok(db.get("setup"));
            case "app/tutorial":
                return json(obj("status", 200, "message", "Thành công", "result", arr("guides")));
            case "groups/list":
                return ok(arr("voucherCategories"));
            case "brand/list":
                return ok(arr("brands"));
            case "brand/detail": {
                JsonObject b = find(arr("brands"), "id", q.get("id"));
                return b == null ? err(404, "Thương hiệu không tồn tại") : ok(b);
            }
        }
        if (p.startsWith("endow/") || p.startsWith("myuse/")) return voucher(q, p);
        if (p.startsWith("group/")) return group(q, p.substring(6));
        return null;
    }

    // ---- vouchers: the catalog ("vouchers") and the copies users own ("myVouchers": unique_id, id, userid, status_type) ----
    JsonObject vo(JsonObject own, JsonObject cat) {
        JsonObject o = cat.deepCopy();
        JsonObject b = find(arr("brands"), "id", s(cat, "brandid"));
        if (b != null) {
            o.addProperty("brand_name", s(b, "name"));
            o.addProperty("brand_image", s(b, "logo"));
            o.addProperty("brand_about", s(b, "description").replaceAll("<[^>]+>", ""));
        }
        if (own != null) {
            int st = own.get("status_type").getAsInt();
            JsonObject u = find(arr("users"), "id", s(own, "userid"));
            for (Map.Entry<String, JsonElement> e : own.entrySet()) o.add(e.getKey(), e.getValue());
            o.addProperty("status_name", STATUS[st]);
            o.addProperty("user_name", name(u));
            o.addProperty("user_avatar", s(u, "avatar"));
        }
        return o;
    }

    JsonObject cat(String id) {
        return find(arr("vouchers"), "id", id);
    }

    JsonArray owned(java.util.function.Predicate<JsonObject> f) {
        JsonArray o = new JsonArray();
        for (JsonElement e : where(arr("myVouchers"), f)) o.add(vo(e.getAsJsonObject(), cat(s(e.getAsJsonObject(), "id"))));
        return o;
    }

    JsonArray catalog(java.util.function.Predicate<JsonObject> f) {
        JsonArray o = new JsonArray();
        for (JsonElement e : where(arr("vouchers"), f)) o.add(vo(null, e.getAsJsonObject()));
        return o;
    }

    static boolean in(String list, String v) {
        return list.isEmpty() || Arrays.asList(list.split(",")).contains(v);
    }

    MockResponse voucher(Req q, String p) {
        JsonObject u = user(q);
        String uid = u == null ? q.get("userid") : s(u, "id");
        JsonObject own = find(arr("myVouchers"), "unique_id", q.get("unique_id"));
        switch (p) {
            case "endow/voucher/user/tabs":
                return ok(arr("voucherTabs"));
            case "endow/voucher/user/list": {
                JsonObject tab = find(arr("voucherTabs"), "id", q.get("status"));
                String types = tab == null ? "" : s(tab, "_types").replaceAll("[\\[\\] ]", "");
                JsonArray a = owned(o -> s(o, "userid").equals(uid) && in(types, s(o, "status_type")));
                return ok(page(a, q));
            }
            case "endow/voucher/list": {
                String k = q.get("keyword").toLowerCase();
                if (q.get("utype").equals("user")) return ok(page(owned(o -> s(o, "userid").equals(q.get("userid")) && s(o, "status_type").equals("1")), q));
                JsonArray a = catalog(o -> s(o, "proname").toLowerCase().contains(k) && in(q.get("categoryid"), s(o, "groupid")) && in(q.get("brandid"), s(o, "brandid")));
                if (q.get("type").equals("2")) {
                    List<JsonElement> l = new ArrayList<>();
                    a.forEach(l::add);
                    l.sort(Comparator.comparingLong(e -> e.getAsJsonObject().get("pro_price_sale_discount").getAsLong()));
                    a = GSON.toJsonTree(l).getAsJsonArray();
                }
                return ok(page(a, q));
            }
            case "endow/voucher/focus":
                return ok(obj("tabs", arr("storeTabs"), "contents", GSON.toJsonTree(Arrays.asList(
                        obj("name", "Ưu đãi nổi bật", "type", "horizontal", "data", catalog(o -> true)),
                        obj("name", "Người dùng đang bán", "type", "listview", "data", owned(o -> s(o, "status_type").equals("1")))))));
            case "endow/voucher/detail": {
                JsonObject c = cat(own != null ? s(own, "id") : q.get("id"));
                return c == null ? err(404, "Voucher không tồn tại") : ok(vo(own, c));
            }
            case "endow/voucher/detail/same": {
                JsonObject c = cat(own != null ? s(own, "id") : q.get("id"));
                return ok(catalog(o -> o != c && c != null && (s(o, "brandid").equals(s(c, "brandid")) || s(o, "groupid").equals(s(c, "groupid")))));
            }
            case "endow/voucher/user/increase/update":
                return ok(owned(o -> s(o, "userid").equals(uid) && s(o, "status_type").equals("7")));
        }
        if (p.startsWith("endow/")) {
            if (own == null || !s(own, "userid").equals(uid)) return err(403, "Voucher không thuộc về bạn");
            int st = own.get("status_type").getAsInt();
            switch (p) {
                case "endow/voucher/user/update":
                    if (st != 0 && st != 8) return err(400, "Voucher này không thể đăng bán");
                    if (q.num("price", 0) <= 0) return err(400, "Giá bán không hợp lệ");
                    own.addProperty("status_type", 1);
                    own.addProperty("pro_price_sale_discount", q.num("price", 0));
                    return env(200, "Đăng bán voucher thành công", null);
                case "endow/voucher/user/update/cancel":
                    if (st != 1) return err(400, "Voucher không ở trạng thái đang bán");
                    own.addProperty("status_type", 8);
                    own.remove("pro_price_sale_discount");
                    return env(200, "Đã huỷ bán voucher", null);
                case "endow/voucher/user/increase": {
                    JsonObject to = byPhone(q.get("phone_receive"));
                    if (to == null || !to.has("access_token")) return err(404, "Số điện thoại người nhận chưa đăng ký tài khoản");
                    if (s(to, "id").equals(uid)) return err(400, "Bạn không thể tặng voucher cho chính mình");
                    if (st != 0 && st != 8) return err(400, "Voucher này không thể tặng");
                    own.addProperty("status_type", 2);
                    arr("myVouchers").add(obj("unique_id", "U" + (rnd.nextInt(90000) + 10000), "id", own.get("id"), "userid", to.get("id"), "status_type", 7,
                            "message", name(u) + " đã tặng bạn voucher " + s(cat(s(own, "id")), "proname"), "_gift", s(own, "unique_id")));
                    return env(200, "Đã gửi tặng voucher, chờ " + name(to) + " xác nhận", null);
                }
                case "endow/voucher/user/increase/confirm": {
                    if (st != 7) return err(400, "Voucher đã được xác nhận trước đó");
                    boolean yes = q.get("type").equals("yes");
                    if (yes) own.addProperty("status_type", 0);
                    else {
                        arr("myVouchers").remove(own);
                        JsonObject from = find(arr("myVouchers"), "unique_id", s(own, "_gift"));
                        if (from != null) from.addProperty("status_type", 0);
                    }
                    return env(200, yes ? "Bạn đã nhận voucher" : "Bạn đã từ chối voucher", null);
                }
            }
            return null;
        }
        return chat(q, p, u);
    }

    // ---- support chat per owned voucher: the user (type 0) and the admin (type 1) ----
    MockResponse chat(Req q, String p, JsonObject u) {
        String key = q.get("userid") + "|" + q.get("voucherid") + "|" + q.get("unique_id");
        JsonArray mine = where(arr("chats"), c -> (s(c, "userid") + "|" + s(c, "voucherid") + "|" + s(c, "unique_id")).equals(key));
        List<JsonElement> rev = new ArrayList<>();
        mine.forEach(e -> rev.add(0, e));
        switch (p) {
            case "myuse/chat":
                JsonObject c = cat(q.get("voucherid"));
                return ok(obj("status", Integer.parseInt("0" + s(db, "_conv_" + key)) == 3 ? 3 : 1, "guide", s(c, "guide"), "data", rev));
            case "myuse/chat/admin": {
                // each voucher's "status" is its support conversation's (1 not handled, 2 in hand, 3 solved)
                JsonArray l = owned(o -> s(o, "userid").equals(q.get("userid")));
                for (JsonElement e : l) {
                    String st = s(db, "_conv_" + s(e.getAsJsonObject(), "userid") + "|" + s(e.getAsJsonObject(), "id") + "|" + s(e.getAsJsonObject(), "unique_id"));
                    e.getAsJsonObject().addProperty("status", st.isEmpty() ? "1" : st);
                }
                return ok(obj("data", rev, "list_voucher", l));
            }
            case "myuse/chat/add": {
                JsonObject cu = find(arr("users"), "id", q.get("userid"));
                boolean admin = q.get("type").equals("1");
                JsonObject m = obj("id", String.valueOf(next(arr("chats"), "id")), "voucherid", q.get("voucherid"), "unique_id", q.get("unique_id"), "userid", q.get("userid"),
                        "user_name", admin ? "Hỗ trợ viên" : name(cu), "user_avatar", admin ? "http://@@/media/u2_96x96.png" : s(cu, "avatar"), "status", "1",
                        "type", admin ? 1 : 0, "content", q.get("content"), "image", q.get("image_file"), "created_at", now());
                arr("chats").add(m);
                return ok(obj("data", m));
            }
            case "myuse/chat/status":
                db.addProperty("_conv_" + key, q.get("status"));
                return env(200, "Đã cập nhật trạng thái hỗ trợ", null);
            case "myuse/user/list":
                return ok(page(conversations(q.get("status"), ""), q));
            case "myuse/chat/search":
                return ok(conversations("", q.get("keyword").toLowerCase()));
        }
        return null;
    }

    JsonArray conversations(String status, String kw) {
        Map<String, JsonObject> m = new LinkedHashMap<>();
        for (JsonElement e : arr("chats")) {
            JsonObject c = e.getAsJsonObject();
            String key = s(c, "userid") + "|" + s(c, "voucherid") + "|" + s(c, "unique_id");
            JsonObject u = find(arr("users"), "id", s(c, "userid"));
            JsonObject v = m.remove(key);
            if (v == null) v = obj("ID", String.valueOf(m.size() + 1), "voucherid", s(c, "voucherid"), "userid", s(c, "userid"), "unique_id", s(c, "unique_id"),
                    "fullname", name(u), "avatar", s(u, "avatar"), "voucher_name", s(cat(s(c, "voucherid")), "proname"), "count", 0,
                    "list_voucher", owned(o -> s(o, "userid").equals(s(c, "userid"))), "_st", s(db, "_conv_" + key).isEmpty() ? "1" : s(db, "_conv_" + key), "_phone", s(u, "phone"));
            v.addProperty("mess", s(c, "content"));
            v.addProperty("image", s(c, "image"));
            v.addProperty("date", s(c, "created_at"));
            if (s(c, "type").equals("0")) v.addProperty("count", v.get("count").getAsInt() + 1);
            m.put(key, v);
        }
        List<JsonObject> l = new ArrayList<>(m.values());
        Collections.reverse(l);
        JsonArray o = new JsonArray();
        for (JsonObject v : l)
            if ((status.isEmpty() || s(v, "_st").equals(status)) && (s(v, "fullname") + s(v, "voucher_name") + s(v, "_phone")).toLowerCase().contains(kw)) o.add(v);
        return o;
    }

    // ---- groups and members (members: status "1" joined, "0" waiting for the admin) ----
    JsonObject groupOut(JsonObject g, String uid) {
        JsonObject o = g.deepCopy();
        int total = 0, on = 0;
        String mine = null;
        for (JsonElement e : where(arr("members"), m -> s(m, "groupid").equals(s(g, "id")))) {
            JsonObject m = e.getAsJsonObject();
            if (s(m, "status").equals("1")) total++;
            if (s(m, "status").equals("1") && show.online(s(m, "userid"))) on++;
            if (s(m, "userid").equals(uid)) mine = s(m, "status");
        }
        o.addProperty("total", total);
        o.addProperty("number_online", on);
        o.addProperty("count", total);
        o.addProperty("joined", mine == null ? "Tham gia" : mine.equals("1") ? "Đã tham gia" : "Chờ duyệt");
        return o;
    }

    JsonArray members(String gid, String status) {
        JsonArray o = new JsonArray();
        for (JsonElement e : where(arr("members"), m -> s(m, "groupid").equals(gid) && s(m, "status").equals(status))) {
            JsonObject m = e.getAsJsonObject().deepCopy(), u = find(arr("users"), "id", s(m, "userid"));
            m.addProperty("fullname", name(u));
            m.addProperty("avatar", s(u, "avatar"));
            m.addProperty("state", show.online(s(m, "userid")) ? "online" : "offline");
            o.add(m);
        }
        for (JsonElement e : o) e.getAsJsonObject().addProperty("count", o.size());
        return o;
    }

    MockResponse mess(String m) {
        return ok(obj("mess", m));
    }

    MockResponse group(Req q, String p) {
        String uid = q.get("userid"), gid = q.get("groupid");
        JsonObject g = find(arr("groups"), "id", p.equals("delete") ? q.get("id") : gid.isEmpty() ? q.get("group_id") : gid);
        JsonObject mem = g == null ? null : find(where(arr("members"), m -> s(m, "groupid").equals(s(g, "id"))), "userid", uid);
        switch (p) {
            case "list": {
                JsonArray a = new JsonArray();
                for (JsonElement e : arr("groups")) a.add(groupOut(e.getAsJsonObject(), uid));
                return ok(page(a, q));
            }
            case "create":
            case "update": {
                String n = q.get("name").trim();
                if (n.length() < 3) return err(400, "Tên nhóm phải có ít nhất 3 ký tự");
                JsonObject t = g;
                if (p.equals("create")) {
                    arr("groups").add(t = obj("id", String.valueOf(next(arr("groups"), "id")), "userid", uid, "status", 1, "point", 0, "avatar", "http://@@/media/gr" + n.length() + "_96x96.png"));
                    arr("members").add(obj("id", String.valueOf(next(arr("members"), "id")), "groupid", s(t, "id"), "userid", uid, "status", "1", "level", "1", "level_name", "Trưởng nhóm",
                            "date_join", now().substring(0, 10)));
                } else if (t == null || !s(t, "userid").equals(uid)) return err(403, "Bạn không phải trưởng nhóm");
                t.addProperty("name", n);
                t.addProperty("auto_confirm", q.get("auto_confirm").equals("1") ? "1" : "0");
                if (!q.get("avatar_file").isEmpty()) t.addProperty("avatar", q.get("avatar_file"));
                return p.equals("create") ? mess("Tạo nhóm thành công") : ok("Cập nhật nhóm thành công");
            }
        }
        if (g == null) return err(404, "Nhóm không tồn tại");
        switch (p) {
            case "join":
                if (mem != null) return mess("Bạn đã gửi yêu cầu tham gia nhóm này");
                boolean auto = s(g, "auto_confirm").equals("1");
                arr("members").add(obj("id", String.valueOf(next(arr("members"), "id")), "groupid", s(g, "id"), "userid", uid, "status", auto ? "1" : "0", "level", "0", "level_name", "", "date_join", now().substring(0, 10)));
                return mess(auto ? "Bạn đã tham gia nhóm " + s(g, "name") : "Đã gửi yêu cầu, chờ trưởng nhóm duyệt");
            case "out":
                if (mem == null) return mess("Bạn không ở trong nhóm này");
                arr("members").remove(mem);
                return mess("Bạn đã rời nhóm " + s(g, "name"));
            case "delete":
                arr("groups").remove(g);
                db.add("members", where(arr("members"), m -> !s(m, "groupid").equals(s(g, "id"))));
                return mess("Đã xoá nhóm " + s(g, "name"));
            case "list-members":
                return ok(members(s(g, "id"), "1"));
            case "list/confirm":
                return ok(members(s(g, "id"), "0"));
            case "user/confirm": {
                JsonObject m = find(arr("members"), "id", q.get("id"));
                if (m == null || !s(m, "groupid").equals(s(g, "id"))) return mess("Thành viên không tồn tại");
                m.addProperty("status", "1");
                return mess("Đã duyệt thành viên");
            }
            case "delete/member": {
                if (!s(g, "userid").equals(q.get("admin_id"))) return mess("Bạn không phải trưởng nhóm");
                JsonObject m = find(where(arr("members"), x -> s(x, "groupid").equals(s(g, "id"))), "userid", q.get("user_id"));
                if (m != null) arr("members").remove(m);
                return mess("Đã xoá thành viên khỏi nhóm");
            }
            case "user/state":
                return ok(null);
        }
        return null;
    }

    /** A player's best score of a web game. */
    JsonObject score(String type, String id, String name, String avt, String score) {
        JsonObject sc = null;
        for (JsonElement e : where(arr("scores"), o -> s(o, "type").equals(type) && s(o, "player_id").equals(id))) sc = e.getAsJsonObject();
        if (sc == null) arr("scores").add(sc = obj("type", type, "player_id", Integer.parseInt(id), "score", "0"));
        sc.addProperty("fullname", name);
        sc.addProperty("avatar", avt);
        if (Integer.parseInt(score) > Integer.parseInt(s(sc, "score"))) sc.addProperty("score", score);
        return sc;
    }

    /** A web game's players, best score first. */
    JsonArray ranking(String type) {
        List<JsonElement> l = new ArrayList<>();
        where(arr("scores"), o -> s(o, "type").equals(type)).forEach(l::add);
        l.sort(Comparator.comparingInt(e -> -Integer.parseInt(s(e.getAsJsonObject(), "score"))));
        return GSON.toJsonTree(l).getAsJsonArray();
    }

    // ---- the game server api.studio-games (plain bodies as its callers read them) ----
    MockResponse game(Req q) {
        List<String> g = q.seg;
        String p = q.path;
        // "1": the user is already in the show on another device (one session at a time).
        if (p.matches("api/user/\\d+")) return text(show.online(g.get(2)) ? "1" : "0");
        if (p.matches("api/\\w+/Connection")) return text(String.valueOf(show.clients.size()));
        if (p.startsWith("api/minigame/rank/")) return json(obj("video", 0));
        if (p.startsWith("api/minigame") && g.size() == 5)
            return env(200, "Đã lưu điểm", score(p.contains("knife") ? "KNIFE HIT" : p.contains("fruit") ? "FRUIT NINJA" : p.contains("tower") ? "TOWER BUILDING" : "FLAPPY BIRD", g.get(2), g.get(3), q.get("avt"), g.get(4)));
        // The game's screen (or video) with the score it shows: the score is kept as the dismiss call keeps it.
        if (p.equals("Upload_Score") || p.equals("Upload_Video_Score")) {
            if (q.get("id").matches("\\d+") && q.get("score").matches("\\d+")) score(q.get("game"), q.get("id"), q.get("nickname"), q.get("avt"), q.get("score"));
            return env(200, "Đã tải lên", q.file());
        }
        if (p.equals("api/user/Top5Group")) {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : arr("groups")) l.add(groupOut(e.getAsJsonObject(), ""));
            String by = q.get("ByOnline").equals("true") ? "number_online" : "total";
            l.sort(Comparator.comparingInt(e -> -e.getAsJsonObject().get(by).getAsInt()));
            return json(GSON.toJsonTree(l.subList(0, Math.min(5, l.size()))));
        }
        if (p.startsWith("api/GetTotalRate/")) {
            JsonArray a = new JsonArray();
            double all = 0;
            int n = 0;
            for (JsonElement e : arr("emoji")) {
                JsonObject em = e.getAsJsonObject();
                JsonArray r = where(arr("rates"), x -> s(x, "emoji_id").equals(s(em, "id")));
                int sum = 0;
                for (JsonElement x : r) sum += x.getAsJsonObject().get("rate").getAsInt();
                all += sum;
                n += r.size();
                a.add(obj("Icon_Id", Integer.parseInt(s(em, "id")), "Icon_Name", s(em, "name"), "Icon_Png", s(em, "png"), "type", s(em, "type"), "Player_Count", r.size(),
                        "Total_Rate", sum, "Rate_avg", r.size() == 0 ? 0 : (double) sum / r.size(), "Icon_Sprite", em.get("sprite")));
            }
            return json(obj("data", a, "Rate_avg", n == 0 ? 0 : all / n));
        }
        if (p.equals("interactive/v2/services-sticker-type-gifts")) {
            JsonArray a = arr("gifts").deepCopy();
            for (JsonElement c : a) c.getAsJsonObject().add("data", c.getAsJsonObject().get("_items"));
            return json(obj("data", a));
        }
        if (p.startsWith("interactive/v2/services-sticker-item-gifts/")) {
            JsonObject c = find(arr("gifts"), "id", g.get(g.size() - 1));
            return json(obj("data", c == null ? new JsonArray() : c.get("_items")));
        }
        return null;
    }

    // ---- utility.example/AppUtil (vn.go.fenvibex) ----
    MockResponse util(Req q) {
        JsonObject u = db.getAsJsonObject("util");
        switch (q.path.substring(8)) {
            case "Covid":
                return ok(u.get("covid"));
            case "Weather/location.php":
                return ok(u.get("locations"));
            case "Weather/locationDetail.php":
                return ok(weather(q.get("key")));
            case "Gold":
                return ok(u.get("gold"));
            case "Currency":
                return ok(u.get("currency"));
            case "Currency/calculator.php": {
                JsonObject c = u.getAsJsonArray("currency").get(0).getAsJsonObject();
                return ok(obj("source", s(c, "name"), "updateTime", s(c, "updateTime"), "data", c.get("data")));
            }
            case "Car":
                return ok(u.get("cars"));
            case "menu.php": {
                JsonArray a = new JsonArray();
                Object[][] cards = {{1, "Covid-19", u.getAsJsonObject("covid").get("general")}, {2, "Thời tiết", weather(q.get("location"))}, {3, "Lịch vạn niên", null},
                        {4, "Giá vàng", u.getAsJsonArray("gold").get(0)}, {5, "Tỷ giá ngoại tệ", u.getAsJsonArray("currency").get(0)}, {7, "Giá xe ô tô", u.getAsJsonArray("cars").get(0)},
                        {9, "Quét mã QR", null}};
                for (Object[] c : cards)
                    a.add(obj("id", c[0], "type", c[0], "name", c[1], "background", "http://@@/media/util" + c[0] + ".png", "data", c[2] == null ? "" : out(GSON.toJsonTree(c[2]))));
                return ok(a);
            }
        }
        return err(404, "Không có dữ liệu");
    }

    JsonObject weather(String key) {
        JsonObject u = db.getAsJsonObject("util"), w = u.getAsJsonObject("weather").deepCopy();
        JsonObject l = find(u.getAsJsonArray("locations"), "key", key);
        if (l == null) l = u.getAsJsonArray("locations").get(0).getAsJsonObject();
        w.getAsJsonObject("generalInfo").addProperty("name", s(l, "name"));
        return w;
    }

    // ---- Facebook's Graph API, for the Facebook SDK's sign-in ----
    /** Ends a Facebook sign-in as Facebook's server would: a new token for this account (id, name, email). */
    public synchronized String facebookToken(String id, String name, String email) {
        String t = "EAA" + Long.toHexString(rnd.nextLong());
        arr("facebook").add(obj("_token", t, "id", id, "name", name, "email", email));
        return t;
    }

    /** Whether the token still works (DELETE /me/permissions revokes it). */
    public synchronized boolean facebookTokenValid(String token) {
        return find(arr("facebook"), "_token", token) != null;
    }

    /** /me with the fields asked for, from the account the token was given for; DELETE /me/permissions revokes it. */
    MockResponse graph(Req q) {
        JsonObject a = find(arr("facebook"), "_token", q.get("access_token"));
        if (a == null)
            return json(obj("error", obj("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190))).setResponseCode(400);
        // Any request whose path ends in permissions revokes the token here, whatever its method;
        // on Facebook only DELETE revokes, while GET /me/permissions lists the permissions
        // granted.
        if (q.path.endsWith("permissions")) {
            arr("facebook").remove(a);
            return json(obj("success", true));
        }
        JsonObject me = new JsonObject();
        // Returns only the fields asked for; Facebook's Graph API also returns the object's id
        // even when the fields parameter leaves it out.
        for (String f : (q.get("fields").isEmpty() ? "id,name" : q.get("fields")).split(",")) if (a.has(f)) me.add(f, a.get(f));
        return json(me);
    }

    // ---- YouTube watch and live pages, in the form vn.telvazo.ytbextractor and PlayerFragment read ----
    MockResponse youtube(Req q) {
        String id = q.get("v").isEmpty() ? q.seg.isEmpty() ? "live" : q.seg.get(q.seg.size() - 1) : q.get("v");
        boolean live = id.startsWith("live") || q.path.endsWith("live");
        String clip = "http://" + host + "/media/yt-" + id + ".mp3";
        JsonObject pr = obj("playabilityStatus", obj("status", "OK"), "videoDetails", obj("videoId", id, "title", "Video " + id, "author", "iStudio", "lengthSeconds", live ? "0" : "60",
                "isLiveContent", live));
        if (live) {
            pr.add("microformat", obj("playerMicroformatRenderer", obj("liveBroadcastDetails", obj("isLiveNow", true, "startTimestamp", now()))));
            pr.add("streamingData", obj("hlsManifestUrl", "http://" + host + "/media/live.m3u8"));
        } else {
            Object[][] f = {{18, "video/mp4; codecs=\"avc1.42001E, mp4a.40.2\""}, {22, "video/mp4; codecs=\"avc1.64001F, mp4a.40.2\""}},
                    a = {{135, "video/mp4; codecs=\"avc1.4d401f\""}, {140, "audio/mp4; codecs=\"mp4a.40.2\""}};
            JsonArray fa = new JsonArray(), aa = new JsonArray();
            for (Object[] x : f) fa.add(obj("itag", x[0], "url", clip + "?itag=" + x[0], "mimeType", x[1]));
            for (Object[] x : a) aa.add(obj("itag", x[0], "url", clip + "?itag=" + x[0], "mimeType", x[1]));
            pr.add("streamingData", obj("formats", fa, "adaptiveFormats", aa));
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<!DOCTYPE html><html><head><title>Video " + id + "</title></head><body><script>var ytInitialPlayerResponse = " + GSON.toJson(pr) + ";</script></body></html>");
    }

    // ---- media: solid-colour PNGs (name_WxH.png), silent MP3, a live HLS playlist, small HTML pages, uploads ----
    MockResponse media(String n) {
        String type;
        byte[] b = media.get(n);
        if (n.endsWith(".m3u8")) {
            long seq = System.currentTimeMillis() / 4000;
            StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:" + seq + "\n");
            for (long i = seq; i < seq + 3; i++) sb.append("#EXTINF:4.0,\nseg").append(i).append(".mp3\n");
            b = sb.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/vnd.apple.mpegurl";
        } else if (n.endsWith(".mp3")) {
            b = mp3(n.startsWith("seg") ? 154 : 77);
            type = "audio/mpeg";
        } else if (n.endsWith(".html")) {
            String t = n.replace(".html", "");
            b = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>iStudio Café – " + t + "</h3>"
                    + (t.equals("game") ? "<p>Điểm: <b id=\"s\">0</b></p><button onclick=\"s.textContent=++n;window.Mobile&&Mobile.score(''+n)\">Chạm</button>"
                    + "<button onclick=\"window.Mobile&&Mobile.died(''+n)\">Kết thúc</button><script>var n=0;window.Mobile&&Mobile.start()</script>" : "<p>Trang minh hoạ.</p>")
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else if (b != null) {
            type = n.matches("(?i).*\\.(jpe?g|png|gif|webp)") ? "image/" + n.replaceAll(".*\\.", "").toLowerCase().replace("jpg", "jpeg") : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        } else {
            Matcher m = Pattern.compile("_(\\d+)x(\\d+)\\.").matcher(n);
            b = m.find() ? png(n, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))) : png(n, 160, 90);
            type = "image/png";
        }
        return new MockResponse().setHeader("Content-Type", type).setBody(new okio.Buffer().write(b));
    }

    static final int[] COLOURS = {0xE53935, 0x1E88E5, 0x43A047, 0xFB8C00, 0x8E24AA, 0x00ACC1, 0x6D4C41, 0x3949AB};

    static byte[] png(String name, int w, int h) {
        int c = COLOURS[Math.floorMod(name.replaceAll("_\\d+x\\d+", "").hashCode(), COLOURS.length)];
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int i = y * (w * 3 + 1) + 1 + x * 3;
                raw[i] = (byte) (c >> 16);
                raw[i + 1] = (byte) (c >> 8);
                raw[i + 2] = (byte) c;
            }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(o, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return o.toByteArray();
    }

    static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        o.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        o.write(type.getBytes(StandardCharsets.US_ASCII));
        o.write(data);
        o.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono) whose zero side info decodes as silence; 77 frames ≈ 2 s. */
    static byte[] mp3(int frames) {
        byte[] b = new byte[417 * frames];
        for (int i = 0; i < frames; i++) System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0}, 0, b, i * 417, 4);
        return b;
    }
}
