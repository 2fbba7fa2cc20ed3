// Stand-in for the FMC backend server (outside code: the real server cannot be had here).
// JDK only, one file: `java stubs/server/FmcBackend.java [port] [data file] [store dir]`.
// Users, tokens, settings and files are kept in memory and in the store folder, seeded from
// stubs/server/backend.properties. Every JSON answer carries status "200", "500" (refused, with a
// message) or "401" (unknown token), as the app's ResponseHandler reads them.
// Package stubs (not the folder's): tests in named packages import stubs.FmcBackend.

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class FmcBackend {

    private static final String MSG_OK = "操作成功";
    private static final String MSG_TOKEN = "登录已失效，请重新登录";
    private static final String MSG_LOGIN = "用户名或密码错误";
    private static final String MSG_OLD_PASSWORD = "原密码错误";
    private static final String MSG_NO_FILE = "文件不存在";
    private static final String MSG_NO_UPLOAD = "没有上传的文件";

    private final Properties data = new Properties();
    private final Path files;
    private final Path logs;
    private HttpServer server;
    private ExecutorService pool;

    // loginId -> fields (id, password, userName, loginId, phone, email, department, employeeType,
    // defaultLang, pwdLevel, taskTotal)
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();            // token -> loginId
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, StoredFile> stored = new LinkedHashMap<>();  // id -> file
    private final Map<String, List<String>> owners = new HashMap<>();      // "object/id/type" -> file ids
    private final List<String> feedback = new ArrayList<>();
    private final List<String> logTexts = new ArrayList<>();
    private final List<String> gps = new ArrayList<>();
    private final List<String> receipts = new ArrayList<>();
    private final List<String> reads = new ArrayList<>();
    private final List<Map<String, String>> loginHistory = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<String> uris = new ArrayList<>();                   // with the query string
    private final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>(); // ownerId -> gate
    private int nextId = 1001;

    static class StoredFile {
        String id, name, suffix, type;
    }

    static class Part {
        String name, filename;
        byte[] bytes;
    }

    static class Req {
        String method, path, host, token;
        Map<String, String> params = new LinkedHashMap<>();
        List<Part> files = new ArrayList<>();
        byte[] body;
    }

    static class Answer {
        int code = 200;
        String type = "application/json;charset=UTF-8";
        byte[] bytes;
        String status;
    }

    private FmcBackend(Path dataFile, Path storeDir) throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(r);
        }
        files = Files.createDirectories(storeDir.resolve("files"));
        logs = Files.createDirectories(storeDir.resolve("logs"));
        for (String loginId : list(data.getProperty("users", ""))) {
            Map<String, String> u = new LinkedHashMap<>();
            u.put("loginId", loginId);
            String prefix = "user." + loginId + ".";
            for (String key : new TreeSet<>(data.stringPropertyNames())) {
                if (key.startsWith(prefix) && !key.equals(prefix + "avatar")) {
                    u.put(key.substring(prefix.length()), data.getProperty(key));
                }
            }
            users.put(loginId, u);
            String avatar = data.getProperty(prefix + "avatar");
            if (avatar != null) {
                owners.put(owner("PA_STAFF", u.get("id"), "ROLE_APP_ICON"),
                        new ArrayList<>(Collections.singletonList(store(null, "png", image(avatar)).id)));
            }
        }
        for (String key : new TreeSet<>(data.stringPropertyNames())) {
            if (key.startsWith("setting.")) {
                settings.put(key.substring(8), data.getProperty(key));
            }
        }
        // Images the settings point at: made here, served like any stored file.
        for (String key : new TreeSet<>(data.stringPropertyNames())) {
            if (key.startsWith("image.")) {
                StoredFile f = store(null, "png", image(data.getProperty(key)));
                settings.put(key.substring(6), json(map("url", "/file/download/" + f.name)));
            }
        }
        for (String key : new TreeSet<>(data.stringPropertyNames())) {
            if (key.startsWith("file.")) {
                store(key.substring(5), null, data.getProperty(key).getBytes(StandardCharsets.UTF_8));
            }
        }
        String apk = data.getProperty("version.apk");
        if (apk != null) {
            store(apk, "apk", apkBytes(data.getProperty("version.id", "")));
        }
    }

    public static FmcBackend start(int port, Path dataFile, Path storeDir) throws IOException {
        final FmcBackend b = new FmcBackend(dataFile, storeDir);
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        b.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fmc-backend");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.pool);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- read-only inspectors for tests ----

    public synchronized String login(String loginId, String password) {
        Map<String, String> u = users.get(loginId);
        if (u == null || password == null || !password.equals(u.get("password"))) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, loginId);
        return token;
    }

    public synchronized boolean tokenValid(String token) {
        return token != null && tokens.containsKey(token);
    }

    public synchronized Map<String, String> user(String loginId) {
        Map<String, String> u = users.get(loginId);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<String> uploadedLogs() {
        return new ArrayList<>(logTexts);
    }

    public synchronized List<String> gpsPositions() {
        return new ArrayList<>(gps);
    }

    public synchronized List<String> receipts() {
        return new ArrayList<>(receipts);
    }

    public synchronized List<String> reads() {
        return new ArrayList<>(reads);
    }

    public synchronized List<Map<String, String>> loginHistory() {
        return new ArrayList<>(loginHistory);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<String> uris() {
        return new ArrayList<>(uris);
    }

    public synchronized List<String> attachments(String ownerObject, String ownerId, String ownerType) {
        List<String> ids = owners.get(owner(ownerObject, ownerId, ownerType));
        return ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
    }

    public synchronized byte[] fileBytes(String id) throws IOException {
        StoredFile f = stored.get(id);
        return f == null ? null : Files.readAllBytes(files.resolve(f.name));
    }

    /** Requests naming this ownerId wait until the answered gate is opened (tests: the order of answers). */
    public CountDownLatch hold(String ownerId) {
        CountDownLatch gate = new CountDownLatch(1);
        holds.put(ownerId, gate);
        return gate;
    }

    /** Puts a file the server then serves; answers its path relative to the base address. */
    public synchronized String putFile(String name, byte[] bytes) throws IOException {
        return "/file/download/" + store(name, null, bytes).name;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        Req req = new Req();
        try {
            req.method = ex.getRequestMethod();
            req.path = normalize(ex.getRequestURI().getRawPath());
            String host = ex.getRequestHeaders().getFirst("Host");
            req.host = "http://" + (host != null ? host : "127.0.0.1:" + port());
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            try (InputStream in = ex.getRequestBody()) {
                req.body = in.readAllBytes();
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(req, type);
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
            req.token = ex.getRequestHeaders().getFirst("accessToken");
            if (req.token == null || req.token.isEmpty()) {
                req.token = req.params.get("accessToken");
            }
            CountDownLatch gate = holds.get(String.valueOf(req.params.get("ownerId")));
            if (gate != null) {
                gate.await();
            }
            synchronized (this) {
                requests.add(req.method + " " + req.path);
                uris.add(req.method + " " + ex.getRequestURI());
                a = route(req);
            }
        } catch (Exception e) {
            a = fail("500", String.valueOf(e));
        }
        System.err.println("[fmc-backend] " + req.method + " " + ex.getRequestURI() + " -> "
                + (a.status != null ? a.status : a.code + " " + a.type));
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.code, a.bytes.length == 0 ? -1 : a.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(a.bytes);
        }
    }

    private Answer route(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/uc/login")) {
            return login(r);
        }
        if (p.equals("/sys/settings/privacyContent")) {
            List<Object> records = new ArrayList<>();
            records.add(map("key", "privacyContent", "value", data.getProperty("agreement", "")));
            Map<String, Object> m = map("status", "200", "message", MSG_OK);
            m.put("records", records);
            return answer(m);
        }
        if (p.startsWith("/file/download/")) {
            return serveFile(p.substring("/file/download/".length()), false);
        }
        if (p.startsWith("/file/thumb/")) {
            return serveFile(p.substring("/file/thumb/".length()), true);
        }
        if (p.equals("/") || p.equals("/h5") || p.startsWith("/h5/")) {
            return h5Page(r);
        }
        if (!known(p)) {
            Answer a = fail("404", "no such path: " + p);
            a.code = 404;
            return a;
        }
        String loginId = r.token == null ? null : tokens.get(r.token);
        if (loginId == null) {
            return fail("401", MSG_TOKEN);
        }
        Map<String, String> u = users.get(loginId);
        switch (p) {
            case "/uc/user/getUserInfo": {
                Map<String, Object> rec = new LinkedHashMap<>();
                for (String k : new String[]{"id", "userName", "loginId", "phone", "email", "employeeType",
                        "department", "defaultLang"}) {
                    rec.put(k, u.get(k));
                }
                return ok(rec);
            }
            case "/pa/common/staff/getPwdLevel":
                return ok("1".equals(u.get("pwdLevel")) ? "1" : "0");
            case "/uc/mobile/sett":
                return ok(new LinkedHashMap<String, Object>(settings));
            case "/uc/mobile/feedback": {
                String text = r.params.get("content");
                for (Map.Entry<String, String> e : r.params.entrySet()) {
                    if (text == null && !e.getKey().equals("accessToken")) {
                        text = e.getValue();
                    }
                }
                if (text == null || text.isEmpty()) {
                    return fail("500", "反馈内容不能为空");
                }
                feedback.add(text);
                return ok(null);
            }
            case "/file/upload/uploadArray": {
                if (r.files.isEmpty()) {
                    return fail("500", MSG_NO_UPLOAD);
                }
                List<Object> recs = new ArrayList<>();
                for (Part part : r.files) {
                    StoredFile f = store(null, suffix(part), part.bytes);
                    recs.add(map("id", f.id, "type", f.type, "suffix", f.suffix,
                            "thumburl", r.host + "/file/thumb/" + f.name, "url", r.host + "/file/download/" + f.name));
                }
                return ok(recs);
            }
            case "/file/upload/uploadVideoFile": {
                if (r.files.isEmpty()) {
                    return fail("500", MSG_NO_UPLOAD);
                }
                StoredFile f = store(null, suffix(r.files.get(0)), r.files.get(0).bytes);
                return ok(map("id", f.id, "url", r.host + "/file/download/" + f.name));
            }
            case "/file/upload/commitToStore":
            case "/file/upload/replaceToStore": {
                List<String> ids = list(r.params.get("ids"));
                String key = owner(r.params.get("ownerObject"), r.params.get("ownerId"), r.params.get("ownerType"));
                if (ids.isEmpty()) {
                    return fail("500", MSG_NO_FILE);
                }
                for (String id : ids) {
                    if (!stored.containsKey(id)) {
                        return fail("500", MSG_NO_FILE + ": " + id);
                    }
                }
                List<String> attached = owners.get(key);
                if (attached == null || p.endsWith("replaceToStore")) {
                    attached = new ArrayList<>();
                    owners.put(key, attached);
                }
                for (String id : ids) {
                    if (!attached.contains(id)) {
                        attached.add(id);
                    }
                }
                return ok(null);
            }
            case "/uc/user/profilePhoto": {
                List<String> ids = owners.get(owner("PA_STAFF", r.params.get("id"), "ROLE_APP_ICON"));
                if (ids == null || ids.isEmpty()) {
                    return ok("");
                }
                StoredFile f = stored.get(ids.get(ids.size() - 1));
                return ok(Base64.getEncoder().encodeToString(Files.readAllBytes(files.resolve(f.name))));
            }
            case "/uc/mobile/modifyUserInfo": {
                String key = r.params.get("modifyKey");
                if (key == null || !u.containsKey(key) || key.equals("id") || key.equals("loginId")
                        || key.equals("password")) {
                    return fail("500", "不能修改该字段: " + key);
                }
                u.put(key, r.params.getOrDefault("modifyValue", ""));
                return ok(null);
            }
            case "/uc/mobile/modifyPassword": {
                if (!u.get("password").equals(r.params.get("oldPassword"))) {
                    return fail("500", MSG_OLD_PASSWORD);
                }
                String np = r.params.get("newPassword");
                if (np == null || np.isEmpty()) {
                    return fail("500", "新密码不能为空");
                }
                u.put("password", np);
                return ok(null);
            }
            case "/uc/user/changeUserLang": {
                String lang = r.params.get("lang");
                if (lang == null || lang.isEmpty()) {
                    return fail("500", "语言不能为空");
                }
                u.put("defaultLang", lang);
                return ok(null);
            }
            case "/uc/user/addLoginHistory":
                loginHistory.add(new LinkedHashMap<>(r.params));
                return ok(null);
            case "/logout":
                tokens.remove(r.token);
                return ok(null);
            case "/uc/mobile/heartbeat":
                return ok(null);
            case "/uc/msg/receipt":
                receipts.add(r.params.get("receiptNo") + ":" + r.params.get("id"));
                return ok(null);
            case "/uc/msg/read":
                reads.add(r.params.get("receiptNo") + ":" + r.params.get("ids"));
                return ok(null);
            case "/uc/wf/task/total":
                return ok(map("total", Integer.parseInt(u.getOrDefault("taskTotal", "0"))));
            case "/uc/mobile/uploadLogs": {
                if (r.files.isEmpty()) {
                    return fail("500", MSG_NO_UPLOAD);
                }
                for (Part part : r.files) {
                    String name = (logTexts.size() + 1) + "_" + loginId + "_"
                            + (part.filename != null ? part.filename : "log.txt");
                    Files.write(logs.resolve(name), part.bytes);
                    logTexts.add(new String(part.bytes, StandardCharsets.UTF_8));
                }
                return ok(null);
            }
            case "/uc/mobile/getNewVersion": {
                if (!"android".equals(r.params.get("os"))) {
                    return fail("500", "没有该系统的版本: " + r.params.get("os"));
                }
                return ok(map("versionId", data.getProperty("version.id"),
                        "apkurl", "/file/download/" + data.getProperty("version.apk")));
            }
            case "/uc/mobile/gps/record":
                gps.add(new String(r.body, StandardCharsets.UTF_8));
                return ok(null);
            default:
                return fail("404", "no such path: " + p);
        }
    }

    private static boolean known(String p) {
        switch (p) {
            case "/uc/user/getUserInfo": case "/pa/common/staff/getPwdLevel": case "/uc/mobile/sett":
            case "/uc/mobile/feedback": case "/file/upload/uploadArray": case "/file/upload/uploadVideoFile":
            case "/file/upload/commitToStore": case "/file/upload/replaceToStore": case "/uc/user/profilePhoto":
            case "/uc/mobile/modifyUserInfo": case "/uc/mobile/modifyPassword": case "/uc/user/changeUserLang":
            case "/uc/user/addLoginHistory": case "/logout": case "/uc/mobile/heartbeat": case "/uc/msg/receipt":
            case "/uc/msg/read": case "/uc/wf/task/total": case "/uc/mobile/uploadLogs":
            case "/uc/mobile/getNewVersion": case "/uc/mobile/gps/record":
                return true;
            default:
                return false;
        }
    }

    private Answer login(Req r) {
        String token = login(r.params.get("username"), r.params.get("password"));
        if (token == null) {
            return fail("500", MSG_LOGIN);
        }
        return ok(map("accessToken", token));
    }

    private Answer serveFile(String name, boolean thumb) throws IOException {
        StoredFile f = null;
        for (StoredFile s : stored.values()) {
            if (s.name.equals(name)) {
                f = s;
            }
        }
        Answer a = new Answer();
        if (f == null) {
            a.code = 404;
            a.type = "text/plain;charset=UTF-8";
            a.bytes = (MSG_NO_FILE + ": " + name).getBytes(StandardCharsets.UTF_8);
            return a;
        }
        a.bytes = Files.readAllBytes(files.resolve(f.name));
        a.type = mime(f.suffix);
        if (thumb && f.type.equals("image")) {
            byte[] small = thumbnail(a.bytes, f.suffix);
            if (small != null) {
                a.bytes = small;
            }
        }
        return a;
    }

    // The H5 home the WebView opens: the signed-in user's task page.
    private Answer h5Page(Req r) {
        String loginId = r.token == null ? null : tokens.get(r.token);
        String body;
        if (loginId == null) {
            body = "<h1>" + MSG_TOKEN + "</h1>";
        } else {
            Map<String, String> u = users.get(loginId);
            body = "<h1>" + escapeHtml(u.get("userName")) + "</h1><p>tasks: "
                    + escapeHtml(u.getOrDefault("taskTotal", "0")) + "</p>";
        }
        Answer a = new Answer();
        a.type = "text/html;charset=UTF-8";
        a.bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>FMC</title></head><body>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return a;
    }

    // ---- files ----

    private StoredFile store(String name, String suffix, byte[] bytes) throws IOException {
        StoredFile f = new StoredFile();
        f.id = String.valueOf(nextId++);
        if (suffix == null) {
            int dot = name == null ? -1 : name.lastIndexOf('.');
            suffix = dot < 0 ? "bin" : name.substring(dot + 1).toLowerCase();
        }
        f.suffix = suffix;
        f.name = name != null ? name : f.id + "." + suffix;
        f.type = typeOf(suffix);
        Files.write(files.resolve(f.name), bytes);
        stored.put(f.id, f);
        return f;
    }

    // The app names every upload image.png / video.mp4, so the bytes decide where they can.
    private static String suffix(Part part) {
        byte[] b = part.bytes;
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "jpg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if (b.length > 12 && b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p') {
            return "mp4";
        }
        String n = part.filename;
        int dot = n == null ? -1 : n.lastIndexOf('.');
        return dot < 0 ? "bin" : n.substring(dot + 1).toLowerCase();
    }

    private static String typeOf(String suffix) {
        switch (suffix) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp":
                return "image";
            case "mp4": case "3gp": case "mov":
                return "video";
            default:
                return "file";
        }
    }

    private static String mime(String suffix) {
        switch (suffix) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "apk": return "application/vnd.android.package-archive";
            case "txt": case "log": return "text/plain;charset=UTF-8";
            case "pdf": return "application/pdf";
            default: return "application/octet-stream";
        }
    }

    // "WxH #RRGGBB": a solid PNG.
    private static byte[] image(String spec) throws IOException {
        String[] s = spec.trim().split("[x\\s]+");
        int w = Integer.parseInt(s[0]), h = Integer.parseInt(s[1]);
        int rgb = Integer.parseInt(s[2].replace("#", ""), 16);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] thumbnail(byte[] bytes, String suffix) throws IOException {
        BufferedImage src = ImageIO.read(new java.io.ByteArrayInputStream(bytes));
        if (src == null) {
            return null;
        }
        int max = 200;
        double k = Math.min(1.0, (double) max / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) (src.getWidth() * k)), h = Math.max(1, (int) (src.getHeight() * k));
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                dst.setRGB(x, y, src.getRGB((int) (x / k), (int) (y / k)));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(dst, suffix.equals("png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    // A small zip named as the new version's APK.
    private static byte[] apkBytes(String versionId) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<!-- stand-in APK, version " + versionId + " -->").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- parsing ----

    private static String normalize(String rawPath) {
        String p = rawPath == null ? "/" : rawPath.replaceAll("/{2,}", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(k, v);
        }
    }

    private static void parseMultipart(Req r, String contentType) {
        String boundary = null;
        for (String s : contentType.split(";")) {
            s = s.trim();
            if (s.startsWith("boundary=")) {
                boundary = s.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] body = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) {
                break;
            }
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
            if (next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                }
            }
            part.bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            if (part.filename != null) {
                r.files.add(part);
            } else if (part.name != null) {
                r.params.putIfAbsent(part.name, new String(part.bytes, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attribute(String header, String attr) {
        for (String s : header.split(";")) {
            s = s.trim();
            if (s.startsWith(attr + "=")) {
                return s.substring(attr.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static List<String> list(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) {
            for (String s : csv.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    private static String owner(String object, String id, String type) {
        return object + "/" + id + "/" + type;
    }

    // ---- answers and JSON ----

    private static Answer ok(Object record) {
        Map<String, Object> m = map("status", "200", "message", MSG_OK);
        if (record != null) {
            m.put("record", record);
        }
        return answer(m);
    }

    private static Answer fail(String status, String message) {
        return answer(map("status", status, "message", message));
    }

    private static Answer answer(Map<String, Object> m) {
        Answer a = new Answer();
        a.status = (String) m.get("status");
        a.bytes = json(m).getBytes(StandardCharsets.UTF_8);
        return a;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(o, sb);
        return sb.toString();
    }

    private static void writeJson(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object v : (List<?>) o) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeJson(v, sb);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }

    private static String escapeHtml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/backend.properties");
        Path storeDir = args.length > 2 ? Paths.get(args[2]) : Files.createTempDirectory("fmc-store");
        FmcBackend b = start(port, dataFile, storeDir);
        System.err.println("[fmc-backend] listening at " + b.baseUrl() + ", data " + dataFile + ", store " + storeDir);
        // The pool's threads are daemons; keep the process alive until it is killed.
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
