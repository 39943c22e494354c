/*
 * Stand-in for the live show's realtime game server that vn.galnodex.interactive.service.SocketMangager talks to:
 * a WebSocket on StubServer (any request with "Upgrade: websocket", e.g. ws://127.0.0.1:<port>/socket?uid=..&fullname=..
 * &access_token=..). Every frame is Base64 of a UTF-8 JSON message {service, key, cmd, message, data, from}.
 * On connect it sends REGISTER (the game menu "setting" and the state of the games running); it relays CHAT, answers
 * each game's sends as the app expects, and POST /stub/push (body: a message, or ?sample=<name> from the seed's
 * "samples") sends a service message to every client (or ?uid=<id> to one), as the show's presenter would; a DISCONNECT
 * message then closes the client's socket.
 * It also serves the show's history (api/user/interactivelog/<id>) and gift log (api/user/stakelog/<id>).
 */
package vn.galnodex.stub;

import com.google.gson.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

import static vn.galnodex.stub.StubServer.obj;
import static vn.galnodex.stub.StubServer.s;

final class StubShow {
    /** service, start key, stop key, field of the REGISTER data, menu name. */
    static final String[][] GAMES = {{"BID", "START-GAME-FREE-BID", "STOP-GAME-FREE-BID", "bid_product", "Bid_Free"}, {"MUTILBID", "START", "STOP", "MutilBid", "Bid_Multil"},
            {"IQ", "START-GAME-IQ", "STOP-GAME-IQ", "iq_quest", "IQ"}, {"DOANGIA", "DOANGIA-START", "DOANGIA-STOP", "DoanGia", "DoanGia"},
            {"SPIN", "SPIN-REQUEST-QUICK", "-", "spin", "-"}, {"VOTE2", "VOTE2-START", "VOTE2-STOP", "vote2", "Vote2"}, {"GROUP", "GROUP-START", "GROUP-STOP", "group", "Group"},
            {"EMOTION2", "EMOTION-START", "EMOTION-STOP", "Emotion2", "Emotion2"}, {"WEBGAME", "WEBGAME-START", "WEBGAME-STOP", "Webgame", "Webgame"},
            {"INVITE", "INVITE-START", "INVITE-STOP", "-", "Invite"}};
    final StubServer srv;
    final Map<WebSocket, JsonObject> clients = new LinkedHashMap<>();
    final Map<String, Long> since = new HashMap<>();
    final Map<String, String> answers = new HashMap<>();
    int bids;

    StubShow(StubServer srv) {
        this.srv = srv;
    }

    JsonObject state() {
        return srv.db.getAsJsonObject("show");
    }

    boolean online(String uid) {
        for (JsonObject f : clients.values()) if (s(f, "ID").equals(uid)) return true;
        return false;
    }

    MockResponse open(StubServer.Req q) {
        JsonObject u = StubServer.find(srv.arr("users"), "id", q.get("uid"));
        JsonObject from = obj("ID", q.get("uid"), "Fullname", q.get("fullname"), "Avatar", s(u, "avatar"), "Socket_ID", "s" + srv.rnd.nextInt(1000000));
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response r) {
                synchronized (srv) {
                    clients.put(ws, from);
                    send(ws, register(from));
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                synchronized (srv) {
                    try {
                        take(ws, JsonParser.parseString(new String(Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.UTF_8)).getAsJsonObject());
                    } catch (RuntimeException e) {
                        StubServer.log("socket: unreadable frame " + e);
                    }
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(code, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                synchronized (srv) {
                    clients.remove(ws);
                }
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response r) {
                onClosed(ws, 1006, "");
            }
        });
    }

    void send(WebSocket ws, JsonObject m) {
        ws.send(Base64.getEncoder().encodeToString(srv.out(m).getBytes(StandardCharsets.UTF_8)));
    }

    void all(JsonObject m) {
        for (WebSocket ws : clients.keySet()) send(ws, m);
    }

    static JsonObject msg(String service, String key, String message) {
        return obj("service", service, "key", key, "cmd", "", "message", message);
    }

    /** The REGISTER frame: the games' state with their countdowns aged by the time since each started. */
    JsonObject register(JsonObject from) {
        JsonObject d = state().deepCopy();
        for (Map.Entry<String, Long> e : since.entrySet()) if (d.has(e.getKey())) age(d.get(e.getKey()), (System.currentTimeMillis() - e.getValue()) / 1000);
        JsonObject m = msg("REGISTER", "REGISTER", "");
        m.add("from", from.deepCopy());
        m.add("data", d);
        return m;
    }

    static void age(JsonElement e, long sec) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) age(x, sec);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        for (String k : o.keySet())
            if (k.matches("CountDown|countdown|timeleft|timecount") && o.get(k).isJsonPrimitive()) {
                long v = Math.max(0, o.get(k).getAsLong() - sec);
                if (o.get(k).getAsJsonPrimitive().isString()) o.addProperty(k, String.valueOf(v));
                else o.addProperty(k, v);
            } else if (k.equals("CurentTime")) o.addProperty(k, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
            else age(o.get(k), sec);
    }

    /** A row of the show's history, as ItemMessage (its "data" is a JSON string). */
    void log(JsonObject from, String service, String key, String message, String data, String note) {
        srv.arr("log").add(obj("ID", srv.arr("log").size() + 1, "user_id", s(from, "ID"), "user_fullname", s(from, "Fullname"), "user_avt", s(from, "Avatar"), "service", service,
                "key", key, "message", message, "data", data, "note", note, "status", "1", "desc", "", "last_updated", StubServer.now()));
    }

    /** What a client sends. */
    void take(WebSocket ws, JsonObject m) {
        JsonObject me = clients.get(ws), from = m.has("from") && m.get("from").isJsonObject() ? m.getAsJsonObject("from") : new JsonObject();
        String sv = s(m, "service"), key = s(m, "key"), cmd = s(m, "cmd"), name = s(me, "Fullname");
        JsonObject st = state(), r;
        switch (sv + "/" + key) {
            case "CHAT/CHAT":
                all(m);
                return;
            case "CHAT/CHAT-SEND": {
                String text = s(m.getAsJsonObject("data"), "message");
                log(me, "CHAT", "CHAT-SEND", text, null, null);
                r = msg("CHAT", "CHAT-SEND", text);
                r.add("from", me);
                all(r);
                return;
            }
            case "BID/BID-GAME-FREE":
                r = msg("BID", "BID-MESSAGE-CALLBACK", "");
                r.add("from", obj("ID", s(me, "ID"), "message", "Chúc mừng bạn đã đặt giá thành công! Số thứ tự của bạn là " + ++bids));
                log(me, "BID", "BID-GAME-FREE", name + " đã tham gia đấu giá", null, "");
                send(ws, r);
                return;
            case "MUTILBID/BID": {
                JsonArray list = st.has("MutilBid") ? st.getAsJsonArray("MutilBid") : new JsonArray();
                JsonObject it = StubServer.find(list, "id", cmd);
                int money = from.has("BidMoney") ? from.get("BidMoney").getAsInt() : 0;
                if (it == null || money < Integer.parseInt("0" + s(it, "price_bid"))) {
                    r = msg("MUTILBID", "BID", "Giá đặt không hợp lệ, vui lòng đặt lại!");
                    r.addProperty("errCode", "1");
                    r.addProperty("data", list.toString());
                    send(ws, r);
                    return;
                }
                it.addProperty("price_bid", String.valueOf(money + Integer.parseInt("0" + s(it, "price_step"))));
                it.addProperty("note", s(me, "ID"));
                it.addProperty("message", name + " đã đặt giá " + money + " Đ");
                r = msg("MUTILBID", "BID", name + " đã đặt giá " + money + " Đ");
                r.addProperty("cmd", cmd);
                r.addProperty("errCode", "0");
                r.add("from", obj("ID", s(me, "ID"), "Fullname", name, "BidMoney", money));
                r.add("data", obj("countdown", it.has("countdown") ? it.get("countdown").getAsInt() : 30));
                log(me, "BID", "BID", r.get("message").getAsString(), null, "");
                all(r);
                return;
            }
            case "DOANGIA/DOANGIA-SEND": {
                boolean first = answers.putIfAbsent("guess" + s(me, "ID"), s(from, "BidMoney")) == null;
                r = msg("DOANGIA", "DOANGIA-SEND", first ? "Bạn đã đoán giá " + s(from, "BidMoney") + " Đ. Chờ kết quả nhé!" : "Bạn đã hết lượt đoán giá");
                r.addProperty("cmd", first ? "true" : "false");
                if (first) log(me, "DOANGIA", "DOANGIA-SEND", name + " đã đoán giá " + s(from, "BidMoney") + " Đ", null, null);
                send(ws, r);
                return;
            }
            case "IQ/PLAYER-ANSWER":
                if (answers.putIfAbsent("iq" + s(me, "ID"), cmd) == null) log(me, "IQ", "PLAYER-ANSWER", "", null, name + " đã chọn đáp án " + cmd);
                r = msg("IQ", "SHOW-CHART-GAME-IQ", "");
                r.addProperty("data", iqResult(false).toString());
                all(r);
                return;
            case "SPIN/SPIN-ACCEPT-QUICK": {
                // the same answer serves the wheel and the check-in (diemdanh), told apart by the game running
                boolean check = st.has("spin") && st.getAsJsonObject("spin").has("diemdanh") && st.getAsJsonObject("spin").get("diemdanh").getAsBoolean();
                log(me, "SPIN", "SPIN-ACCEPT-QUICK", name + (check ? " đã điểm danh" : " đã tham gia vòng quay"), check ? "DIEMDANH" : null, null);
                send(ws, msg("SPIN", "SPIN-ACCEPT-QUICK", check ? "Bạn đã điểm danh thành công!" : "Bạn đã tham gia vòng quay may mắn!"));
                return;
            }
            case "VOTE2/VOTE2-SEND": {
                JsonObject v = st.getAsJsonObject("vote2");
                if (v == null || answers.putIfAbsent("vote" + s(me, "ID"), "1") != null) {
                    send(ws, msg("VOTE2", "VOTE2-SEND", "Bạn đã bình chọn rồi. Vui lòng chờ xem kết quả!"));
                    return;
                }
                JsonArray d = JsonParser.parseString(s(v, "Vote_Detail")).getAsJsonArray();
                int total = 0;
                for (JsonElement e : d) {
                    JsonObject a = e.getAsJsonObject();
                    int n = Integer.parseInt("0" + s(a, "Value")) + (s(a, "Vote_ID").equals(s(m.getAsJsonObject("data"), "Vote_ID")) ? 1 : 0);
                    a.addProperty("Value", String.valueOf(n));
                    total += n;
                }
                for (JsonElement e : d) e.getAsJsonObject().addProperty("Percent", total == 0 ? 0 : Math.round(1000f * Integer.parseInt(s(e.getAsJsonObject(), "Value")) / total) / 10f);
                v.addProperty("Vote_Detail", d.toString());
                log(me, "VOTE2", "VOTE2-SEND", name + " đã bình chọn", null, null);
                send(ws, msg("VOTE2", "VOTE2-SEND", "Bình chọn thành công!"));
                r = msg("VOTE2", "VOTE2-RESPONSE", "");
                r.add("data", obj("vote_detail", d.toString()));
                all(r);
                return;
            }
            case "EMOTION/EMOTION-SEND": {
                JsonObject gift = m.getAsJsonArray("data").get(0).getAsJsonObject(), u = StubServer.find(srv.arr("users"), "id", s(me, "ID"));
                int chip = Integer.parseInt("0" + s(gift, "chip")), have = u == null ? 0 : u.get("chip").getAsInt();
                if (have < chip) {
                    send(ws, msg("EMOTION", "EMOTION-SEND", "Bạn không đủ chip để tặng " + s(gift, "name")));
                    return;
                }
                if (u != null) u.addProperty("chip", have - chip);
                log(me, "EMOTION", "EMOTION-SEND", name + " đã tặng 🎁 " + s(gift, "name"), m.get("data").toString(), null);
                send(ws, msg("EMOTION", "EMOTION-SEND", "Đã gửi quà " + s(gift, "name") + "!"));
                all(msg("EMOTION", "EMOTION-APPROVED", ""));
            }
        }
    }

    /** The IQ result: answer counts and percentages (ItemIQResult), with the right answer and the ranking once finished. */
    JsonObject iqResult(boolean finished) {
        JsonObject q = state().getAsJsonObject("iq_quest"), r = new JsonObject();
        int total = 0;
        Map<String, Integer> n = new HashMap<>();
        for (Map.Entry<String, String> e : answers.entrySet())
            if (e.getKey().startsWith("iq")) {
                n.merge(e.getValue(), 1, Integer::sum);
                total++;
            }
        for (String a : new String[]{"A", "B", "C", "D"}) {
            r.addProperty(a, String.valueOf(n.getOrDefault(a, 0)));
            r.addProperty("Per" + a, String.valueOf(total == 0 ? 0 : 100 * n.getOrDefault(a, 0) / total));
        }
        if (!finished || q == null) return r;
        r.addProperty("chooseReply", s(q, "_answer"));
        JsonArray rank = new JsonArray();
        for (Map.Entry<String, String> e : answers.entrySet())
            if (e.getKey().startsWith("iq") && e.getValue().equals(s(q, "_answer"))) {
                JsonObject u = StubServer.find(srv.arr("users"), "id", e.getKey().substring(2));
                rank.add(obj("rank_index", rank.size() + 1, "ID", Integer.parseInt(e.getKey().substring(2)), "Fullname", srv.name(u), "Avatar", s(u, "avatar"), "point", "10", "result", "", "count", "1"));
            }
        r.add("ranking", rank);
        return r;
    }

    /** The presenter's message: kept as the games' state for later REGISTERs, then sent (IQ-FINISH per client). */
    int push(JsonObject m, String uid) {
        String sv = s(m, "service"), key = s(m, "key");
        JsonObject st = state();
        JsonElement data = m.get("data");
        if (data != null && data.isJsonPrimitive() && s(m, "data").matches("[\\[{].*")) data = JsonParser.parseString(s(m, "data"));
        if (sv.equals("SETTING") && data != null) st.add("setting", data);
        for (String[] g : GAMES)
            if (g[0].equals(sv) && (g[1].equals(key) || g[2].equals(key))) {
                boolean on = g[1].equals(key);
                JsonElement v = !on ? null : g[3].equals("DoanGia") ? obj("Product", data) : g[3].equals("group") ? obj("countdown", data) : data;
                if (g[3].matches("Emotion2|Webgame")) v = data != null && data.isJsonObject() ? data.deepCopy() : obj("Data", data);
                if (g[3].matches("Emotion2|Webgame")) v.getAsJsonObject().addProperty("Playing", on);
                if (on) answers.keySet().removeIf(k -> k.startsWith(g[0].equals("VOTE2") ? "vote" : g[0].equals("DOANGIA") ? "guess" : g[0].toLowerCase()));
                if (on && g[0].equals("BID")) bids = 0;
                if (!g[3].equals("-")) {
                    if (v == null) st.remove(g[3]);
                    else st.add(g[3], v);
                    since.put(g[3], System.currentTimeMillis());
                }
                for (JsonElement e : st.getAsJsonArray("setting")) if (s(e.getAsJsonObject(), "Name").equals(g[4])) e.getAsJsonObject().addProperty("Playing", on);
            }
        if (key.equals("WEBGAME-FINISH") && st.has("Webgame")) {
            // the game is over: its players' best scores are the result, unless the presenter gives one
            if (!m.has("data")) m.addProperty("data", srv.ranking(s(st.getAsJsonObject("Webgame"), "Name")).toString());
            st.getAsJsonObject("Webgame").addProperty("Playing", false);
            for (JsonElement e : st.getAsJsonArray("setting")) if (s(e.getAsJsonObject(), "Name").equals("Webgame")) e.getAsJsonObject().addProperty("Playing", false);
        }
        age(m, 0);
        int n = 0;
        for (Map.Entry<WebSocket, JsonObject> c : clients.entrySet()) {
            if (!uid.isEmpty() && !s(c.getValue(), "ID").equals(uid)) continue;
            JsonObject out = m;
            if (sv.equals("IQ") && key.equals("IQ-FINISH") && !m.has("data") && st.has("iq_quest")) {
                out = m.deepCopy();
                out.addProperty("data", iqResult(true).toString());
                boolean win = s(st.getAsJsonObject("iq_quest"), "_answer").equals(answers.get("iq" + s(c.getValue(), "ID")));
                out.add("from", obj("ID", s(c.getValue(), "ID"), "note", win ? "WIN" : "LOSE", "point", win ? "10" : "0"));
            }
            send(c.getKey(), out);
            if (sv.equals("DISCONNECT")) c.getKey().close(1000, null);
            n++;
        }
        return n;
    }

    MockResponse api(StubServer.Req q) {
        List<String> g = q.seg;
        if (q.path.equals("stub/push")) {
            JsonElement b = q.get("sample").isEmpty() ? JsonParser.parseString(q.body) : srv.db.getAsJsonObject("samples").get(q.get("sample"));
            if (b != null) b = b.deepCopy();
            if (b == null || !b.isJsonObject()) return srv.err(400, "Cần một thông điệp JSON hoặc ?sample=" + srv.db.getAsJsonObject("samples").keySet());
            int n = push(b.getAsJsonObject(), q.get("uid"));
            StubServer.log("push " + s(b.getAsJsonObject(), "service") + "/" + s(b.getAsJsonObject(), "key") + " to " + n + " client(s)");
            return srv.env(200, "Đã gửi tới " + n + " người xem", n);
        }
        if (g.size() == 4 && g.get(1).equals("user") && g.get(2).equals("interactivelog")) {
            Map<String, JsonArray> days = new LinkedHashMap<>();
            for (JsonElement e : srv.arr("log")) days.computeIfAbsent(s(e.getAsJsonObject(), "last_updated").substring(0, 10), k -> new JsonArray()).add(e);
            JsonArray a = new JsonArray();
            for (JsonArray d : days.values()) a.add(srv.out(d));
            return srv.json(a);
        }
        if (g.size() == 4 && g.get(1).equals("user") && g.get(2).equals("stakelog"))
            return srv.json(StubServer.where(srv.arr("log"), o -> s(o, "service").equals("EMOTION") && s(o, "user_id").equals(g.get(3))));
        return null;
    }
}
