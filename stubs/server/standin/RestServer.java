// Stand-in for the app's REST server (the real one can't be had): answers every call the app
// makes, from in-memory state seeded from stubs/server/data.json (system property
// standin.data); log-in, tokens, courses, registration, sign-in, exam sheets and uploads change it.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RestServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Sheet fields kept as text; every other text field of a saved sheet is stored as a number. */
    private static final Set<String> TEXT = Set.of("courseId", "userId", "signName", "pressPlaceState", "pressRateState",
            "pressDeepnessState", "pressRecoverState", "blowState", "pressBlowState");
    private static final String[] FLAGS = {"registerOpen", "signOpen", "examOpen"};

    interface Handler {
        JsonElement run(Req r, JsonObject account);
    }

    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    static final class Req {
        String method, path, token;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json;

        String p(String name) {
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        int i(String name, int def) {
            String v = p(name);
            if (blank(v)) return def;
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数格式错误：" + name);
            }
        }
    }

    private final HttpServer http;
    private final JsonObject root;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private long nextId = 1001;
    private boolean log;

    private RestServer(HttpServer http, JsonObject root) {
        this.http = http;
        this.root = root;
        for (JsonObject s : objs(root, "sheets")) nextId = Math.max(nextId, s.get("id").getAsLong() + 1);
        routes.put("POST /sys/login", (r, a) -> login(r));
        routes.put("GET /sys/user/signUrl", (r, a) -> a.get("signUrl"));
        routes.put("POST /sys/user/signUrl", this::putSignUrl);
        routes.put("PUT /sys/user/password", this::password);
        routes.put("POST /oss/file/upload", (r, a) -> upload(r));
        routes.put("GET /sys/sysversionlog/page", (r, a) -> versions(r));
        routes.put("GET /jhpx/padCourse/coursePage", this::coursePage);
        routes.put("PUT /jhpx/padCourse/OnOrOff", (r, a) -> onOrOff(r));
        routes.put("GET /jhpx/padCourse/studentRegisterList", (r, a) -> registerList(r));
        routes.put("POST /jhpx/padCourseRegister/padCourseRegisterById", (r, a) -> register(r));
        routes.put("GET /jhpx/padCourse/studentSignPage", (r, a) -> studentSignPage(r));
        routes.put("GET /jhpx/padCourse/teacherSignList", (r, a) -> teacherSignList(r));
        routes.put("POST /jhpx/padCourse/idCardPadSign", (r, a) -> sign(r));
        routes.put("GET /jhpx/padCourse/trainingList", (r, a) -> trainingList(r));
        routes.put("GET /jhpx/padCourse/studentExamPage", (r, a) -> studentExamPage(r));
        routes.put("POST /jhpx/padCourseResultNew/exam", (r, a) -> theoryScore(r));
        routes.put("POST /jhpx/padCourseResultNew/xffs", (r, a) -> saveSheet("xffs", r));
        routes.put("POST /jhpx/padCourseResultNew/csjh", (r, a) -> saveSheet("csjh", r));
        routes.put("POST /jhpx/padCourseResultNew/sj", (r, a) -> saveSheet("sj", r));
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the data file from standin.data. */
    public static RestServer start(int port) {
        try {
            String path = System.getProperty("standin.data", "stubs/server/data.json");
            JsonObject root = JsonParser.parseString(Files.readString(Path.of(path), StandardCharsets.UTF_8)).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            RestServer server = new RestServer(http, root);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live state (accounts, courses, signs, sheets, ...); read it only between requests. */
    public JsonObject state() {
        return root;
    }

    public static void main(String[] args) throws InterruptedException {
        RestServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.log = true;
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] bytes;
        String type = "application/json;charset=utf-8";
        JsonObject out;
        try {
            Req r = read(ex);
            byte[] file = null;
            synchronized (this) {
                if (r.method.equals("GET") && r.path.startsWith("/oss/file/")) file = files.get(r.path.substring(10));
                out = file != null ? null : answer(r);
            }
            if (file != null) {
                bytes = file;
                String guess = URLConnection.guessContentTypeFromName(r.path);
                type = guess != null ? guess : "application/octet-stream";
            } else {
                if (out == null) {
                    status = 404;
                    out = result(404, "not found", null);
                }
                bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            out = result(500, e instanceof Fail ? e.getMessage() : "服务器错误：" + e, null);
            bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        }
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> "
                + (out == null ? "file" : out.get("code") + " " + out.get("msg").getAsString()));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The answer for a request, or null when no call has that method and path. */
    private JsonObject answer(Req r) {
        try {
            if (r.method.equals("GET")) {
                String[][] views = {{"/jhpx/pxcourseresultxffsnew/", "xffs"}, {"/jhpx/pxcourseresultcsjhnew/", "csjh"},
                        {"/jhpx/pxcourseresultshijiang/", "sj"}};
                for (String[] v : views) if (r.path.startsWith(v[0])) return ok(sheet(v[1], r.path.substring(v[0].length())));
            }
            Handler h = routes.get(r.method + " " + r.path);
            if (h == null) return null;
            JsonObject account = null;
            if (!r.path.equals("/sys/login")) {
                String user = r.token == null ? null : tokens.get(r.token);
                account = objs(root, "accounts").stream().filter(a -> str(a, "username").equals(user)).findFirst().orElse(null);
                if (account == null) return result(401, "登录已失效，请重新登录", null);
            }
            return ok(h.run(r, account));
        } catch (Fail f) {
            return result(500, f.getMessage(), null);
        }
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return result(0, "操作成功", data);
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.token = ex.getRequestHeaders().getFirst("Authorization");
        decodeForm(ex.getRequestURI().getRawQuery(), r.query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (ct.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (m.find()) multipart(body, m.group(1), r);
        } else if (body.length > 0) {
            String s = new String(body, StandardCharsets.UTF_8);
            if (ct.contains("json") || s.trim().startsWith("{")) {
                try {
                    r.json = JsonParser.parseString(s).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Fail("请求内容不是JSON");
                }
            } else decodeForm(s, r.form);
        }
        return r;
    }

    private static void decodeForm(String raw, Map<String, String> into) {
        if (blank(raw)) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start), headEnd = indexOf(body, blankLine, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (name != null && fileName != null) {
                r.files.put(name, content);
                r.fileNames.put(name, fileName);
            } else if (name != null) r.form.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON helpers ----

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static int num(JsonObject o, String k, int def) {
        try {
            return o.has(k) && !o.get(k).isJsonNull() ? (int) o.get(k).getAsDouble() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    static List<JsonObject> objs(JsonObject o, String k) {
        return arr(o, k).asList().stream().map(JsonElement::getAsJsonObject).collect(Collectors.toList());
    }

    static boolean holds(JsonArray a, String value) {
        return a.asList().stream().anyMatch(e -> e.getAsString().equalsIgnoreCase(value));
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) if (o.has(k)) c.add(k, o.get(k).deepCopy());
        return c;
    }

    static JsonObject page(List<JsonObject> rows, Req r) {
        int limit = Math.max(1, r.i("limit", 10)), page = Math.max(1, r.i("page", 1));
        JsonArray list = new JsonArray();
        rows.stream().skip((long) (page - 1) * limit).limit(limit).forEach(list::add);
        JsonObject d = new JsonObject();
        d.addProperty("total", rows.size());
        d.add("list", list);
        return d;
    }

    static JsonObject all(List<JsonObject> rows) {
        JsonObject d = new JsonObject();
        d.addProperty("total", rows.size());
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        d.add("list", list);
        return d;
    }

    /** Filter on idNum (part of the ID number) or on the name parameter given (part of the name). */
    static Predicate<JsonObject> search(Req r, String nameParam) {
        String id = r.p("idNum"), name = r.p(nameParam);
        return p -> (blank(id) || str(p, "idNumber").toUpperCase().contains(id.trim().toUpperCase()))
                && (blank(name) || str(p, "name").contains(name.trim()));
    }

    static String now() {
        return LocalDateTime.now().format(SECONDS);
    }

    // ---- session and user ----

    private JsonElement login(Req r) {
        String user = r.p("username"), pass = r.p("password");
        JsonObject a = objs(root, "accounts").stream()
                .filter(x -> str(x, "username").equals(user) && str(x, "password").equals(pass)).findFirst()
                .orElseThrow(() -> new Fail("账号或密码错误"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("groupId", num(a, "groupId", 2));
        d.addProperty("resetPassword", num(a, "resetPassword", 0));
        return d;
    }

    private JsonElement putSignUrl(Req r, JsonObject account) {
        String url = r.p("url");
        if (blank(url)) throw new Fail("签名地址不能为空");
        account.addProperty("signUrl", url);
        return new JsonPrimitive(url);
    }

    private JsonElement password(Req r, JsonObject account) {
        String old = r.p("password"), fresh = r.p("newPassword");
        if (!str(account, "password").equals(old)) throw new Fail("原密码错误");
        if (blank(fresh)) throw new Fail("新密码不能为空");
        account.addProperty("password", fresh);
        account.addProperty("resetPassword", 0);
        return null;
    }

    private JsonElement upload(Req r) {
        byte[] bytes = r.files.get("file");
        if (bytes == null || bytes.length == 0) throw new Fail("上传文件不能为空");
        String fileName = r.fileNames.get("file");
        int dot = fileName.lastIndexOf('.');
        String name = UUID.randomUUID().toString().replace("-", "") + (dot >= 0 ? fileName.substring(dot).toLowerCase() : ".png");
        files.put(name, bytes);
        JsonObject d = new JsonObject();
        d.addProperty("url", url() + "/oss/file/" + name);
        return d;
    }

    private JsonElement versions(Req r) {
        int type = r.i("type", 2);
        return page(objs(root, "versions").stream().filter(v -> num(v, "type", 2) == type)
                .sorted(Comparator.comparing((JsonObject v) -> str(v, "createDate")).reversed())
                .map(v -> pick(v, "version", "createDate", "content")).collect(Collectors.toList()), r);
    }

    // ---- courses and the class ----

    private JsonObject course(String id) {
        return objs(root, "courses").stream().filter(c -> str(c, "id").equals(id)).findFirst()
                .orElseThrow(() -> new Fail("课程不存在"));
    }

    private Stream<JsonObject> students(JsonObject course) {
        List<JsonObject> all = objs(root, "students");
        return arr(course, "students").asList().stream().map(JsonElement::getAsString)
                .flatMap(id -> all.stream().filter(s -> str(s, "userId").equals(id)));
    }

    private JsonElement coursePage(Req r, JsonObject account) {
        String user = str(account, "username"), role = r.i("identity", 1) == 0 ? "staff" : "teachers";
        Set<String> types = new HashSet<>();
        if (!blank(r.p("typeCodings"))) for (String t : r.p("typeCodings").split(",")) types.add(t.trim());
        String from = r.p("startDateTime"), to = r.p("endDateTime"), name = r.p("name");
        return page(objs(root, "courses").stream()
                .filter(c -> holds(arr(c, role), user))
                .filter(c -> types.isEmpty() || types.contains(str(c, "typeCoding")))
                .filter(c -> blank(from) || str(c, "offlineTime").compareTo(from.trim()) >= 0)
                .filter(c -> blank(to) || str(c, "releaseTime").compareTo(to.trim()) <= 0)
                .filter(c -> blank(name) || str(c, "title").contains(name.trim()))
                .sorted(Comparator.comparing((JsonObject c) -> str(c, "releaseTime")).reversed())
                .map(c -> pick(c, "id", "title", "headmaster", "typeCoding", "resumeTraining", "releaseTime", "offlineTime"))
                .collect(Collectors.toList()), r);
    }

    private JsonElement onOrOff(Req r) {
        JsonObject c = course(r.p("id"));
        for (String f : FLAGS) {
            if (r.p(f) == null) continue;
            int v = r.i(f, 0);
            if (v != 0 && v != 1) throw new Fail("参数错误：" + f);
            c.addProperty(f, v);
        }
        JsonObject d = new JsonObject();
        for (String f : FLAGS) d.addProperty(f, num(c, f, 0));
        return d;
    }

    private JsonElement registerList(Req r) {
        JsonObject c = course(r.p("courseId"));
        return page(objs(c, "registrants").stream().filter(search(r, "name"))
                .map(x -> pick(x, "name", "idNumber", "mobile", "realPhoto", "state")).collect(Collectors.toList()), r);
    }

    private JsonElement register(Req r) {
        JsonObject c = course(r.p("courseId"));
        if (num(c, "registerOpen", 0) != 1) throw new Fail("报名未开启");
        String id = r.p("identity");
        if (blank(id) || blank(r.p("name"))) throw new Fail("身份证号和姓名不能为空");
        if (objs(c, "registrants").stream().anyMatch(x -> str(x, "idNumber").equalsIgnoreCase(id))) throw new Fail("该学员已报名");
        JsonObject x = new JsonObject();
        x.addProperty("name", r.p("name"));
        x.addProperty("idNumber", id);
        x.addProperty("mobile", objs(root, "students").stream().filter(s -> str(s, "idNumber").equalsIgnoreCase(id))
                .map(s -> str(s, "mobile")).findFirst().orElse(""));
        x.addProperty("realPhoto", r.p("realPhotoUrl") == null ? "" : r.p("realPhotoUrl"));
        x.addProperty("state", 0);
        for (String k : new String[]{"sex", "nation", "address", "identityType"}) x.addProperty(k, r.p(k));
        x.addProperty("createDate", now());
        arr(c, "registrants").add(x);
        return null;
    }

    /** Sign-ins of one person (type 0 student, 1 teacher) in a course, optionally only those of one day. */
    private long signs(JsonObject c, int type, String idNumber, String day) {
        return objs(root, "signs").stream().filter(s -> str(s, "courseId").equals(str(c, "id")) && num(s, "type", 0) == type
                && str(s, "idNumber").equalsIgnoreCase(idNumber) && (day == null || str(s, "time").startsWith(day))).count();
    }

    private JsonElement studentSignPage(Req r) {
        JsonObject c = course(r.p("courseId"));
        String today = LocalDate.now().toString();
        return page(students(c).filter(search(r, "name")).map(s -> {
            JsonObject o = pick(s, "realPhoto", "name", "idNumber", "mobile");
            o.addProperty("signNum", signs(c, 0, str(s, "idNumber"), today));
            o.addProperty("signTotalNum", signs(c, 0, str(s, "idNumber"), null));
            return o;
        }).collect(Collectors.toList()), r);
    }

    private JsonElement teacherSignList(Req r) {
        JsonObject c = course(r.p("courseId"));
        String today = LocalDate.now().toString();
        return all(objs(root, "teachers").stream().filter(t -> holds(arr(c, "signTeachers"), str(t, "idNumber"))).map(t -> {
            JsonObject o = pick(t, "realPhoto", "name", "idNumber");
            o.addProperty("signState", signs(c, 1, str(t, "idNumber"), today) > 0 ? 1 : 0);
            return o;
        }).collect(Collectors.toList()));
    }

    private JsonElement sign(Req r) {
        JsonObject c = course(r.p("courseId"));
        if (num(c, "signOpen", 0) != 1) throw new Fail("签到未开启");
        int type = r.i("type", 0);
        String id = r.p("idNumber");
        if (blank(id)) throw new Fail("身份证号不能为空");
        boolean known = type == 1 ? holds(arr(c, "signTeachers"), id)
                : students(c).anyMatch(s -> str(s, "idNumber").equalsIgnoreCase(id));
        if (!known) throw new Fail(type == 1 ? "未找到该教师，不是本班师资" : "未找到该学员，不是本班学员");
        if (signs(c, type, id, LocalDate.now().toString()) > 0) throw new Fail("今日已签到");
        JsonObject s = new JsonObject();
        s.addProperty("courseId", str(c, "id"));
        s.addProperty("type", type);
        s.addProperty("idNumber", id);
        s.addProperty("startTime", r.p("startTime"));
        s.addProperty("endTime", r.p("endTime"));
        s.addProperty("time", now());
        arr(root, "signs").add(s);
        return null;
    }

    // ---- exams ----

    private JsonElement trainingList(Req r) {
        JsonObject c = course(r.p("courseId"));
        return all(arr(c, "units").asList().stream().map(u -> {
            JsonObject o = new JsonObject();
            o.addProperty("examUnitid", u.getAsInt());
            return o;
        }).collect(Collectors.toList()));
    }

    /** Saved sheets of one student, oldest first; type -1 = any; isExam 1 exam, 0 practice. */
    private List<JsonObject> sheets(JsonObject c, String userId, String kind, int type, int isExam) {
        return objs(root, "sheets").stream().filter(s -> str(s, "kind").equals(kind) && str(s, "courseId").equals(str(c, "id"))
                        && str(s, "userId").equals(userId) && (type < 0 || num(s, "type", 0) == type) && num(s, "isExam", 0) == isExam)
                .sorted(Comparator.comparingLong(s -> s.get("id").getAsLong())).collect(Collectors.toList());
    }

    /** List state of a unit: 0 none, 1 passed at the first try, 3 passed after a failed try, 2 failed. */
    static int mark(List<JsonObject> sheets) {
        if (sheets.isEmpty()) return 0;
        if (num(sheets.get(sheets.size() - 1), "state", 0) != 1) return 2;
        return sheets.stream().anyMatch(s -> num(s, "state", 0) != 1) ? 3 : 1;
    }

    static long lastId(List<JsonObject> sheets) {
        return sheets.isEmpty() ? 0 : sheets.get(sheets.size() - 1).get("id").getAsLong();
    }

    static double lastPoint(List<JsonObject> sheets) {
        if (sheets.isEmpty()) return 0;
        JsonObject s = sheets.get(sheets.size() - 1);
        return s.has("point") && s.get("point").isJsonPrimitive() && s.get("point").getAsJsonPrimitive().isNumber() ? s.get("point").getAsDouble() : 0;
    }

    private JsonElement studentExamPage(Req r) {
        JsonObject c = course(r.p("courseId"));
        int examType = r.i("examType", 0), isExam = examType == 0 ? 0 : 1;
        JsonObject theory = obj(c, "theory");
        return page(students(c).filter(search(r, "userName")).map(s -> {
            String uid = str(s, "userId");
            JsonObject o = new JsonObject();
            o.addProperty("userId", uid);
            o.addProperty("userName", str(s, "name"));
            o.addProperty("identityNo", str(s, "idNumber"));
            o.addProperty("realPhoto", str(s, "realPhoto"));
            o.addProperty("isEvaluation", num(s, "isEvaluation", 0));
            o.addProperty("examNum", num(c, "examNum", 2));
            o.addProperty("point", theory.has(uid) ? theory.get(uid).getAsDouble() : 0);
            o.addProperty("examState", theory.has(uid) ? 1 : 0);
            List<JsonObject> cpr = sheets(c, uid, "xffs", -1, isExam), left = sheets(c, uid, "csjh", 0, isExam),
                    right = sheets(c, uid, "csjh", 1, isExam), lecture = sheets(c, uid, "sj", -1, isExam);
            o.addProperty("pointTwo", mark(cpr));
            o.addProperty("pointThrLeft", mark(left));
            o.addProperty("pointThrRight", mark(right));
            o.addProperty("pointSix", mark(lecture));
            o.addProperty("leftExamedNum", left.size());
            o.addProperty("rightExamedNum", right.size());
            o.addProperty("leftInfoId", lastId(left));
            o.addProperty("rightInfoId", lastId(right));
            o.addProperty("leftLastPoint", lastPoint(left));
            o.addProperty("rightLastPoint", lastPoint(right));
            List<JsonObject> main = examType == 4 ? lecture : cpr;
            o.addProperty("examedNum", examType == 3 ? Math.min(left.size(), right.size()) : main.size());
            o.addProperty("infoId", examType == 3 ? 0 : lastId(main));
            o.addProperty("lastPoint", examType == 3 ? 0 : lastPoint(main));
            return o;
        }).collect(Collectors.toList()), r);
    }

    private String student(JsonObject c, String userId) {
        if (blank(userId) || students(c).noneMatch(s -> str(s, "userId").equals(userId))) throw new Fail("未找到该学员");
        return userId;
    }

    private JsonElement theoryScore(Req r) {
        JsonObject c = course(r.p("courseId"));
        if (num(c, "examOpen", 0) != 1) throw new Fail("考试未开启");
        String uid = student(c, r.p("userId"));
        double point;
        try {
            point = Double.parseDouble(r.p("point").trim());
        } catch (RuntimeException e) {
            throw new Fail("分数格式错误");
        }
        obj(c, "theory").addProperty(uid, point);
        return null;
    }

    private JsonElement saveSheet(String kind, Req r) {
        if (r.json == null) throw new Fail("请求内容不是JSON");
        JsonObject c = course(r.p("courseId"));
        String uid = student(c, r.p("userId"));
        int type = r.i("type", 0), isExam = r.i("isExam", 0);
        if (kind.equals("csjh") && type != 0 && type != 1) throw new Fail("参数错误：type");
        if (isExam == 1 && sheets(c, uid, kind, kind.equals("csjh") ? type : -1, 1).size() >= num(c, "examNum", 2))
            throw new Fail("已超过考试次数");
        JsonObject s = new JsonObject();
        s.addProperty("id", nextId++);
        s.addProperty("kind", kind);
        for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
            JsonElement v = e.getValue();
            if (!TEXT.contains(e.getKey()) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                String t = v.getAsString().trim();
                try {
                    v = new JsonPrimitive(t.isEmpty() ? 0 : Double.parseDouble(t));
                } catch (NumberFormatException ignored) {
                    // left as text
                }
            }
            if (!e.getKey().equals("id") && !e.getKey().equals("kind")) s.add(e.getKey(), v);
        }
        s.addProperty("courseId", str(c, "id"));
        s.addProperty("isExam", isExam);
        if (kind.equals("csjh")) s.addProperty("type", type);
        s.addProperty("createDate", now());
        arr(root, "sheets").add(s);
        return null;
    }

    private JsonElement sheet(String kind, String id) {
        JsonObject s = objs(root, "sheets").stream().filter(x -> str(x, "kind").equals(kind) && str(x, "id").equals(id))
                .findFirst().orElseThrow(() -> new Fail("考核表不存在"));
        JsonObject d = s.deepCopy();
        d.remove("kind");
        return d;
    }
}
