// Stand-in for the app's server (dl.vendor.example, update.example, images.example): a local HTTP server the JVM's HTTP proxy settings lead to.
package com.evmelin.wclm1041.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer implements HttpHandler {

    private static final String XML = "text/xml; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/html; charset=utf-8";
    private static final String SITE = "http://dl.vendor.example";
    private static final String IMAGES = "http://images.example/net/";

    private static StubServer instance;
    private int port;
    private final Random random = new Random();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Double> balances = new HashMap<String, Double>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> issued = new HashMap<String, String>();
    private final Map<String, String> cards = new HashMap<String, String>();
    private final Map<String, Object[]> replies = new HashMap<String, Object[]>();
    private int versionCode;
    private String isMust;
    private String systemInfo;

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                instance = new StubServer();
                instance.reset();
                server.createContext("/", instance);
                server.start();
                instance.port = server.getAddress().getPort();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // These JVM-wide proxy properties are set on every start call, so plain-http requests made
        // through HttpURLConnection, which Volley's HurlStack uses, reach this server whatever
        // host they name; they do not apply to https requests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port));
        return instance;
    }

    public synchronized void reset() {
        passwords.clear();
        balances.clear();
        codes.clear();
        issued.clear();
        cards.clear();
        replies.clear();
        versionCode = 1;
        isMust = "0";
        systemInfo = "欢迎使用秒拨回拨电话";
    }

    public synchronized void addAccount(String phone, String password) {
        passwords.put(phone, password);
        balances.put(phone, 0.0);
    }

    public synchronized String lastCode(String phone) {
        return issued.get(phone);
    }

    public synchronized void setVersion(int code, String isMust) {
        this.versionCode = code;
        this.isMust = isMust;
    }

    public synchronized void registerCard(String cardNo, String cardPwd) {
        cards.put(cardNo, cardPwd);
    }

    /** Answers the next request for NAME (the path's last part) with this status and body. */
    public synchronized void reply(String name, int status, String body) {
        replies.put(name, new Object[]{status, body});
    }

    public synchronized void setSystemInfo(String content) {
        systemInfo = content;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String text = body.toString("UTF-8");
            Map<String, String> params = new HashMap<String, String>();
            form(exchange.getRequestURI().getRawQuery(), params);
            if (!text.trim().startsWith("<")) {
                form(text, params);
            }
            String host = exchange.getRequestURI().getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
            }
            answer(exchange, host, exchange.getRequestURI().getPath(), params, text);
        } finally {
            exchange.close();
        }
    }

    private synchronized void answer(HttpExchange ex, String host, String path, Map<String, String> p, String body)
            throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        Object[] reply = replies.remove(name);
        if (reply != null) {
            send(ex, (Integer) reply[0], TEXT, ((String) reply[1]).getBytes("UTF-8"));
        } else if (name.equals("login.php")) {
            String password = passwords.get(p.get("regnum"));
            send(ex, XML, ret(password == null ? 1 : password.equals(p.get("regpwd")) ? 0 : 2));
        } else if (name.equals("message.php")) {
            send(ex, XML, ret(issue(p.get("phone"), false)));
        } else if (name.equals("miss_pwd.php")) {
            send(ex, XML, ret(issue(p.get("regnum"), true)));
        } else if (name.equals("register.php")) {
            send(ex, XML, ret(register(p.get("regnum"), p.get("regpwd"), p.get("verify"))));
        } else if (name.equals("change_pwd.php")) {
            send(ex, XML, ret(changePassword(p.get("regnum"), p.get("oldpwd"), p.get("newpwd"), p.get("verify"))));
        } else if (name.equals("recharge.php")) {
            send(ex, XML, ret(recharge(p.get("regnum"), p.get("cardno"), p.get("addpwd"), p.get("money"))));
        } else if (name.equals("call.php")) {
            send(ex, TEXT, call(p.get("action"), p.get("acctname"), p.get("password"), p.get("dest")));
        } else if (name.equals("info.php")) {
            info(ex, find(body, "type"));
        } else if (name.equals("check_version.php")) {
            send(ex, JSON, "{\"data\":{\"version_code\":\"" + versionCode + "\",\"is_must\":" + q(isMust)
                    + ",\"url\":\"" + SITE + "/apk/wclm1041.apk\"}}");
        } else if (name.equals("createClients.php")) {
            String phone = p.get("phone") == null ? "" : p.get("phone");
            send(ex, JSON, "{\"status\":1,\"data\":{\"clientNumber\":" + q("8" + phone) + ",\"clientPwd\":"
                    + q(md5(phone).substring(0, 8)) + ",\"mobile\":" + q(phone) + ",\"status\":\"1\"}}");
        } else if (name.equals("add_pic.php")) {
            send(ex, JSON, "{\"status\":1,\"data\":[" + ad("ad1") + "," + ad("ad2") + "," + ad("ad3") + "]}");
        } else if (name.equals("ad_icon.php")) {
            send(ex, JSON, "{\"status\":1,\"data\":[" + gridItem("话费充值", "grid1") + "," + gridItem("流量充值", "grid2")
                    + "," + gridItem("商城", "grid3") + "," + gridItem("游戏", "grid4") + "]}");
        } else if (name.equals("callback_info_bak.php")) {
            send(ex, JSON, "{\"status\":1,\"data\":[{\"phone\":\"02066668888\"},{\"phone\":\"075588886666\"}]}");
        } else if (name.endsWith(".apk")) {
            // The package is a 4096-byte buffer that holds only the four-byte ZIP local-header
            // signature followed by zeros, so it is not a valid archive and cannot be installed.
            byte[] apk = new byte[4096];
            apk[0] = 'P';
            apk[1] = 'K';
            apk[2] = 3;
            apk[3] = 4;
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else if ("images.example".equals(host) || name.matches("(?i).*\\.(png|jpe?g|gif)")
                || path.startsWith("/net/") && !name.matches(".*\\.(html?|php)")) {
            // Each image is a 16x16 solid-colour PNG whose colour is the low 24 bits of the name's
            // hash, so a given name always gets the same colour and never a real picture.
            send(ex, 200, "image/png", png(name.hashCode() & 0xFFFFFF));
        } else if (path.startsWith("/net/") || name.equals("taobao.php")) {
            send(ex, TEXT, "<html><body><h1>" + path + "</h1></body></html>");
        } else {
            send(ex, 404, TEXT, "not found".getBytes("UTF-8"));
        }
    }

    private int issue(String phone, boolean knownOnly) {
        if (phone == null || phone.length() < 11 || knownOnly && !passwords.containsKey(phone)) {
            return 1;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        issued.put(phone, code);
        System.out.println("StubServer: SMS code " + code + " for " + phone);
        return 0;
    }

    private int register(String phone, String password, String code) {
        if (passwords.containsKey(phone)) {
            return 1;
        }
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return 4;
        }
        codes.remove(phone);
        addAccount(phone, password);
        return 0;
    }

    private int changePassword(String phone, String oldPassword, String newPassword, String code) {
        String password = passwords.get(phone);
        if (password == null || !password.equals(oldPassword) || code == null || !code.equals(codes.get(phone))
                || newPassword == null || newPassword.length() == 0) {
            return 1;
        }
        codes.remove(phone);
        passwords.put(phone, newPassword);
        return 0;
    }

    private int recharge(String phone, String cardNo, String cardPwd, String money) {
        if (!passwords.containsKey(phone) || cardNo == null || !cards.containsKey(cardNo) || !cards.get(cardNo).equals(cardPwd)) {
            return 1;
        }
        cards.remove(cardNo);
        double value = 0;
        try {
            value = Double.parseDouble(money);
        } catch (Exception e) {
        }
        balances.put(phone, balances.get(phone) + value);
        return 0;
    }

    private String call(String action, String phone, String passwordMd5, String dest) {
        if ("cancelcallback".equals(action)) {
            return "ok";
        }
        String password = passwords.get(phone);
        boolean right = password != null && md5(password).equalsIgnoreCase(passwordMd5);
        if ("wap_call_submit".equals(action)) {
            return right && dest != null && dest.length() > 0 ? "呼叫成功,请等待回拨" : "呼叫失败:账号或密码错误";
        }
        if ("wap_getbalance".equals(action)) {
            return right ? String.format(Locale.US, "账户余额:%.2f<br/>有效期至:2030-12-31", balances.get(phone))
                    : "查询失败:账号或密码错误";
        }
        return "未知操作";
    }

    private void info(HttpExchange ex, String type) throws IOException {
        if ("more_info".equals(type)) {
            send(ex, XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><Ret>0</Ret><service_call>400-800-8888</service_call>"
                    + "<website>" + SITE + "/net/index.html</website></data>");
        } else if ("website_pic".equals(type)) {
            send(ex, JSON, "{\"status\":1,\"data\":[{\"img\":\"" + IMAGES + "website.png\",\"url\":\"" + SITE + "/net/index.html\"}]}");
        } else {
            String content = "systeminfo".equals(type) ? systemInfo : "说明:" + type;
            send(ex, JSON, "{\"status\":\"1\",\"data\":[{\"content\":" + q(content) + "}]}");
        }
    }

    private static String ad(String name) {
        return "{\"img\":\"" + IMAGES + name + ".png\",\"url\":\"" + SITE + "/net/" + name + ".html\"}";
    }

    private static String gridItem(String title, String name) {
        return "{\"title\":" + q(title) + ",\"image\":\"" + name + ".png\",\"url\":\"" + SITE + "/net/" + name + ".html\"}";
    }

    private static String ret(int code) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><Ret>" + code + "</Ret></data>";
    }

    private static String find(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    private static void form(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String q(String s) {
        return new Gson().toJson(s);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void send(HttpExchange ex, String type, String text) throws IOException {
        send(ex, 200, type, text.getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < 16; y++) {
            deflater.write(0);
            for (int x = 0; x < 16; x++) {
                deflater.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(16);
        h.writeInt(16);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        d.write(typeBytes);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
