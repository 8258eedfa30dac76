// Stand-in for the app's server (main API and file host), state in memory; not the real service.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class StubServer {
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();
    private static final int APP_VERSION_CODE = 5;

    private static HttpServer server;
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static volatile String lastSmsCode;
    private static final List<Record> records = new ArrayList<>();
    private static final List<Order> orders = new ArrayList<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, String[]> results = new HashMap<>();

    public static final class User {
        public final String userId;
        public final String token;
        public String mobile = "";
        public boolean vip;

        User(String userId, String token) {
            this.userId = userId;
            this.token = token;
        }
    }

    public static final class Order {
        public final String orderNo, userId, packageId, num, payType;
        public final String status = "unpaid";

        Order(String orderNo, String userId, String packageId, String num, String payType) {
            this.orderNo = orderNo;
            this.userId = userId;
            this.packageId = packageId;
            this.num = num;
            this.payType = payType;
        }
    }

    private static final class Record {
        final int id;
        final long createtime = System.currentTimeMillis() / 1000;
        final Map<String, String> fields;
        final String userId;
        String status = "1", downloadStatus = "0", read = "0";

        Record(int id, Map<String, String> fields, String userId) {
            this.id = id;
            this.fields = fields;
            this.userId = userId;
        }
    }

    private static final class Reply {
        final int http;
        final int code;
        final String msg;
        final Object data;

        Reply(int http, int code, String msg, Object data) {
            this.http = http;
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    private interface Api {
        Reply call(Map<String, String> p) throws IOException;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server listening at " + baseUrl());
    }

    public static synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        synchronized (LOCK) {
            hostDefaults();
        }
        route("/api/user/sendSmsCode", StubServer::sendSmsCode);
        route("/api/user/loginByPhone", StubServer::loginByPhone);
        route("/api/user/loginByOneKey", StubServer::loginByOneKey);
        route("/api/user/loginByThird", StubServer::loginByThird);
        route("/api/user/bindPhone", StubServer::bindPhone);
        route("/api/user/getUserInfo", StubServer::getUserInfo);
        route("/api/user/uploadConvertStatus", p -> ok("ok", null));
        route("/api/app/getConfig", StubServer::getConfig);
        route("/api/app/getUpdateInfo", StubServer::getUpdateInfo);
        route("/api/app/getIconList", StubServer::getIconList);
        route("/api/app/getBanner", StubServer::getBanner);
        route("/api/app/report", p -> ok("ok", null));
        route("/api/app/reportError", StubServer::reportError);
        route("/api/package/getPackageList", p -> ok("ok", packages()));
        route("/api/package/getSinglePackage", p -> ok("ok", map("price", "9.90", "id", "13", "name", "单次转换")));
        route("/api/package/getRenewTime", StubServer::getRenewTime);
        route("/api/order/buyPackage", StubServer::buyPackage);
        route("/api/file/getFileCount", StubServer::getFileCount);
        route("/api/file/getFilesList", StubServer::getFilesList);
        route("/api/file/addConvertRecord", StubServer::addConvertRecord);
        route("/api/file/updateFileStatus", p -> updateRecord(p, "status"));
        route("/api/file/updateDownloadRecord", p -> updateRecord(p, "download"));
        route("/api/file/markFileRead", p -> updateRecord(p, "read"));
        route("/api/file/getDownloadInfo", StubServer::getDownloadInfo);
        route("/api/convert/getServiceAddress", StubServer::getServiceAddress);
        // Conversion server paths (multipart uploads, /pollings, OCR) are registered here, one route each.
        Conversions.route(server, "/pollings", Conversions::pollings);
        Conversions.route(server, "/api/File/Upload", Conversions::ocrUpload);
        Conversions.route(server, "/api/File/Query", Conversions::ocrQuery);
        Conversions.route(server, "/api/File/Download", Conversions::ocrDownload);
        Conversions.job(server, "/pdf/merge", Conversions::pdfMerge);
        Conversions.job(server, "/pdf/compress", Conversions::pdfCompress);
        Conversions.job(server, "/pdf/split", Conversions::pdfSplit);
        Conversions.job(server, "/pdf/crack", Conversions::pdfCrack);
        Conversions.job(server, "/pdf/rotate", Conversions::pdfRotate);
        Conversions.job(server, "/pdf/getimage", Conversions::pdfGetImage);
        Conversions.job(server, "/pdf/deletewater", Conversions::pdfDeleteWater);
        Conversions.job(server, "/pdf/addtextwater", Conversions::pdfTextWater);
        Conversions.job(server, "/pdf/addimagewater", Conversions::pdfImageWater);
        Conversions.job(server, "/doc/pdf2img", Conversions::toImages);
        Conversions.job(server, "/doc/word2img", Conversions::toImages);
        Conversions.job(server, "/doc/ppt2img", Conversions::toImages);
        Conversions.job(server, "/doc/excel2img", Conversions::toImages);
        Conversions.job(server, "/doc/pdf2txt", Conversions::pdfToTxt);
        Conversions.job(server, "/doc/pdf2html", Conversions::pdfToHtml);
        Conversions.job(server, "/doc/pdf2word", Conversions::pdfToWord);
        Conversions.job(server, "/doc/file2excel", Conversions::pdfToExcel);
        Conversions.job(server, "/doc/file2ppt", Conversions::pdfToPpt);
        Conversions.job(server, "/doc/word2pdf", Conversions::toPdf);
        Conversions.job(server, "/doc/ppt2pdf", Conversions::toPdf);
        Conversions.job(server, "/doc/excel2pdf", Conversions::toPdf);
        Conversions.job(server, "/doc/wps2pdf", Conversions::toPdf);
        Conversions.job(server, "/doc/txt2pdf", Conversions::toPdf);
        Conversions.job(server, "/doc/merge", Conversions::docMerge);
        Conversions.job(server, "/doc/wordcompress", Conversions::officeCompress);
        Conversions.job(server, "/doc/pptcompress", Conversions::officeCompress);
        Conversions.job(server, "/doc/img2pdf", Conversions::imgToPdf);
        Conversions.job(server, "/img/img2img", Conversions::imgConvert);
        Conversions.job(server, "/img/img2icon", Conversions::imgConvert);
        Conversions.job(server, "/img/tiff2img", Conversions::imgConvert);
        Conversions.job(server, "/img/heic2img", Conversions::imgConvert);
        Conversions.job(server, "/ebook/eb2pdf", Conversions::toPdf);
        Conversions.job(server, "/ebook/eb2txt", Conversions::toTxt);
        Conversions.job(server, "/ebook/eb2word", Conversions::toWord);
        Conversions.job(server, "/doc/xps2pdf", Conversions.standIn("pdf"));
        Conversions.job(server, "/ofd/ofd2pdf", Conversions.standIn("pdf"));
        Conversions.job(server, "/ofd/ofd2img", Conversions.standIn(null));
        Conversions.job(server, "/cad/cad2ver", Conversions.standIn(null));
        Conversions.job(server, "/cad/cad2dwf", Conversions.standIn("dwf"));
        Conversions.job(server, "/cad/cad2pdf", Conversions.standIn("pdf"));
        Conversions.job(server, "/cad/cad2img", Conversions.standIn(null));
        Conversions.job(server, "/cad/pdf2cad", Conversions.standIn(null));
        server.createContext("/files/", StubServer::serveFile);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static String getLastSmsCode() {
        return lastSmsCode;
    }

    public static void setVip(String userIdOrToken, boolean vip) {
        synchronized (LOCK) {
            for (User u : users.values()) {
                if (u.userId.equals(userIdOrToken) || u.token.equals(userIdOrToken)) {
                    u.vip = vip;
                }
            }
        }
    }

    public static List<Order> orders() {
        synchronized (LOCK) {
            return new ArrayList<>(orders);
        }
    }

    /** Hosts bytes under /files/<path> and returns the address. */
    public static String hostFile(String path, byte[] data) {
        synchronized (LOCK) {
            files.put(path, data);
        }
        return baseUrl() + "files/" + path;
    }

    /** Publishes a finished conversion for getDownloadInfo: a zip goes out as downloadurl only. */
    public static void putResult(String fileKey, String fileName, byte[] data) {
        String url = hostFile(fileKey + "/" + fileName, data);
        synchronized (LOCK) {
            results.put(fileKey, new String[]{fileName.endsWith(".zip") ? "" : url, url});
        }
    }

    private static void route(String path, Api api) {
        server.createContext(path, ex -> {
            Reply r;
            try {
                Map<String, String> p = params(ex);
                synchronized (LOCK) {
                    r = api.call(p);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = new Reply(500, 0, "服务异常", null);
            }
            Map<String, Object> body = map("code", r.code, "msg", r.msg, "data", r.data);
            send(ex, r.http, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        });
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8) : "";
        for (String s : ((query == null ? "" : query) + "&" + form).split("&")) {
            int i = s.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(s.substring(0, i), "UTF-8"), URLDecoder.decode(s.substring(i + 1), "UTF-8"));
            }
        }
        String header = ex.getRequestHeaders().getFirst("token");
        p.put("header_token", header == null ? "" : header);
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void serveFile(HttpExchange ex) throws IOException {
        byte[] data;
        synchronized (LOCK) {
            data = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
        }
        if (data == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        } else {
            send(ex, 200, "application/octet-stream", data);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Reply ok(String msg, Object data) {
        return new Reply(200, 1, msg, data);
    }

    private static Reply fail(String msg) {
        return new Reply(200, 0, msg, null);
    }

    private static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static User userOf(Map<String, String> p) {
        String token = arg(p, "token").isEmpty() ? p.get("header_token") : p.get("token");
        for (User u : users.values()) {
            if (u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    private static User userFor(String key) {
        User u = users.get(key);
        if (u == null) {
            u = new User(String.valueOf(10000 + users.size()), randomDigits(32));
            users.put(key, u);
        }
        return u;
    }

    private static Reply login(User u) {
        return ok("登录成功", map("userInfo", map("token", u.token, "user_id", u.userId)));
    }

    private static boolean takeCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    private static Reply sendSmsCode(Map<String, String> p) {
        String mobile = arg(p, "mobile");
        if (mobile.isEmpty()) {
            return fail("请输入手机号");
        }
        String code = randomDigits(6);
        smsCodes.put(mobile, code);
        lastSmsCode = code;
        System.out.println("[stub-server] SMS code for " + mobile + " (" + arg(p, "type") + "): " + code);
        return ok("验证码已发送", null);
    }

    private static Reply loginByPhone(Map<String, String> p) {
        String mobile = arg(p, "mobile");
        if (!takeCode(mobile, arg(p, "code"))) {
            return fail("验证码错误");
        }
        User u = userFor("mobile:" + mobile);
        u.mobile = mobile;
        return login(u);
    }

    private static Reply loginByOneKey(Map<String, String> p) {
        String token = arg(p, "access_token");
        return token.isEmpty() ? fail("一键登录失败") : login(userFor("onekey:" + token));
    }

    private static Reply loginByThird(Map<String, String> p) {
        String code = arg(p, "code");
        return code.isEmpty() ? fail("授权失败") : login(userFor(arg(p, "type") + ":" + code));
    }

    private static Reply bindPhone(Map<String, String> p) {
        User u = userOf(p);
        if (u == null) {
            return fail("请先登录");
        }
        if (!takeCode(arg(p, "mobile"), arg(p, "code"))) {
            return fail("验证码错误");
        }
        u.mobile = arg(p, "mobile");
        return ok("绑定成功", null);
    }

    private static Reply getUserInfo(Map<String, String> p) {
        User u = userOf(p);
        if (u == null) {
            return new Reply(401, 401, "登录已失效", null);
        }
        Object vip = null;
        if (u.vip) {
            vip = map("name", "年会员", "exptime", String.valueOf(System.currentTimeMillis() / 1000 + 365L * 86400),
                    "package_id", "2", "package_auth", map("file_maxsize", "200", "file_limit_num", "50",
                            "have_watermark", "0", "table_merge", "1", "batch_process", "1"));
        }
        return ok("ok", map("isvip", u.vip ? "1" : "0", "vip_type", u.vip ? "1" : "0", "vip_times", "0",
                "free_times", "3", "nickname", "用户" + u.userId, "avatar", "", "mobile", u.mobile,
                "have_singleday_package", "0", "user_id", u.userId, "vip", vip));
    }

    private static Reply getConfig(Map<String, String> p) {
        return ok("ok", map("upload_limit_vip", map("value", 200), "other_free_page", map("value", 3)));
    }

    private static Reply getUpdateInfo(Map<String, String> p) {
        byte[] apk = files.get("app/update-" + APP_VERSION_CODE + ".apk");
        return ok("ok", map("version_code", APP_VERSION_CODE, "version_name", "1.0.4",
                "content", "<p>1. 修复已知问题</p><p>2. 优化转换速度</p>", "md5", md5(apk),
                "downloadurl", baseUrl() + "files/app/update-" + APP_VERSION_CODE + ".apk"));
    }

    private static Reply getIconList(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        String[][] icons = {{"PDF转Word", "pdf1", "recommend"}, {"图片转PDF", "topdf", "recommend"},
                {"PDF合并", "pdf1", "recommend"}, {"PDF压缩", "pdf1", "file"}, {"PDF转Excel", "pdf1", ""},
                {"PDF转PPT", "pdf1", ""}, {"PDF转图片", "pdf1", ""}, {"Word转PDF", "topdf", ""},
                {"Excel转PDF", "topdf", ""}, {"PPT转PDF", "topdf", ""}, {"Word合并", "file", "file"},
                {"PPT合并", "file", "file"}, {"Excel合并", "file", "file"}, {"ZIP压缩", "file", "recommend"}};
        for (String[] icon : icons) {
            list.add(map("name", icon[0], "group", icon[1], "app_flag", icon[2]));
        }
        return ok("ok", list);
    }

    private static Reply getBanner(Map<String, String> p) {
        return ok("ok", Arrays.asList(map("image", baseUrl() + "files/banner/vip.png", "url", "1"),
                map("image", baseUrl() + "files/banner/guide.png", "url", baseUrl() + "files/banner/guide.html")));
    }

    private static Reply reportError(Map<String, String> p) {
        System.out.println("[stub-server] error report " + arg(p, "version_name") + "/" + arg(p, "model") + ": " + arg(p, "error"));
        return ok("ok", null);
    }

    private static List<Object> packages() {
        List<Object> list = new ArrayList<>();
        String[][] rows = {{"1", "周会员", "19.90", "29.90", "周", "7"}, {"2", "年会员", "98.00", "298.00", "年", "365"},
                {"3", "永久会员", "198.00", "598.00", "永久", "36500"}};
        for (String[] r : rows) {
            String expdate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + Long.parseLong(r[5]) * 86400000L));
            list.add(map("id", r[0], "name", r[1], "money", r[2], "price", r[2], "market_price", r[3],
                    "recommend", "2".equals(r[0]) ? "1" : "0", "expdate", expdate, "exptime_text", r[4],
                    "desc", "原价" + r[3], "memo", "原价:" + r[3], "day", "", "actualmoney", r[2],
                    "file_limit_num", "0", "file_maxsize", "200", "isrenew", 0, "isDescStrikethrough", 1, "ischeck", false));
        }
        return list;
    }

    private static Reply getRenewTime(Map<String, String> p) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        return ok("ok", Arrays.asList(f.format(new Date(now + 3 * 86400000L)), f.format(new Date(now + 368 * 86400000L))));
    }

    private static Reply buyPackage(Map<String, String> p) {
        User u = userOf(p);
        if (u == null) {
            return fail("请先登录");
        }
        String orderNo = "ORD" + System.currentTimeMillis() + randomDigits(4);
        String payType = arg(p, "pay_type");
        orders.add(new Order(orderNo, u.userId, arg(p, "package_id"), arg(p, "num"), payType));
        String data = "wechat".equals(payType)
                ? GSON.toJson(map("appid", "wx0000000000000000", "partnerid", "1000000000", "prepayid", "wx" + orderNo,
                "package", "Sign=WXPay", "noncestr", randomDigits(16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                "sign", randomDigits(32)))
                : "out_trade_no=" + orderNo + "&total_amount=0.00&subject=package" + arg(p, "package_id") + "&sign=stub";
        return ok("下单成功", data);
    }

    private static boolean owns(Record r, String id) {
        User u = null;
        for (User x : users.values()) {
            if (x.token.equals(id) || x.userId.equals(id)) {
                u = x;
            }
        }
        return !id.isEmpty() && (id.equals(r.fields.get("device_id")) || (u != null && u.userId.equals(r.userId)));
    }

    private static Reply getFileCount(Map<String, String> p) {
        String id = arg(p, "device_id");
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        int n = 0;
        for (Record r : records) {
            if (owns(r, id) && (!"1".equals(arg(p, "is_today"))
                    || today.equals(new SimpleDateFormat("yyyyMMdd").format(new Date(r.createtime * 1000))))) {
                n++;
            }
        }
        return ok("ok", n);
    }

    private static Reply getFilesList(Map<String, String> p) {
        User u = userOf(p);
        List<Object> list = new ArrayList<>();
        for (Record r : records) {
            if (u != null && u.userId.equals(r.userId)) {
                String[] result = results.get(r.fields.get("file_key"));
                list.add(map("id", String.valueOf(r.id), "createtime", r.createtime, "file_key", r.fields.get("file_key"),
                        "new_file_name", r.fields.get("file_name"), "new_file_size", Long.parseLong("0" + r.fields.get("file_size").replaceAll("\\D", "")),
                        "handle_type", r.fields.get("handle_type"), "server", r.fields.get("server"), "status", r.status,
                        "fileurl", result == null ? "" : result[0], "downloadurl", result == null ? "" : result[1]));
            }
        }
        return ok("ok", map("total", String.valueOf(list.size()), "data", list));
    }

    private static Reply addConvertRecord(Map<String, String> p) {
        Map<String, String> fields = new HashMap<>();
        for (String k : new String[]{"file_key", "file_name", "server", "handle_type", "file_size", "channel",
                "device_id", "system_version", "package_name", "version_name"}) {
            fields.put(k, arg(p, k));
        }
        User u = userOf(p);
        records.add(new Record(records.size() + 1, fields, u == null ? "" : u.userId));
        return ok("ok", null);
    }

    private static Reply updateRecord(Map<String, String> p, String what) {
        for (Record r : records) {
            if (r.fields.get("file_key").equals(arg(p, "file_key"))) {
                if ("status".equals(what)) {
                    r.status = arg(p, "status");
                } else if ("download".equals(what)) {
                    r.downloadStatus = arg(p, "status");
                } else {
                    r.read = "1";
                }
            }
        }
        return ok("ok", null);
    }

    private static Reply getDownloadInfo(Map<String, String> p) {
        String key = arg(p, "file_key");
        String[] result = results.get(key);
        if (result == null) {
            return fail("文件不存在");
        }
        Record record = null;
        for (Record r : records) {
            if (r.fields.get("file_key").equals(key)) {
                record = r;
            }
        }
        return ok("ok", map("fileurl", result[0], "downloadurl", result[1], "file_key", key,
                "id", record == null ? "0" : String.valueOf(record.id),
                "createtime", String.valueOf(record == null ? System.currentTimeMillis() / 1000 : record.createtime)));
    }

    private static Reply getServiceAddress(Map<String, String> p) {
        String base = baseUrl();
        return ok("ok", map("server", base.substring(0, base.length() - 1), "serverid", "1",
                "appSecret", "stub-secret", "referer", base));
    }

    private static void hostDefaults() throws IOException {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest versionCode=\"" + APP_VERSION_CODE + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        files.put("app/update-" + APP_VERSION_CODE + ".apk", apk.toByteArray());
        files.put("banner/vip.png", png(new Color(0xFA991B)));
        files.put("banner/guide.png", png(new Color(0x3D7EFF)));
        files.put("banner/guide.html", "<html><body><h3>使用指南</h3></body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 750, 300);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
