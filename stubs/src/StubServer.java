// Stand-in for the app's backend API server and the FCM push send, which cannot be had here: an in-memory
// HTTP server on 127.0.0.1 (JDK HttpServer + Gson) that loads stubs/seed.json and computes every answer
// from its state. Serves API_command's 24 calls, POST /fcm/send, GET /fcm/messages and the test routes
// POST /stub/reset, GET /stub/state, POST /stub/clock. Start: bash stubs/run.sh [port].
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter CARD = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    static final Pattern SPEC = Pattern.compile("([+-]?\\d+) (\\d{1,2}:\\d{2})");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    static String seedPath;
    static Seed s;
    static Map<String, Object[]> replies;          // a repeated in/out request (same account, deviceCode, action, card, gate) -> {status, body}
    static Map<String, Map<String, Object>> qr;     // memberId -> latest QR token
    static Map<String, String> reminded;            // memberId -> date of the last cover reminder
    static List<Map<String, Object>> fcm;           // recorded push sends
    static LocalDateTime pinned;                    // POST /stub/clock

    // ---- seed shapes (stubs/seed.json); day fields are offsets from the request's today ----
    static class Seed { Company company; List<Store> stores; List<Member> members; List<Card> cards;
        List<Course> courses; List<Booking> bookings; List<Visit> visits; List<Banner> banners;
        List<Promote> promotes; List<Gift> gifts; }
    static class Company { String appKey, companyCode, companyId, mainStoreId; Map<String, Boolean> switches;
        JsonElement menus, notices, style, theme; JsonObject banner; int bannerDuration, themeId;
        String baseBackgroundColor1, baseBackgroundColor2; }
    static class Store { String storeId, storeName; boolean capacityLimitEnabled; int capacityLimit,
        orangeThreshold, redThreshold; List<String> gates; List<Integer> openWeekdays; JsonObject notice; }
    static class Member { String memberId, token, account, name, email, birthday, photoUrl, mobileCarrier,
        role, pnId, cardStyle; boolean suspended, onLeave; }   // cardStyle: the member's own, else the company's
    static class Card { String cardId, memberId, type, name, description, unit; double totalAmount;
        int startDay, endDay, purchaseDay; List<String> courseNames; }
    static class Course { String courseId, name, storeId, coachName, room, address, color; List<Session> sessions; }
    static class Session { int day; String start, end, checkInStart, checkInEnd; }
    static class Booking { String orderId, memberId, courseId; int day; String start, checkedInAt; }
    static class Visit { String memberId, cardId, type, storeId, entry, exit; }   // "day HH:mm" or yyyy/MM/dd HH:mm:ss
    static class Banner { String url, name, linkURL; int startDay, endDay; }
    static class Promote { String targetId, targetName, targetDesc, targetImageUrl, promoteType, courseId, coachName;
        int orderNum, saleStartDay, saleEndDay; }
    static class Gift { String giftId, memberId, title, content; boolean read; }

    /** One request: query, JSON body, the clock. */
    static class Req {
        HttpExchange x; Map<String, String> q = new HashMap<>(); JsonObject body = new JsonObject(); LocalDateTime now;
        LocalDate today() { return now.toLocalDate(); }
        String q(String... names) { for (String n : names) { String v = q.get(n); if (v != null && !v.isEmpty()) return v; } return null; }
        String b(String name) { JsonElement e = body.get(name); return e == null || e.isJsonNull() ? null : e.getAsString(); }
    }

    /** An error answer: HTTP status and body {code, message}. */
    static class Fail extends RuntimeException {
        final int status; final Object body;
        Fail(int status, int code, String message) { super(message); this.status = status; this.body = m("code", code, "message", message); }
    }

    interface Route { Object handle(Req r); }
    static final Map<String, Route> routes = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8080"));
        seedPath = System.getProperty("stub.seed", "stubs/seed.json");
        reset();
        defineRoutes();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::serve);
        server.start();
        System.out.println("StubServer on http://127.0.0.1:" + port + "/ seed " + seedPath);
    }

    static void reset() throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) { s = GSON.fromJson(in, Seed.class); }
        replies = new HashMap<>(); qr = new LinkedHashMap<>(); reminded = new HashMap<>(); fcm = new ArrayList<>(); pinned = null;
    }

    static synchronized void serve(HttpExchange x) throws IOException {
        int status = 200; Object out;
        try {
            Req r = new Req(); r.x = x;
            String raw = x.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('='); if (i < 0) continue;
                r.q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            String text = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) r.body = JsonParser.parseString(text).getAsJsonObject();
            String pin = x.getRequestHeaders().getFirst("X-Stub-Now");
            r.now = pin != null ? parseNow(pin) : pinned != null ? pinned : LocalDateTime.now().withNano(0);
            String path = x.getRequestURI().getPath().replaceAll("/+$", "");
            Route route = routes.get(x.getRequestMethod() + " " + path);
            if (route == null) throw new Fail(404, -1, "no route " + x.getRequestMethod() + " " + path);
            out = route.handle(r);
        } catch (Fail f) {
            status = f.status; out = f.body;
        } catch (RuntimeException e) {
            status = 400; out = m("code", -710999, "message", String.valueOf(e));
        }
        if (out instanceof Object[]) { status = (Integer) ((Object[]) out)[0]; out = ((Object[]) out)[1]; }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + status);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream o = x.getResponseBody()) { o.write(bytes); }
    }

    static void defineRoutes() {
        // #1 BaseSettingImmediate
        routes.put("GET /api/settings/base", r -> { company(r); return baseSetting(); });
        // #2 CheckCurrentPopulation
        routes.put("GET /api/stores/population", r -> {
            company(r);
            List<Object> out = new ArrayList<>();
            for (Store st : s.stores) out.add(m("storeId", st.storeId, "storeName", st.storeName,
                    "capacityLimitEnabled", st.capacityLimitEnabled, "capacityLimit", st.capacityLimit,
                    "total", inside(st.storeId, r.now), "orangeThreshold", st.orangeThreshold, "redThreshold", st.redThreshold));
            return out;
        });
        // #3 getCourseAccessList: the member's bookings today
        routes.put("GET /api/member/course-access", r -> {
            company(r); Member mem = member(r);
            List<Object> out = new ArrayList<>();
            for (Booking b : s.bookings) if (b.memberId.equals(mem.memberId) && b.day == 0) out.add(courseAccess(b, r));
            return out;
        });
        // #4 getMemberInfo
        routes.put("GET /api/member/info", r -> {
            company(r); Member mem = member(r);
            return m("memberId", mem.memberId, "name", mem.name, "account", mem.account, "email", mem.email);
        });
        // #5 HomeAfterLogin
        routes.put("GET /api/home", r -> { company(r); return home(member(r), r); });
        // #6 PassCardInfo_v3
        routes.put("GET /api/v3/passcards", r -> {
            company(r); Member mem = member(r);
            List<Object> cards = new ArrayList<>();
            for (Card c : s.cards) if (c.memberId.equals(mem.memberId)) cards.add(cardView(c, r.now));
            JsonObject style = s.company.style.getAsJsonObject().deepCopy();
            if (mem.cardStyle != null) style.addProperty("cardStyle", mem.cardStyle);
            return m("memberStatus", m("suspended", mem.suspended, "onLeave", mem.onLeave), "style", style, "cards", cards);
        });
        // #7 QRCodeCheckIn
        routes.put("POST /api/checkin", r -> { company(r); return checkIn(member(r), r); });
        // #8 scanQRCodeInNOut
        routes.put("POST /api/passcards/inout", StubServer::inOut);
        // #9 CheckStoreNotice: the main store's notice
        routes.put("GET /api/stores/notice", r -> {
            company(r);
            Store st = store(r.q("storeId", "branchCode"));
            if (st == null) st = store(s.company.mainStoreId);
            if (st == null) st = s.stores.get(0);
            return st.notice != null ? st.notice : m("admissionNoticeEnabled", false, "title", "", "content", "");
        });
        // #10 UserInfoPnId
        routes.put("PUT /api/member/pnid", r -> {
            Member mem = member(r); String pn = r.b("pnId");
            if (pn != null && !pn.isEmpty()) mem.pnId = pn;
            return m("code", 0, "pnId", mem.pnId);
        });
        // #11 BannerPicture: today's slides
        routes.put("GET /api/banners", r -> {
            List<Object> slides = new ArrayList<>();
            for (Banner b : s.banners) if (b.startDay <= 0 && b.endDay >= 0)
                slides.add(m("photo", m("url", b.url, "name", b.name), "linkURL", b.linkURL));
            return m("slideshow", slides, "duration", s.company.bannerDuration);
        });
        // #12 getAccountStatus(companyId or storeId, account)
        routes.put("GET /api/accounts/status", StubServer::accountStatus);
        // #13 getPromoteInfo: a bare array
        routes.put("GET /api/promotes", StubServer::promotes);
        // #14 getRangerToken: ranger pnIds with a 1-character prefix (the app drops it)
        routes.put("GET /api/rangers/tokens", r -> {
            List<Object> out = new ArrayList<>();
            for (Member mem : s.members) if ("ranger".equals(mem.role) && mem.pnId != null && !mem.pnId.isEmpty()) out.add("R" + mem.pnId);
            return out;
        });
        // #15 GiftPopup / #16 GiftPopupRead
        routes.put("GET /api/gifts/popup", r -> {
            Member mem = member(r); List<Object> out = new ArrayList<>();
            for (Gift g : s.gifts) if (g.memberId.equals(mem.memberId) && !g.read)
                out.add(m("giftId", g.giftId, "title", g.title, "content", g.content));
            return out;
        });
        routes.put("POST /api/gifts/popup/read", r -> {
            Member mem = member(r); int n = 0;
            for (Gift g : s.gifts) if (g.memberId.equals(mem.memberId) && !g.read) { g.read = true; n++; }
            return m("code", 0, "read", n);
        });
        // #17 sendTokenToFCM (push send, recorded)
        routes.put("POST /fcm/send", r -> {
            // The Authorization header is never read here, so a send with no server key still
            // succeeds, while FCM's legacy HTTP send endpoint answers 401 to a missing or invalid
            // key. A token counts as registered only when it equals some seeded member's pnId,
            // whereas FCM checks it against the devices registered with the sending project.
            String to = r.b("to"); boolean ok = false;
            for (Member mem : s.members) if (to != null && to.equals(mem.pnId)) ok = true;
            fcm.add(m("to", to, "data", r.body.get("data"), "time", TIME.format(r.now), "success", ok));
            // The reply carries only success, failure and results. FCM's legacy response also
            // includes multicast_id and canonical_ids, and its message_id values are issued by FCM
            // rather than built from the count of recorded sends.
            return m("success", ok ? 1 : 0, "failure", ok ? 0 : 1,
                    "results", Collections.singletonList(ok ? m("message_id", "m" + fcm.size()) : m("error", "NotRegistered")));
        });
        routes.put("GET /fcm/messages", r -> fcm);
        // #18 CheckCoverRemind: a card ending within 7 days or a time card below 0, once per member per day
        routes.put("GET /api/cover-remind", r -> {
            Member mem = member(r); String why = null;
            for (Card c : s.cards) if (c.memberId.equals(mem.memberId)) {
                LocalDateTime end = r.today().plusDays(c.endDay).atTime(23, 59, 59);
                if (!end.isBefore(r.now) && end.isBefore(r.now.plusDays(7))) why = c.name + " 將於 " + DATE.format(end) + " 到期";
                else if ("time".equals(c.type) && remain(c, r.now) < 0) why = c.name + " 餘額不足";
            }
            boolean remind = why != null && !r.today().toString().equals(reminded.get(mem.memberId));
            if (remind) reminded.put(mem.memberId, r.today().toString());
            return m("remind", remind, "title", remind ? "票卡提醒" : "", "content", remind ? why : "");
        });
        // #19 getPasscardUsing: the member's open visits
        routes.put("GET /api/passcards/using", r -> {
            Member mem = member(r); List<Object> cards = new ArrayList<>();
            for (Visit v : s.visits) if (v.memberId.equals(mem.memberId) && open(v, r.now))
                cards.add(m("cardId", v.cardId, "type", v.type, "storeId", v.storeId, "entryTime", TIME.format(at(v.entry, r.today()))));
            return m("cards", cards);
        });
        // #20 getUserInfo
        routes.put("GET /api/users/info", r -> {
            Member mem = member(r);
            return m("name", mem.name, "birthday", mem.birthday, "mobileCarrier", mem.mobileCarrier,
                    "photo", mem.photoUrl == null ? null : m("url", mem.photoUrl));
        });
        // #21 QRCodeToken: a new random token on every call, replacing the member's previous one
        routes.put("GET /api/qrcode/token", r -> {
            company(r); Member mem = member(r);
            String token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            String expires = TIME.format(r.now.plusSeconds(60));
            qr.put(mem.memberId, m("token", token, "memberId", mem.memberId, "branch", r.q("branchCode", "storeId"), "expiresAt", expires));
            return m("token", token, "expiresAt", expires);
        });
        // #22 getSearchFilter: the stores that have sessions
        routes.put("GET /api/courses/search-filter", r -> {
            company(r); List<Object> stores = new ArrayList<>();
            for (Store st : s.stores) for (Course c : s.courses)
                if (c.storeId.equals(st.storeId) && !c.sessions.isEmpty()) { stores.add(m("id", st.storeId, "name", st.storeName)); break; }
            return m("stores", stores);
        });
        // #23 getCourseScheduleByDate: one element per date, empty days included
        routes.put("GET /api/courses/schedule", StubServer::schedule);
        // #24 getCourseScheduleByDate_userInfo: the member's bookings in the range
        routes.put("GET /api/courses/schedule/member", r -> {
            company(r); Member mem = member(r);
            LocalDate from = day(r.q("startDate"), r.today()), to = day(r.q("endDate"), from);
            List<Object> out = new ArrayList<>();
            for (Booking b : s.bookings) {
                LocalDate d = r.today().plusDays(b.day);
                if (b.memberId.equals(mem.memberId) && !d.isBefore(from) && !d.isAfter(to))
                    out.add(m("date", DATE.format(d), "time", b.start, "name", course(b.courseId).name, "courseId", b.courseId, "orderId", b.orderId));
            }
            return m("courses", out);
        });
        // test routes
        routes.put("POST /stub/reset", r -> { try { reset(); } catch (IOException e) { throw new RuntimeException(e); } return m("code", 0); });
        routes.put("POST /stub/clock", r -> { String n = r.q("now"); pinned = n == null ? null : parseNow(n); return m("code", 0, "now", n == null ? null : TIME.format(pinned)); });
        routes.put("GET /stub/state", StubServer::state);
    }

    // ---------------------------------------------------------------- answers

    static Object baseSetting() {
        Map<String, Boolean> sw = s.company.switches;
        Map<String, Object> out = m(
                "hasPasscardModule", on(sw, "hasPasscardModule") && hasCard(null),
                "hasPasscardTimeModule", on(sw, "hasPasscardTimeModule") && hasCard("time"),
                "hasPasscardCountModule", on(sw, "hasPasscardCountModule") && hasCard("count"),
                "hasPasscardPackageModule", on(sw, "hasPasscardPackageModule") && hasCard("unlimited"),
                "usePasscardQRPassive", on(sw, "usePasscardQRPassive"),
                "hasCourseAccessModule", on(sw, "hasCourseAccessModule") && !s.courses.isEmpty(),
                "courseAccessPositive", on(sw, "courseAccessPositive"),
                "headerIconHidden", on(sw, "headerIconHidden"),
                "menus", s.company.menus, "notices", s.company.notices, "theme", s.company.theme, "themeId", s.company.themeId,
                "baseBackgroundColor1", s.company.baseBackgroundColor1, "baseBackgroundColor2", s.company.baseBackgroundColor2);
        for (String k : s.company.banner.keySet()) out.put(k, s.company.banner.get(k));
        return out;
    }

    static Object home(Member mem, Req r) {
        Set<LocalDate> days = new LinkedHashSet<>();
        for (Visit v : s.visits) if (v.memberId.equals(mem.memberId)) days.add(at(v.entry, r.today()).toLocalDate());
        List<Booking> list = new ArrayList<>();
        for (Booking b : s.bookings) if (b.memberId.equals(mem.memberId) && b.day >= 0) list.add(b);
        list.sort((a, b) -> a.day != b.day ? a.day - b.day : a.start.compareTo(b.start));
        List<Object> courses = new ArrayList<>();
        for (Booking b : list) {
            Course c = course(b.courseId);
            courses.add(m("type", "course", "orderId", b.orderId, "coachName", c.coachName,
                    "startTime", CARD.format(r.today().plusDays(b.day).atTime(LocalTime.parse(b.start))),   // "-" dates: HomeFragment.filterTodayCourses
                    "courseName", c.name, "color", c.color, "location", store(c.storeId).storeName + " " + c.room));
        }
        return m("state", mem.suspended ? 1 : mem.onLeave ? 2 : 0, "email", mem.email,
                "profile", m("photoUrl", mem.photoUrl), "activeDays", days.size(), "courses", courses);
    }

    static Map<String, Object> courseAccess(Booking b, Req r) {
        Course c = course(b.courseId); Session se = session(b);
        LocalDate d = r.today().plusDays(b.day);
        String start = TIME.format(d.atTime(LocalTime.parse(se.start)));
        return m("date", DATE.format(d), "startTime", start, "endTime", TIME.format(d.atTime(LocalTime.parse(se.end))),
                "checkInStartTime", se.checkInStart == null ? "" : TIME.format(d.atTime(LocalTime.parse(se.checkInStart))),   // a session without a check-in window: empty
                "checkInEndTime", se.checkInEnd == null ? "" : TIME.format(d.atTime(LocalTime.parse(se.checkInEnd))),
                "courseName", c.name, "courseId", c.courseId, "bookingId", b.orderId, "coachName", c.coachName,
                "roomName", c.room, "address", c.address, "teachers", Collections.singletonList(c.coachName));
    }

    static Map<String, Object> cardView(Card c, LocalDateTime now) {
        LocalDate today = now.toLocalDate();
        LocalDateTime start = today.plusDays(c.startDay).atStartOfDay(), end = today.plusDays(c.endDay).atTime(23, 59, 59);
        String status = now.isBefore(start) ? "waiting" : now.isAfter(end) ? "expired" : "active";
        double used = used(c, now);
        boolean unlimited = "unlimited".equals(c.type);
        return m("type", c.type, "name", c.name, "cardId", c.cardId, "description", c.description,
                "expireDate", CARD.format(end), "startDate", CARD.format(start), "endDate", CARD.format(end),
                "countCardId", "count".equals(c.type) ? c.cardId : "", "timeCardId", "time".equals(c.type) ? c.cardId : "",
                "unit", c.unit, "status", status,
                "purchaseDate", CARD.format(today.plusDays(c.purchaseDay).atTime(10, 0)),
                "courseNames", c.courseNames == null ? new ArrayList<String>() : c.courseNames,
                "totalAmount", unlimited ? 0 : c.totalAmount, "usedAmount", unlimited ? 0 : used,
                "remainAmount", unlimited ? 0 : c.totalAmount - used);
    }

    static Object checkIn(Member mem, Req r) {
        String orderId = r.b("orderId"), code = r.b("code");
        Booking bk = null;
        if (orderId != null && !orderId.isEmpty()) {
            for (Booking b : s.bookings) if (b.orderId.equals(orderId)) bk = b;
            if (bk == null || bk.day != 0) throw new Fail(400, -720001, "no booking today");
            if (!bk.memberId.equals(mem.memberId)) throw new Fail(400, -720004, "not the member's order");
        } else {
            Store st = storeByCode(code);
            List<Booking> today = new ArrayList<>();
            for (Booking b : s.bookings)
                if (b.memberId.equals(mem.memberId) && b.day == 0 && (st == null || course(b.courseId).storeId.equals(st.storeId))) today.add(b);
            if (today.isEmpty()) throw new Fail(400, -720001, "no booking today");
            bk = today.get(0);
            for (Booking b : today) if (inWindow(b, r)) { bk = b; break; }
        }
        if (bk.checkedInAt != null) throw new Fail(400, -720003, "already checked in");
        if (!inWindow(bk, r)) throw new Fail(400, -720002, "outside the check-in window");
        bk.checkedInAt = TIME.format(r.now);
        return m("code", 0, "message", "checked in", "action", "checkin", "storeId", course(bk.courseId).storeId,
                "orderId", bk.orderId, "currentCount", inside(course(bk.courseId).storeId, r.now), "remainAmount", 0);
    }

    static Object inOut(Req r) {
        company(r);
        String account = r.b("memberAccount"), device = r.b("deviceCode"), action = r.b("action");
        String key = account + "|" + device + "|" + action + "|" + r.b("cardType") + "|" + r.b("cardId") + "|" + r.b("code");
        if (device != null && !device.isEmpty() && replies.containsKey(key)) return replies.get(key);
        Object[] reply;
        try { reply = new Object[]{200, inOutOnce(r, action)}; }
        catch (Fail f) { reply = new Object[]{f.status, f.body}; }
        if (device != null && !device.isEmpty()) replies.put(key, reply);
        return reply;
    }

    static Object inOutOnce(Req r, String action) {
        Member mem = member(r);
        Store st = storeByCode(r.b("code"));
        if (st == null) throw new Fail(400, -710023, "gate unknown");
        String type = r.b("cardType"), cardId = r.b("cardId");
        if ("exit".equals(action)) {
            Visit open = null;
            for (Visit v : s.visits) if (v.memberId.equals(mem.memberId) && open(v, r.now)
                    && (open == null || v.storeId.equals(st.storeId))) open = v;
            if (open == null) throw new Fail(400, -710019, "no open visit");
            open.exit = TIME.format(r.now);
            Card c = card(open.cardId);
            return ok("exit", st, r, c);
        }
        Card c = null;
        Booking bk = null;
        if ("course".equals(type)) {
            String courseId = r.b("courseId");
            for (Booking b : s.bookings)
                if (b.memberId.equals(mem.memberId) && b.day == 0 && course(b.courseId).storeId.equals(st.storeId)
                        && (bk == null || b.courseId.equals(courseId) && !bk.courseId.equals(courseId))) bk = b;
            if (bk == null) throw new Fail(400, -710021, "no booking today for a course entry");
            String name = course(bk.courseId).name;
            for (Card k : s.cards)   // the member's count card covering this course pays for it
                if (k.memberId.equals(mem.memberId) && "count".equals(k.type) && k.courseNames != null && k.courseNames.contains(name)
                        && (c == null || remain(c, r.now) <= 0)) c = k;
        } else {
            c = card(cardId);
            if (c == null || !c.memberId.equals(mem.memberId)) throw new Fail(400, -710021, "card unknown or not the member's");
        }
        if (mem.suspended) throw new Fail(400, -710015, "member suspended");
        if (mem.onLeave) throw new Fail(400, -710030, "member on leave");
        if (st.openWeekdays != null && !st.openWeekdays.contains(r.today().getDayOfWeek().getValue()))
            throw new Fail(400, -710012, "store closed today");
        if (c != null) {
            if (r.now.isBefore(r.today().plusDays(c.startDay).atStartOfDay())) throw new Fail(400, -710013, "card not started yet");
            if (r.now.isAfter(r.today().plusDays(c.endDay).atTime(23, 59, 59))) throw new Fail(400, -710014, "card expired");
        }
        for (Visit v : s.visits) if (v.memberId.equals(mem.memberId) && open(v, r.now)) throw new Fail(400, -710017, "already inside");
        if (c != null && "count".equals(c.type) && remain(c, r.now) <= 0) throw new Fail(400, -710016, "count card used up");
        if (c != null && "time".equals(c.type) && remain(c, r.now) < 0) throw new Fail(400, -710018, "time card below zero");
        if (st.capacityLimitEnabled && inside(st.storeId, r.now) >= st.capacityLimit) throw new Fail(400, -710026, "store full");
        Visit v = new Visit();
        v.memberId = mem.memberId; v.cardId = c == null ? "" : c.cardId; v.type = c == null ? "course" : c.type;
        v.storeId = st.storeId; v.entry = TIME.format(r.now);
        s.visits.add(v);
        if (bk != null && bk.checkedInAt == null) bk.checkedInAt = v.entry;
        return ok("entry", st, r, c);
    }

    static Object ok(String action, Store st, Req r, Card c) {
        return m("code", 0, "message", action + " ok", "action", action, "storeId", st.storeId,
                "currentCount", inside(st.storeId, r.now), "remainAmount", c == null || "unlimited".equals(c.type) ? 0 : remain(c, r.now));
    }

    static Object accountStatus(Req r) {
        String id = r.q("companyId", "storeId", "memNo", "id"), account = r.q("account", "phone", "memberAccount", "pnId");
        if (id != null && !isCompany(id) && store(id) == null) throw new Fail(401, -1, "unknown company or store");
        for (Member mem : s.members) if (mem.account.equals(account)) {
            boolean complete = notEmpty(mem.name) && notEmpty(mem.email) && notEmpty(mem.birthday);
            return m("code", 0, "infoComplete", complete);
        }
        throw new Fail(400, -1, "unknown account");
    }

    static Object promotes(Req r) {
        List<Object> out = new ArrayList<>();
        for (Promote p : s.promotes) {
            int active = 0;
            for (Course c : s.courses)
                if ("course".equals(p.promoteType) && c.courseId.equals(p.courseId) || "teacher".equals(p.promoteType) && c.coachName.equals(p.coachName))
                    for (Session se : c.sessions) if (r.today().plusDays(se.day).atTime(LocalTime.parse(se.start)).isAfter(r.now)) active++;
            boolean onSale = p.saleStartDay <= 0 && p.saleEndDay >= 0;
            out.add(m("targetId", p.targetId, "targetName", p.targetName, "targetDesc", p.targetDesc, "targetImageUrl", p.targetImageUrl,
                    "activeCount", String.valueOf(active), "promoteType", p.promoteType, "planAvailable", String.valueOf(onSale), "orderNum", p.orderNum));
        }
        return out;
    }

    static Object schedule(Req r) {
        company(r);
        LocalDate from = day(r.q("startDate"), r.today()), to = day(r.q("endDate"), from);
        String storeId = r.q("storeId", "branchCode"), coach = r.q("coachId"), room = r.q("roomId"), kw = r.q("keyword");
        List<Object> out = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to) && out.size() < 62; d = d.plusDays(1)) {
            int off = (int) (d.toEpochDay() - r.today().toEpochDay());
            List<Map<String, Object>> slots = new ArrayList<>();
            for (Course c : s.courses) {
                if (storeId != null && store(storeId) != null && !c.storeId.equals(storeId)) continue;
                if (coach != null && !coach.equals(c.coachName) || room != null && !room.equals(c.room)) continue;
                if (kw != null && !c.name.contains(kw)) continue;
                for (Session se : c.sessions) if (se.day == off) slots.add(m("time", se.start, "name", c.name,
                        "courseId", c.courseId, "coachName", c.coachName, "storeId", c.storeId));
            }
            slots.sort((a, b) -> ((String) a.get("time")).compareTo((String) b.get("time")));
            out.add(m("date", DATE.format(d), "slots", slots));
        }
        return out;
    }

    static Object state(Req r) {
        List<Object> stores = new ArrayList<>(), cards = new ArrayList<>();
        for (Store st : s.stores) stores.add(m("storeId", st.storeId, "total", inside(st.storeId, r.now)));
        for (Card c : s.cards) { Map<String, Object> v = cardView(c, r.now); v.put("memberId", c.memberId); cards.add(v); }
        return m("now", TIME.format(r.now), "stores", stores, "cards", cards, "visits", s.visits, "bookings", s.bookings,
                "members", s.members, "gifts", s.gifts, "qrTokens", qr, "reminded", reminded, "fcm", fcm);
    }

    // ---------------------------------------------------------------- rules and look-ups

    /** A bad appKey/companyCode/companyId gets 401 {code:-1}; any of the company's ids is accepted for each. */
    static void company(Req r) {
        for (String n : new String[]{"appKey", "companyCode", "companyId"}) {
            String v = r.q(n);
            if (v == null && r.body.has(n) && !r.body.get(n).isJsonNull()) v = r.b(n);
            if (v != null && !v.isEmpty() && !isCompany(v)) throw new Fail(401, -1, "bad " + n);
        }
    }

    static boolean isCompany(String v) { return v.equals(s.company.appKey) || v.equals(s.company.companyCode) || v.equals(s.company.companyId); }

    /** The member named most specifically: ?userId/?memberId, else the body's memberAccount, else the Authorization
     *  token (the app's interceptor adds it to every call). The one given must match a member, or 401 {code:-1}. */
    static Member member(Req r) {
        String id = r.q("userId", "memberId"), account = r.b("memberAccount");
        String token = r.x.getRequestHeaders().getFirst("Authorization");
        for (Member mem : s.members)
            if (id != null ? id.equals(mem.memberId) : notEmpty(account) ? account.equals(mem.account) : token != null && token.equals(mem.token)) return mem;
        throw new Fail(401, -1, "unknown member");
    }

    static Store store(String id) { for (Store st : s.stores) if (st.storeId.equals(id)) return st; return null; }

    static Store storeByCode(String code) {
        for (Store st : s.stores) if (st.storeId.equals(code) || st.gates != null && st.gates.contains(code)) return st;
        return null;
    }

    static Course course(String id) { for (Course c : s.courses) if (c.courseId.equals(id)) return c; throw new Fail(400, -710999, "no course " + id); }

    static Card card(String id) { for (Card c : s.cards) if (c.cardId.equals(id)) return c; return null; }

    static Session session(Booking b) {
        for (Session se : course(b.courseId).sessions) if (se.day == b.day && se.start.equals(b.start)) return se;
        throw new Fail(400, -710999, "no session for " + b.orderId);
    }

    static boolean inWindow(Booking b, Req r) {
        Session se = session(b); LocalDate d = r.today().plusDays(b.day);
        return !r.now.isBefore(d.atTime(LocalTime.parse(se.checkInStart != null ? se.checkInStart : se.start)))
                && !r.now.isAfter(d.atTime(LocalTime.parse(se.checkInEnd != null ? se.checkInEnd : se.end)));
    }

    static boolean open(Visit v, LocalDateTime now) {
        return !at(v.entry, now.toLocalDate()).isAfter(now) && (v.exit == null || at(v.exit, now.toLocalDate()).isAfter(now));
    }

    static int inside(String storeId, LocalDateTime now) {
        int n = 0; for (Visit v : s.visits) if (v.storeId.equals(storeId) && open(v, now)) n++; return n;
    }

    /** Count card: entries. Time card: minutes of closed visits, each rounded up. */
    static double used(Card c, LocalDateTime now) {
        double used = 0;
        for (Visit v : s.visits) {
            if (!c.cardId.equals(v.cardId)) continue;
            if ("count".equals(c.type)) used++;
            else if ("time".equals(c.type) && v.exit != null && !open(v, now))
                used += Math.ceil(Duration.between(at(v.entry, now.toLocalDate()), at(v.exit, now.toLocalDate())).getSeconds() / 60.0);
        }
        return used;
    }

    static double remain(Card c, LocalDateTime now) { return c.totalAmount - used(c, now); }

    static boolean hasCard(String type) { for (Card c : s.cards) if (type == null || type.equals(c.type)) return true; return false; }

    static boolean on(Map<String, Boolean> sw, String k) { return sw != null && Boolean.TRUE.equals(sw.get(k)); }

    static boolean notEmpty(String v) { return v != null && !v.isEmpty(); }

    /** A seed time "dayOffset HH:mm" resolved against today, or an absolute yyyy/MM/dd HH:mm:ss. */
    static LocalDateTime at(String spec, LocalDate today) {
        Matcher mt = SPEC.matcher(spec.trim());
        if (mt.matches()) return today.plusDays(Integer.parseInt(mt.group(1))).atTime(LocalTime.parse(pad(mt.group(2))));
        return LocalDateTime.parse(spec.trim(), TIME);
    }

    static String pad(String hm) { return hm.length() == 4 ? "0" + hm : hm; }

    /** X-Stub-Now / ?now=: yyyy-MM-dd HH:mm[:ss], with "/" or "T" accepted. */
    static LocalDateTime parseNow(String v) {
        String t = v.trim().replace('/', '-').replace('T', ' ');
        if (t.length() == 16) t += ":00";
        return LocalDateTime.parse(t, CARD);
    }

    /** A query date in yyyy-MM-dd or yyyy/MM/dd (anything after the day ignored); fallback when absent. */
    static LocalDate day(String v, LocalDate fallback) {
        return v == null || v.length() < 10 ? fallback : LocalDate.parse(v.substring(0, 10).replace('/', '-'));
    }

    static String dec(String v) { return URLDecoder.decode(v, StandardCharsets.UTF_8); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }
}
