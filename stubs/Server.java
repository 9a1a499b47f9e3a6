/*
 * Stand-in for the app's web server, for tests and tries. It is not the real server: it was written
 * from the app's own callers (src/main/java), keeps all state in memory, and computes every answer
 * from that state and the request. Run it from the repo root with `java stubs/Server.java` (JDK 17,
 * nothing else), or let `stubs/serve CMD...` start it around a command. It listens on 127.0.0.1:443
 * alone (https, key from stubs/keystore.p12, password changeit; the app names no plain-http host)
 * and routes by the last path segment (the .php file name) alone, for every host; stubs/hosts
 * points the app's hosts here.
 *
 * Seed (rebuilt at every start; dates relative to the server's today, T = today, Y = yesterday):
 *   members (email / password, id, boss id 7 "Boss Seven", game "Pantun Biasa", pay rate 30):
 *     agent@example.com    / secret1  id 101  active,   cash 10000, sales comm 0.10, prize comm 0.05
 *     agent2@example.com   / secret2  id 102  active,   cash 5000
 *     inactive@example.com / secret3  id 103  inactive (login answers failed_activated)
 *     agent3@example.com   / secret4  id 104  active,   cash 3000, no orders (for change-password tests)
 *   draws (boss 7, game 1):
 *     201 Y 14:00 item 1 result 7    closed    202 Y 20:00 item 2 result 23   closed
 *     203 T 10:00 item 1 result 12   closed    204 T 23:00 item 2 open
 *     205 T+1 14:00 item 1 open                206 T+1 20:00 item 2 open
 *   orders (id = 10000000000000000 + n, 17 digits; new orders count on from 10000000000000101):
 *     n  member draw  placed    lines (number:amount)  winning (id, prize, state)
 *     1  101    201   Y 09:00   7:10, 3:5              501  300 unpaid
 *     2  101    201   Y 09:10   7:2                    502   60 unpaid
 *     3  101    201   Y 09:20   7:5, 9:5               503  150 unpaid
 *     4  101    201   Y 09:30   15:4                   -
 *     5  101    201   Y 09:40   7:1                    504   30 paid Y 21:00
 *     6  101    202   Y 15:00   23:1                   506   30 unpaid
 *     7  101    203   T 08:10   12:3                   507   90 unpaid
 *     8  101    203   T 08:20   1:10                   -
 *     9  101    204   T 08:00   5:10, 6:10             -   (voidable)
 *     10 101    205   T 08:05   8:5                    -   (voidable)
 *     11 101    205   T 08:15   11:2, 12:2             -   (voided T 08:30)
 *     12 102    201   Y 10:00   7:4                    505  120 unpaid (another member's ticket)
 *     13 102    204   T 08:40   20:5                   -   (another member's open order)
 *   e.g. ticket 10000000000000001 is agent@example.com's winning 501; 10000000000000012 is agent2's.
 */

import com.sun.net.httpserver.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

public class Server {

    // ------------------------------------------------------------------ state

    static final String GAME_NAME = "Pantun Biasa", GAME_TYPE = "nm";
    static final int GAME_ID = 1;
    static final double PAY_RATE = 30;
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");

    static class Member {
        int id, bossId; String email, password, name, loginId, phone, bossName; LocalDateTime created;
        boolean active; double cash, creditLimit, salesComm, prizeComm;
    }

    static class Draw {
        int id, bossId, gameId = GAME_ID, item; LocalDate date; LocalTime time;
        String[] pantun; String text; Integer result; boolean open;
        String no() { return date.toString().replace("-", "") + String.format("%02d", item); }
    }

    static class Order {
        String id; Member member; Draw draw; LocalDateTime placed, voided;
        final LinkedHashMap<Integer, Integer> lines = new LinkedHashMap<>();   // number -> amount
        int total() { return lines.values().stream().mapToInt(Integer::intValue).sum(); }
    }

    static class Winning {
        int id, number, bet; Order order; LocalDateTime created, paid;
        int prize() { return (int) Math.round(bet * PAY_RATE); }
    }

    static final Map<Integer, Member> members = new LinkedHashMap<>();
    static final Map<Integer, Draw> draws = new LinkedHashMap<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();
    static final Map<Integer, Winning> winnings = new LinkedHashMap<>();
    static final Map<String, Integer> sessions = new HashMap<>();      // session token -> member id
    static final SecureRandom RANDOM = new SecureRandom();
    static long nextOrder = 1;
    static int nextWinning = 501;

    // ------------------------------------------------------------------ seed

    static Member member(int id, String email, String pw, String name, String loginId, boolean active, double cash) {
        Member m = new Member();
        m.id = id; m.email = email; m.password = pw; m.name = name; m.loginId = loginId; m.active = active;
        m.phone = "01" + (2345600 + id); m.bossId = 7; m.bossName = "Boss Seven"; m.cash = cash;
        m.salesComm = 0.10; m.prizeComm = 0.05; m.created = LocalDate.now().minusDays(400).atTime(9, 0);
        members.put(id, m);
        return m;
    }

    static final String[][] PANTUNS = {
        {"Burung kenari terbang ke hulu", "Hinggap sebentar di pohon cemara", "Angka bertuah datang dahulu", "Siapa tekun dialah juara"},
        {"Pergi ke pasar membeli ikan", "Ikan dibeli dibawa pulang", "Angka dicari jangan lupakan", "Rezeki datang jangan dibuang"},
        {"Bunga melati di tepi perigi", "Harum semerbak di waktu pagi", "Teka-teki dijawab lagi", "Jawapan tepat membawa rezeki"},
    };

    static Draw draw(int id, LocalDate date, int hour, int item, Integer result) {
        Draw d = new Draw();
        d.id = id; d.bossId = 7; d.date = date; d.time = LocalTime.of(hour, 0); d.item = item; d.result = result;
        d.open = result == null; d.pantun = PANTUNS[id % PANTUNS.length];
        d.text = id % 2 == 0 ? "Tema: haiwan" : "";
        draws.put(id, d);
        return d;
    }

    static Order order(Member m, Draw d, LocalDateTime placed, int... numberAmount) {
        Order o = new Order();
        o.id = String.valueOf(10000000000000000L + nextOrder++); o.member = m; o.draw = d; o.placed = placed;
        for (int i = 0; i < numberAmount.length; i += 2) o.lines.put(numberAmount[i], numberAmount[i + 1]);
        orders.put(o.id, o);
        return o;
    }

    /** Makes the winnings of a drawn draw: one per order not voided whose lines hold the result. */
    static void settle(Draw d, LocalDateTime when) {
        for (Order o : orders.values()) {
            Integer bet = o.lines.get(d.result);
            if (o.draw != d || o.voided != null || bet == null) continue;
            Winning w = new Winning();
            w.id = nextWinning++; w.order = o; w.number = d.result; w.bet = bet; w.created = when;
            winnings.put(w.id, w);
        }
    }

    static void seed() {
        LocalDate t = LocalDate.now(), y = t.minusDays(1), t1 = t.plusDays(1);
        Member a1 = member(101, "agent@example.com", "secret1", "Agent One", "agent01", true, 10000);
        Member a2 = member(102, "agent2@example.com", "secret2", "Agent Two", "agent02", true, 5000);
        member(103, "inactive@example.com", "secret3", "Agent Idle", "agent03", false, 1000);
        member(104, "agent3@example.com", "secret4", "Agent Three", "agent04", true, 3000);
        Draw d1 = draw(201, y, 14, 1, 7), d2 = draw(202, y, 20, 2, 23), d3 = draw(203, t, 10, 1, 12);
        Draw d4 = draw(204, t, 23, 2, null), d5 = draw(205, t1, 14, 1, null);
        draw(206, t1, 20, 2, null);
        order(a1, d1, y.atTime(9, 0), 7, 10, 3, 5);
        order(a1, d1, y.atTime(9, 10), 7, 2);
        order(a1, d1, y.atTime(9, 20), 7, 5, 9, 5);
        order(a1, d1, y.atTime(9, 30), 15, 4);
        order(a1, d1, y.atTime(9, 40), 7, 1);
        order(a1, d2, y.atTime(15, 0), 23, 1);
        order(a1, d3, t.atTime(8, 10), 12, 3);
        order(a1, d3, t.atTime(8, 20), 1, 10);
        order(a1, d4, t.atTime(8, 0), 5, 10, 6, 10);
        order(a1, d5, t.atTime(8, 5), 8, 5);
        order(a1, d5, t.atTime(8, 15), 11, 2, 12, 2).voided = t.atTime(8, 30);
        order(a2, d1, y.atTime(10, 0), 7, 4);
        order(a2, d4, t.atTime(8, 40), 20, 5);
        settle(d1, y.atTime(14, 5));
        settle(d2, y.atTime(20, 5));
        settle(d3, t.atTime(10, 5));
        winnings.get(504).paid = y.atTime(21, 0);
        nextOrder = 101;
    }

    // ------------------------------------------------------------------ request plumbing

    static class Req {
        String file, method, body; Map<String, String> form; Member me; String setCookie;
        String p(String k) { return form.getOrDefault(k, ""); }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8).trim(), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.putIfAbsent(k.trim(), v);
            }
        }
        return m;
    }

    /** Finds the member of the first live session named in any Cookie header. Tolerates name=value,
     * name="value", extra spaces and semicolons or commas, and $Path-style attributes. */
    static Member sessionMember(List<String> cookieHeaders) {
        if (cookieHeaders == null) return null;
        for (String header : cookieHeaders)
            for (String part : header.split("[;,]")) {
                int i = part.indexOf('=');
                if (i < 0 || !part.substring(0, i).trim().equals("SESSID")) continue;
                String v = part.substring(i + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                Integer id = sessions.get(v);
                if (id != null) return members.get(id);
            }
        return null;
    }

    static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String out;
        Req r = new Req();
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath();
            r.file = path.substring(path.lastIndexOf('/') + 1);
            r.method = ex.getRequestMethod();
            r.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            r.form = parseForm(r.body.trim());
            synchronized (Server.class) {
                r.me = sessionMember(ex.getRequestHeaders().get("Cookie"));
                out = route(r);
            }
            if (out == null) { status = 404; out = "not_found"; }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500; out = "server_error";
        }
        System.out.println(LocalTime.now().withNano(0) + " " + r.method + " " + ex.getRequestHeaders().getFirst("Host")
                + ex.getRequestURI().getPath() + " -> " + status + " " + (out.length() > 60 ? out.substring(0, 60) + "..." : out));
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", (out.startsWith("[") || out.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        if (r.setCookie != null) h.add("Set-Cookie", r.setCookie);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    static String route(Req r) {
        switch (r.file) {
            case "android_member_login.php": return login(r);
            case "android_parse_draw_result_non_member.php": return drawResults(r);
            case "android_member_change_password.php": return r.me == null ? "failed_login" : changePassword(r);
            case "android_parse_account_balance.php":
            case "android_parse_draw_no.php":
            case "android_insert_buy.php":
            case "android_parse_buylist_for_void.php":
            case "android_void_orderid.php":
            case "android_parse_buy_order_history.php":
            case "android_member_parse_unpaid_ticket.php":
            case "android_parse_winning_payment_status.php":
            case "android_member_parse_daily_cashbalance.php":
            case "android_member_parse_draw_no_of_any_day.php":
            case "android_member_parse_selected_draw_no.php":
                if (r.me == null) return "no_session";
                break;
            default: return null;
        }
        switch (r.file) {
            case "android_parse_account_balance.php": return money(r.me.cash);
            case "android_parse_draw_no.php": return openDraws(r);
            case "android_insert_buy.php": return insertBuy(r);
            case "android_parse_buylist_for_void.php": return voidList(r);
            case "android_void_orderid.php": return voidOrder(r);
            case "android_parse_buy_order_history.php": return history(r);
            case "android_member_parse_unpaid_ticket.php": return unpaid(r);
            case "android_parse_winning_payment_status.php": return paymentStatus(r);
            case "android_member_parse_daily_cashbalance.php": return cashBalance(r);
            case "android_member_parse_draw_no_of_any_day.php": return drawsOfDay(r);
            default: return drawDetails(r);
        }
    }

    // ------------------------------------------------------------------ endpoints

    /** POST targetAjax=login&e=&p= logs in; anything else (the app's GET) reports the session's member. */
    static String login(Req r) {
        if (!"login".equals(r.form.get("targetAjax")))
            return r.me == null ? "failed_no_dialog" : memberJson(r.me);
        String email = r.p("e").trim(), pw = r.p("p");
        if (email.isEmpty() || pw.isEmpty()) return "failed_usernameorpassword_blank";
        Member m = members.values().stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
        if (m == null || !m.password.equals(pw)) return "failed_login";
        if (!m.active) return "failed_activated";
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        sessions.put(token, m.id);
        r.setCookie = "SESSID=" + token + "; Path=/; HttpOnly";
        return memberJson(m);
    }

    static String memberJson(Member m) {
        return obj("a", m.name, "c", m.loginId, "d", m.email, "e", m.phone, "f", TS.format(m.created),
                "g", m.bossName, "h", money(m.creditLimit), "i", m.active ? 1 : 0, "j", 0,
                "k", m.salesComm, "l", m.prizeComm, "m", m.bossId, "n", m.bossId, "o", m.id,
                "p", new BigDecimal(money(m.cash)), "q", m.bossId);
    }

    static List<Draw> drawsOf(int bossId, LocalDate day, boolean openOnly) {
        List<Draw> list = new ArrayList<>();
        for (Draw d : draws.values())
            if (d.bossId == bossId && (day == null || d.date.equals(day)) && (!openOnly || d.open)) list.add(d);
        list.sort(Comparator.comparing((Draw d) -> d.date).thenComparing(d -> d.time));
        return list;
    }

    static String openDraws(Req r) {
        List<String> rows = new ArrayList<>();
        for (Draw d : drawsOf(r.me.bossId, null, true))
            rows.add(obj("a", d.id, "b", d.no(), "e", HMS.format(d.time), "f", d.date.toString(), "h", d.item,
                    "k", d.gameId, "l", d.pantun[0], "m", d.pantun[1], "n", d.pantun[2], "o", d.pantun[3], "p", d.text));
        return arr(rows);
    }

    /** Raw JSON body: {"upload_bet":[{"a":n,"b":amount},...],"game_id":g,"draw_id":d,"total_bet":t}. */
    @SuppressWarnings("unchecked")
    static String insertBuy(Req r) {
        Map<String, Object> in;
        LinkedHashMap<Integer, Integer> lines = new LinkedHashMap<>();
        int drawId, gameId, total;
        try {
            in = (Map<String, Object>) new Json(r.body).parseAll();
            for (Object o : (List<Object>) in.get("upload_bet")) {
                Map<String, Object> bet = (Map<String, Object>) o;
                int n = integer(bet.get("a")), amount = integer(bet.get("b"));
                if (n < 1 || n > 37 || amount < 1 || lines.put(n, amount) != null) return "no_data_received";
            }
            drawId = integer(in.get("draw_id"));
            gameId = integer(in.get("game_id"));
            total = integer(in.get("total_bet"));
        } catch (RuntimeException e) {      // parse error, missing key, wrong type
            return "no_data_received";
        }
        int sum = lines.values().stream().mapToInt(Integer::intValue).sum();
        if (lines.isEmpty() || sum != total) return "no_data_received";
        Draw d = draws.get(drawId);
        if (d == null || !d.open || d.gameId != gameId || d.bossId != r.me.bossId) return "draw_closed";
        if (r.me.cash < sum) return "insufficient_fund";
        Order o = order(r.me, d, now());
        o.lines.putAll(lines);
        r.me.cash -= sum;
        List<String> rows = new ArrayList<>();
        o.lines.forEach((n, amount) -> rows.add(obj("a", GAME_NAME, "b", d.no(), "c", o.id, "e", n,
                "f", String.valueOf(amount), "h", TS.format(o.placed), "k", d.date.toString(), "m", r.me.id,
                "n", d.item, "p", HMS.format(d.time), "q", GAME_TYPE)));
        return arr(rows);
    }

    static String voidList(Req r) {
        LocalDate day = date(r.p("void_date"));
        List<String> rows = new ArrayList<>();
        for (Order o : orders.values())
            if (o.member == r.me && o.voided == null && o.draw.open && o.placed.toLocalDate().equals(day))
                rows.add(obj("a", o.id, "c", HMS.format(o.draw.time), "e", TS.format(o.placed), "f", o.draw.date.toString(),
                        "h", String.valueOf(o.draw.item), "i", o.total(), "j", GAME_TYPE));
        return arr(rows);
    }

    static String voidOrder(Req r) {
        Order o = orders.get(r.p("order_id").trim());
        if (o == null || o.member != r.me || o.voided != null || !o.draw.open) return "void_failed";
        o.voided = now();
        r.me.cash += o.total();
        return "void_success";
    }

    static String history(Req r) {
        LocalDate day = date(r.p("history_date"));
        boolean voided = r.p("voided").equals("yes");
        List<String> rows = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.member != r.me || day == null) continue;
            boolean match = voided ? o.voided != null && o.voided.toLocalDate().equals(day)
                                   : o.voided == null && o.placed.toLocalDate().equals(day);
            if (!match) continue;
            o.lines.forEach((n, amount) -> rows.add(obj("a", String.valueOf(n), "c", r.me.id, "e", o.draw.gameId,
                    "f", o.id, "h", String.valueOf(amount), "i", HMS.format(o.draw.time), "j", o.draw.item,
                    "k", TS.format(o.placed), "m", GAME_TYPE, "n", GAME_NAME, "o", o.draw.date.toString(),
                    "p", o.voided == null ? "" : TS.format(o.voided))));
        }
        return arr(rows);
    }

    static String drawResults(Req r) {
        LocalDate day = date(r.p("selected_date"));
        int boss = parseInt(r.p("boss_id"));
        List<String> rows = new ArrayList<>();
        if (day != null && boss > 0)
            for (Draw d : drawsOf(boss, day, false)) {
                String result = d.result == null ? "" : String.valueOf(d.result);
                rows.add(obj("a", result, "b", String.valueOf(d.id), "c", d.date.toString(), "d", HMS.format(d.time),
                        "e", String.valueOf(d.item), "f", d.open ? 1 : 0, "g", d.pantun[0], "h", d.pantun[1],
                        "i", d.pantun[2], "j", d.pantun[3], "k", d.text, "l", result, "m", "", "n", "", "o", ""));
            }
        return arr(rows);
    }

    static String unpaid(Req r) {
        List<String> rows = new ArrayList<>();
        for (Winning w : winnings.values())
            if (w.order.member == r.me && w.paid == null)
                rows.add(obj("a", w.order.id, "b", w.bet, "c", w.prize(), "d", money(PAY_RATE), "e", TS.format(w.created),
                        "f", w.id, "g", w.order.draw.date.toString(), "h", w.order.draw.item));
        return arr(rows);
    }

    /** bo_transaction_id= looks a ticket up; winning_id= (with password= and requirepassword=yes) pays it. */
    static String paymentStatus(Req r) {
        if (r.form.containsKey("winning_id")) {
            Winning w = winnings.get(parseInt(r.p("winning_id")));
            if (w == null || w.order.member != r.me || w.paid != null) return "failed";
            if (r.p("requirepassword").equals("yes") && !r.me.password.equals(r.p("password"))) return "failed";
            w.paid = now();
            return "done";
        }
        Order o = orders.get(r.p("bo_transaction_id").trim());
        if (o == null) return "no_data";
        if (o.member != r.me) return "not_your_ticket";
        List<String> rows = new ArrayList<>();
        for (Winning w : winnings.values())
            if (w.order == o)
                rows.add(obj("a", w.id, "b", w.number, "c", w.bet, "d", money(PAY_RATE), "e", w.prize(), "f", o.id,
                        "g", o.draw.no(), "h", o.draw.date.toString(), "i", o.draw.item, "j", o.draw.result,
                        "k", HMS.format(o.draw.time), "l", w.paid == null ? "" : TS.format(w.paid),
                        "m", w.paid == null ? 0 : 1, "n", GAME_TYPE));
        return arr(rows);
    }

    static String changePassword(Req r) {
        String oldPw = r.p("old_password"), newPw = r.p("new_password");
        if (oldPw.isEmpty() || newPw.isEmpty()) return "password_empty";
        if (!r.me.password.equals(oldPw)) return "old_password_failed";
        r.me.password = newPw;
        return "done";
    }

    /** targetAjax=parse_cashbalance_detail|parse_cashbalance_summary&selected_date=. */
    static String cashBalance(Req r) {
        LocalDate day = date(r.p("selected_date"));
        List<Object[]> moves = new ArrayList<>();       // {time, id, type, amount}
        for (Order o : orders.values())
            if (o.member == r.me && o.voided == null && o.placed.toLocalDate().equals(day))
                moves.add(new Object[]{o.placed, o.id, "s", (double) o.total()});
        for (Winning w : winnings.values())
            if (w.order.member == r.me && w.paid != null && w.paid.toLocalDate().equals(day))
                moves.add(new Object[]{w.paid, w.order.id, "p", (double) w.prize()});
        moves.sort(Comparator.comparing(m -> (LocalDateTime) m[0]));
        List<String> rows = new ArrayList<>();
        if (r.p("targetAjax").equals("parse_cashbalance_summary")) {
            Map<String, Double> sums = new LinkedHashMap<>();
            for (Object[] m : moves) sums.merge((String) m[2], (Double) m[3], Double::sum);
            sums.forEach((type, sum) -> rows.add(obj("a", money(sum), "b", type)));
        } else if (r.p("targetAjax").equals("parse_cashbalance_detail")) {
            for (Object[] m : moves)
                rows.add(obj("a", m[1], "b", TS.format((LocalDateTime) m[0]), "c", m[2], "d", money((Double) m[3])));
        }
        return arr(rows);
    }

    static String drawsOfDay(Req r) {
        LocalDate day = date(r.p("selected_date"));
        List<String> rows = new ArrayList<>();
        if (day != null)
            for (Draw d : drawsOf(r.me.bossId, day, false))
                rows.add(obj("a", d.id, "b", d.no(), "c", d.date.toString(), "d", HMS.format(d.time), "e", d.item, "f", d.gameId));
        return arr(rows);
    }

    /** One row per order (not voided) of the member on the draw: bought, won, bonus (won x prize
     * commission), pay rate and commission (bought x sales commission). */
    static String drawDetails(Req r) {
        Draw d = draws.get(parseInt(r.p("drawId")));
        List<String> rows = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.draw != d || o.member != r.me || o.voided != null) continue;
            int won = winnings.values().stream().filter(w -> w.order == o).mapToInt(Winning::prize).sum();
            rows.add(obj("a", o.id, "b", money(o.total()), "c", money(won), "d", money(won * r.me.prizeComm),
                    "e", money(PAY_RATE), "f", money(o.total() * r.me.salesComm)));
        }
        return arr(rows);
    }

    // ------------------------------------------------------------------ helpers

    static LocalDateTime now() { return LocalDateTime.now().withNano(0); }

    static final Pattern DATE = Pattern.compile("\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})\\s*");

    /** Accepts 2026-1-5 as well as 2026-01-05; anything else gives null. */
    static LocalDate date(String s) {
        Matcher m = DATE.matcher(s);
        if (!m.matches()) return null;
        try {
            return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        } catch (DateTimeException e) {
            return null;
        }
    }

    static int parseInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    static int integer(Object o) { return ((BigDecimal) o).intValueExact(); }

    /** Two decimals at most, no trailing zeros: 10 -> "10", 0.5 -> "0.5". */
    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Empty lists answer no_data, as every list caller expects. */
    static String arr(List<String> rows) { return rows.isEmpty() ? "no_data" : "[" + String.join(",", rows) + "]"; }

    static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(quote((String) kv[i])).append(':');
            Object v = kv[i + 1];
            sb.append(v == null ? "null" : v instanceof Number ? v.toString() : quote(v.toString()));
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** Minimal JSON reader: objects (LinkedHashMap), arrays (ArrayList), strings, numbers
     * (BigDecimal), true/false/null. Throws IllegalArgumentException on anything malformed. */
    static class Json {
        static final Pattern NUMBER = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");
        final String s; int i;
        Json(String s) { this.s = s; }

        Object parseAll() {
            Object v = value();
            ws();
            if (i != s.length()) throw error();
            return v;
        }

        IllegalArgumentException error() { return new IllegalArgumentException("bad JSON at " + i); }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        char peek() { ws(); if (i >= s.length()) throw error(); return s.charAt(i); }

        void expect(char c) { if (peek() != c) throw error(); i++; }

        Object value() {
            char c = peek();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                if (peek() == '}') { i++; return m; }
                do { String k = string(); expect(':'); m.put(k, value()); } while (more('}'));
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                if (peek() == ']') { i++; return l; }
                do { l.add(value()); } while (more(']'));
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            Matcher m = NUMBER.matcher(s).region(i, s.length());
            if (!m.lookingAt()) throw error();
            i = m.end();
            return new BigDecimal(m.group());
        }

        /** After an element: ',' means another follows, the closing bracket ends the container. */
        boolean more(char close) {
            char c = peek();
            i++;
            if (c == ',') return true;
            if (c == close) return false;
            throw error();
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error();
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c < 0x20) throw error();
                if (c != '\\') { sb.append(c); continue; }
                if (i >= s.length()) throw error();
                char e = s.charAt(i++);
                switch (e) {
                    case '"': case '\\': case '/': sb.append(e); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        if (i + 4 > s.length()) throw error();
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: throw error();
                }
            }
        }
    }

    // ------------------------------------------------------------------ start

    public static void main(String[] args) throws Exception {
        String keystore = args.length > 0 ? args[0] : "stubs/keystore.p12";
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        seed();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[]{https}) {
            s.createContext("/", Server::handle);
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.start();
        }
        System.out.println("stub server ready on 127.0.0.1:443 (today " + LocalDate.now() + ")");
    }
}
