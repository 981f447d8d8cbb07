/*
 * Stand-in for the app's backend, which can't be had here. It answers every call the app makes,
 * whatever the host, on 127.0.0.1 port 80 (http) and 443 (https), from the seed data in
 * stubs/server/data.json kept in memory; what the app changes shows in later replies of the
 * same run. It also serves the images of the paths it hands out. Verification codes, standing in
 * for the SMS gateway, are printed on its output.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    private static BackendServer sRunning;

    private final File mDir;
    private final JSONObject mData;
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private final long mNow = System.currentTimeMillis();
    private int mNextId = 1000;
    private HttpServer mHttp;
    private HttpsServer mHttps;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening on 127.0.0.1:80 and :443");
    }

    /** Starts the stand-in with fresh seed data; the directory is stubs/server unless backend.dir says otherwise. */
    public static synchronized BackendServer start() throws Exception {
        stop();
        sRunning = new BackendServer(new File(System.getProperty("backend.dir", "stubs/server")));
        sRunning.listen();
        return sRunning;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mHttp.stop(0);
            sRunning.mHttps.stop(0);
            sRunning = null;
        }
    }

    /** Closes the plain-HTTP port, so that only requests over HTTPS are answered. */
    public void closePlainHttp() {
        mHttp.stop(0);
    }

    /** The data the stand-in answers from. */
    public JSONObject data() {
        return mData;
    }

    private BackendServer(File dir) throws IOException, JSONException {
        mDir = dir;
        mData = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        for (String name : new String[]{"news", "orders", "comments", "finance", "returns", "coinRecords", "trades"}) {
            for (JSONObject row : rows(name)) {
                row.put("Time", mNow - row.optInt("DaysAgo") * DAY - 3600 * 1000L);
            }
        }
    }

    private void listen() throws Exception {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        mHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(new File(mDir, "keystore.jks"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        mHttps.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{mHttp, mHttps}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newFixedThreadPool(4));
            server.start();
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.matches("(?i).*\\.(png|jpe?g)")) {
                sendImage(exchange, path);
                return;
            }
            Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (String key : keys(json)) {
                    params.put(key, json.optString(key));
                }
            } else {
                parseForm(body, params);
            }
            String pathId = null;
            java.util.regex.Matcher tail = java.util.regex.Pattern.compile("^(.*?)/(\\d+)$").matcher(path);
            if (tail.matches()) {
                path = tail.group(1);
                pathId = tail.group(2);
            }
            String token = exchange.getRequestHeaders().getFirst("Token");
            Object reply;
            synchronized (this) {
                reply = route(path.toLowerCase(Locale.ROOT), pathId, params, token);
            }
            if (reply == null) {
                send(exchange, 404, TEXT, "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                if (reply instanceof List) {
                    reply = new JSONArray((List<?>) reply);
                }
                send(exchange, 200, reply instanceof String ? TEXT : JSON, reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (NoSuchMember e) {
            send(exchange, 404, TEXT, e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendImage(HttpExchange exchange, String path) throws IOException {
        byte[] bytes = mUploads.get(path);
        File file = new File(new File(mDir, "img"), path.substring(path.lastIndexOf('/') + 1));
        if (bytes == null && file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        }
        if (bytes == null) {
            send(exchange, 404, TEXT, new byte[0]);
        } else {
            send(exchange, 200, path.toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ routes

    private Object route(String path, String id, Map<String, String> p, String token) throws JSONException {
        String member = first(p, "userId", "userid", "MemberId", "UserId", "Holder");
        if (id != null && member.isEmpty()) {
            member = id;
        }
        switch (path) {
            // account
            case "account/login": return login(p.get("Name"), p.get("Password"));
            case "account/postsendcodetomobile": return sendCode(p.get("Type"), p.get("Entryway"));
            case "account/register": return register(p);
            case "account/findpassword": return findPassword(p);
            case "account/getaccount": return account(id);
            case "account/updateheadimg": return updateHeadImg(p);
            case "api/uploadapi/postuploadfile": return uploadFile(p);
            case "api/member/getuserrealnameauth": return realName(member);
            case "api/member/postadduserrealnameauth": return addRealName(p);
            case "api/member/getmemberlist": return memberList(p.get("name"));
            // app
            case "app/getappvision": return mData.getJSONObject("appVersion");
            case "api/options/getsetconfig/awshow": return mData.getString("walletSwitch");
            case "api/businessapi/getadv": return adverts(p.containsKey("typeCode") ? p.get("typeCode") : "1000");
            // places
            case "api/businessapi/getallnearbybusinessarea": return page(nearby(rows("circles"), p), p);
            case "api/businessapi/getbusinessstore": return page(nearby(rows("stores"), p), p);
            case "business/businessindex": return circle(p);
            case "business/getbusinessstore": return page(nearby(filter(rows("stores"), "BusinessId", p.get("bussinessId")), p), p);
            case "business/getstorebytype": return page(storesByType(p), p);
            case "business/getbusinessandstore": return search(p);
            case "api/businessapi/getstoreinfo": return storeView(find(rows("stores"), "UserId", p.get("userId")));
            case "api/businessapi/getstoreinfobyid": return storeView(find(rows("stores"), "Id", id));
            case "api/businessapi/getbusinessarea": return invested("InvestedCircles", "circles", token);
            case "api/businessapi/getstore": return invested("InvestedStores", "stores", token);
            case "api/businessapi/getstoreinvestment": return page(storeInvestments(), p);
            // comments and orders
            case "business/getbusniesscomment": return page(comments("circle", p.get("businessId")), p);
            case "business/getstorecomment": return page(comments("store", p.get("storeId")), p);
            case "business/postaddbusinessareacomment": return addComment("circle", p.get("id"), p.get("UserId"), p);
            case "business/postaddstorecomment": return addStoreComment(p);
            case "business/getmemberorder": return page(orders(member), p);
            // mall
            case "api/product/getfirstproduct": return sorted(rows("products"), "SalesNum", true).subList(0, 6);
            case "api/product/getproduct": return page(products(p.get("orderBy")), p);
            case "api/product/getproductbyid": return find(rows("products"), "Id", p.get("id"));
            // news
            case "api/newsapi/getnewslist": return page(news(id), p);
            // money and coins
            case "finance/indexpage": return finance(id, p);
            case "finance/withdrawcashdetail": return withdraw(p);
            case "api/businessapi/getusertjbalance": return String.valueOf(memberById(member).optDouble("TjBalance"));
            case "business/getuserwdetails": return wDetails(member);
            case "business/getuserwrecord": return page(dated(of(rows("coinRecords"), "UserId", member), "CreateDate"), p);
            case "business/getbackhistorybyuserid": return page(dated(of(rows("returns"), "UserId", member), "CreateTime"), p);
            case "api/wtrade/getwtrade": return page(trades(p.get("orderBy")), p);
            case "api/wtrade/getwtradebyuserid": return page(myTrades(member), p);
            case "api/wtrade/getwtradenumberbyuserid": return String.valueOf(listed(member));
            case "api/wtrade/postaddwtrade": return addTrade(p);
            case "api/wtrade/postupdatewtradestatus": return updateTrade(p.get("id"), p.get("status"));
            // director card
            case "api/options/getmycard": return card(member);
            case "api/options/getoptionsprice": return optionsPrice();
            case "api/options/getinvestmentsummary": return investmentSummary();
            case "api/options/postcardactivated": return activateCard(p);
            case "api/options/postoptionsadditional": return buyOptions(p, token);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ account

    private JSONObject login(String name, String password) throws JSONException {
        JSONObject member = find(rows("members"), "Name", name);
        if (member == null || !member.getString("Password").equals(password)) {
            return result("Suc", false, "Msg", "用户名或密码错误");
        }
        if (!member.has("Token")) {
            member.put("Token", UUID.randomUUID().toString());
        }
        return result("Suc", true, "Msg", "登录成功").put("Model", memberModel(member));
    }

    private JSONObject sendCode(String type, String name) throws JSONException {
        boolean known = find(rows("members"), "Name", name) != null;
        if ("1".equals(type) && known) {
            return new JSONObject().put("msg", "该手机号已注册");
        }
        if (!"1".equals(type) && !known) {
            return new JSONObject().put("msg", "该手机号未注册");
        }
        String code = String.format(Locale.ROOT, "%06d", mRandom.nextInt(1000000));
        mCodes.put(name, code);
        System.out.println("[sms] verification code for " + name + ": " + code);
        return new JSONObject().put("msg", "验证码已发送");
    }

    private boolean takeCode(String name, String code) {
        if (code != null && code.equals(mCodes.get(name))) {
            mCodes.remove(name);
            return true;
        }
        return false;
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String name = p.get("Name");
        if (find(rows("members"), "Name", name) != null) {
            return result("Suc", false, "Msg", "该手机号已注册");
        }
        if (!takeCode(name, p.get("Code"))) {
            return result("Suc", false, "Msg", "验证码错误");
        }
        JSONObject member = new JSONObject().put("Id", nextId()).put("Name", name).put("Password", p.get("Password"))
                .put("Nickname", "").put("RoleTag", "会员").put("HeadImg", "Upload/head1.png").put("Balance", 0)
                .put("ShareBalance", 0).put("IsShare", false).put("TjBalance", 0).put("Status", 0).put("Remark", "")
                .put("RedPackets", 0).put("AreaCode", "").put("AreaName", "")
                .put("InvestedStores", new JSONArray()).put("InvestedCircles", new JSONArray())
                .put("Token", UUID.randomUUID().toString());
        mData.getJSONArray("members").put(member);
        return result("Suc", true, "Msg", "注册成功").put("Model", memberModel(member));
    }

    private JSONObject findPassword(Map<String, String> p) throws JSONException {
        JSONObject member = find(rows("members"), "Name", p.get("Name"));
        if (member == null || !takeCode(p.get("Name"), p.get("Code"))) {
            return result("succ", false, "msg", "验证码错误");
        }
        member.put("Password", p.get("Password"));
        return result("succ", true, "msg", "密码重置成功");
    }

    private JSONObject memberModel(JSONObject member) throws JSONException {
        JSONObject model = account(member.getString("Id"));
        for (String key : new String[]{"Reference", "RealName", "W", "WPlus", "WReduce", "Integral", "QRCode", "StatusTag"}) {
            model.put(key, "");
        }
        JSONObject realName = find(rows("realName"), "UserId", member.getString("Id"));
        return model.put("RealName", realName == null ? "" : realName.getString("RealName"))
                .put("W", holdings(member.getString("Id"))).put("CreateTime", time(mNow))
                .put("Token", member.optString("Token"));
    }

    private JSONObject account(String memberId) throws JSONException {
        JSONObject member = memberById(memberId);
        JSONObject account = new JSONObject();
        for (String key : new String[]{"Id", "Name", "Nickname", "HeadImg", "RoleTag", "Balance", "ShareBalance",
                "IsShare", "Status", "Remark", "AreaCode", "AreaName"}) {
            account.put(key, member.get(key));
        }
        return account;
    }

    private JSONObject memberById(String memberId) throws JSONException {
        JSONObject member = find(rows("members"), "Id", memberId);
        if (member == null) {
            throw new NoSuchMember(memberId);
        }
        return member;
    }

    private String saveUpload(String memberId, String fileName, String data) {
        String name = fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", "");
        String path = "Upload/" + memberId + "_" + nextId() + "_" + (name.matches("(?i).*\\.(png|jpe?g)") ? name : name + ".jpg");
        mUploads.put(path, Base64.getMimeDecoder().decode(data));
        return path;
    }

    private JSONObject updateHeadImg(Map<String, String> p) throws JSONException {
        JSONObject member = memberById(p.get("MemberId"));
        member.put("HeadImg", saveUpload(member.getString("Id"), p.get("FileName"), p.get("FileData")));
        return result("succ", true, "msg", "头像修改成功");
    }

    private JSONObject uploadFile(Map<String, String> p) throws JSONException {
        String path = saveUpload(p.get("MemberId"), p.get("FileName"), p.get("FileData"));
        return result("Suc", true, "Msg", "上传成功").put("Model", new JSONObject().put("FilePath", path));
    }

    private Object realName(String memberId) {
        JSONObject record = find(rows("realName"), "UserId", memberId);
        return record == null ? "" : record;
    }

    private JSONObject addRealName(Map<String, String> p) throws JSONException {
        JSONObject record = find(rows("realName"), "UserId", p.get("UserId"));
        if (record == null) {
            record = new JSONObject().put("UserId", p.get("UserId"));
            mData.getJSONArray("realName").put(record);
        }
        for (String key : new String[]{"RealName", "IdNo", "BankAccount", "BankName", "Subbranch"}) {
            record.put(key, p.get(key));
        }
        record.put("Status", 0);
        return result("succ", true, "msg", "提交成功，请等待审核");
    }

    private JSONArray memberList(String key) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject member : rows("members")) {
            if (key != null && !key.isEmpty() && (member.getString("Name").contains(key) || member.getString("Nickname").contains(key))) {
                list.put(new JSONObject().put("Id", member.get("Id")).put("Name", member.get("Name"))
                        .put("Nickname", member.get("Nickname")).put("HeadImg", member.get("HeadImg")));
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ places

    private List<JSONObject> adverts(String typeCode) {
        return of(rows("adverts"), "TypeCode", typeCode);
    }

    /** The rows with their distance in metres from lon/lati, nearest first (in stored order without a position). */
    private List<JSONObject> nearby(List<JSONObject> places, Map<String, String> p) throws JSONException {
        double lat = number(p.get("lati"));
        double lon = number(p.get("lon"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject place : places) {
            JSONObject copy = place.has("StoreName") ? storeView(place) : new JSONObject(place.toString());
            copy.put("Distance", Double.isNaN(lat) || Double.isNaN(lon) ? 0
                    : Math.round(distance(lat, lon, place.getDouble("Lati"), place.getDouble("Long"))));
            list.add(copy);
        }
        Collections.sort(list, Comparator.comparingLong(place -> place.optLong("Distance")));
        return list;
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private JSONObject circle(Map<String, String> p) throws JSONException {
        JSONObject circle = find(rows("circles"), "Id", p.get("id"));
        if (circle == null) {
            return null;
        }
        circle.put("ViewTimes", circle.optInt("ViewTimes") + 1);
        return nearby(Collections.singletonList(circle), p).get(0);
    }

    private List<JSONObject> storesByType(Map<String, String> p) throws JSONException {
        List<JSONObject> stores = of(rows("stores"), "Type", p.get("type"));
        String circle = p.get("businessId");
        return nearby(circle == null || circle.isEmpty() ? stores : of(stores, "BusinessId", circle), p);
    }

    private JSONArray search(Map<String, String> p) throws JSONException {
        String key = p.get("key") == null ? "" : p.get("key");
        JSONArray found = new JSONArray();
        for (JSONObject circle : nearby(rows("circles"), p)) {
            if (!key.isEmpty() && circle.getString("Name").contains(key)) {
                found.put(circle.put("Type", 1));
            }
        }
        for (JSONObject store : nearby(rows("stores"), p)) {
            if (!key.isEmpty() && store.getString("StoreName").contains(key)) {
                found.put(store.put("Name", store.get("StoreName")).put("Type", 2));
            }
        }
        return found;
    }

    private JSONObject storeView(JSONObject store) throws JSONException {
        if (store == null) {
            return null;
        }
        JSONObject view = new JSONObject(store.toString());
        JSONObject circle = find(rows("circles"), "Id", store.getString("BusinessId"));
        return view.put("BusinessName", circle == null ? "" : circle.getString("Name"))
                .put("CommentNumber", comments("store", store.getString("Id")).size());
    }

    private JSONArray invested(String key, String table, String token) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject member = find(rows("members"), "Token", token);
        if (member != null) {
            JSONArray ids = member.getJSONArray(key);
            for (int i = 0; i < ids.length(); i++) {
                JSONObject row = "stores".equals(table) ? storeView(find(rows(table), "Id", ids.getString(i)))
                        : find(rows(table), "Id", ids.getString(i));
                list.put(row);
            }
        }
        return list;
    }

    private List<JSONObject> storeInvestments() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows("storeInvestments")) {
            double quota = row.getDouble("Quota");
            double valuation = row.getDouble("Valuation");
            list.add(new JSONObject(row.toString()).put("Store", storeView(find(rows("stores"), "Id", row.getString("StoreId"))))
                    .put("ProfitORLoss", cents(valuation - quota)));
        }
        return list;
    }

    // ------------------------------------------------------------------ comments and orders

    private List<JSONObject> comments(String kind, String targetId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject comment : sorted(of(of(rows("comments"), "Kind", kind), "TargetId", targetId), "Time", true)) {
            JSONObject member = memberById(comment.getString("UserId"));
            list.add(new JSONObject(comment.toString()).put("UserName", nickname(member))
                    .put("UserImg", member.getString("HeadImg")).put("CreateDate", time(comment.getLong("Time"))));
        }
        return list;
    }

    private String addComment(String kind, String targetId, String memberId, Map<String, String> p) throws JSONException {
        mData.getJSONArray("comments").put(new JSONObject().put("Kind", kind).put("TargetId", targetId).put("UserId", memberId)
                .put("Star", (int) number(p.get("star"))).put("Comment", p.get("comment") == null ? "" : p.get("comment"))
                .put("ImgUrl", p.get("imgUrl") == null ? "" : p.get("imgUrl").replaceAll("\\|$", "")).put("Time", System.currentTimeMillis()));
        return "circle".equals(kind) ? "1" : "2";
    }

    private String addStoreComment(Map<String, String> p) throws JSONException {
        JSONObject order = find(rows("orders"), "Id", p.get("orderId"));
        if (order == null || order.getInt("Status") != 3) {
            return "0";
        }
        order.put("Status", 4).put("StatusTag", "已评价");
        return addComment("store", order.getString("StoreId"), order.getString("UserId"), p);
    }

    private List<JSONObject> orders(String memberId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : sorted(of(rows("orders"), "UserId", memberId), "Time", true)) {
            list.add(new JSONObject(order.toString()).put("CreateDate", time(order.getLong("Time")))
                    .put("StoreName", find(rows("stores"), "Id", order.getString("StoreId")).getString("StoreName")));
        }
        return list;
    }

    // ------------------------------------------------------------------ mall and news

    private List<JSONObject> products(String orderBy) {
        switch (orderBy == null ? "0" : orderBy) {
            case "1": return sorted(rows("products"), "SalesNum", true);
            case "2": return sorted(rows("products"), "MemberPrice", false);
            case "3": return sorted(rows("products"), "MemberPrice", true);
            default: return rows("products");
        }
    }

    private List<JSONObject> news(String category) throws JSONException {
        return dated(sorted(of(rows("news"), "Category", category), "Time", true), "PublishTime");
    }

    // ------------------------------------------------------------------ money and coins

    private JSONObject finance(String memberId, Map<String, String> p) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject row : sorted(of(rows("finance"), "MemberId", memberId), "Time", true)) {
            records.add(new JSONObject(row.toString()).put("CreateTime", "/Date(" + row.getLong("Time") + ")/"));
        }
        return new JSONObject().put("Balance", String.valueOf(memberById(memberId).getDouble("Balance"))).put("Model", page(records, p));
    }

    private JSONObject withdraw(Map<String, String> p) throws JSONException {
        JSONObject member = memberById(p.get("MemberId"));
        double amount = number(p.get("Quota"));
        double available = member.getDouble("Balance") - (member.getBoolean("IsShare") ? 0 : member.getDouble("ShareBalance"));
        if (!(amount > 0) || amount > available) {
            return result("succ", false, "msg", "提现金额超出可提现余额");
        }
        member.put("Balance", cents(member.getDouble("Balance") - amount));
        mData.getJSONArray("finance").put(new JSONObject().put("MemberId", member.get("Id"))
                .put("Remarks", "提现到" + p.get("BankName")).put("Quota", -amount).put("Time", System.currentTimeMillis()));
        return result("succ", true, "msg", "提现申请已提交");
    }

    private double sum(List<JSONObject> rows, String key) {
        double sum = 0;
        for (JSONObject row : rows) {
            sum += row.optDouble(key, 0);
        }
        return cents(sum);
    }

    /** Money to the cent, without binary floating point's noise. */
    private static double cents(double money) {
        return Math.round(money * 100) / 100.0;
    }

    private List<JSONObject> yesterday(List<JSONObject> rows) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows) {
            if (row.optInt("DaysAgo", -1) == 1) {
                list.add(row);
            }
        }
        return list;
    }

    private int holdings(String memberId) {
        return (int) sum(of(rows("coinRecords"), "UserId", memberId), "AddNumber");
    }

    private JSONObject wDetails(String memberId) throws JSONException {
        List<JSONObject> returns = rows("returns");
        Set<String> sharers = new HashSet<>();
        for (JSONObject row : yesterday(returns)) {
            sharers.add(row.getString("UserId"));
        }
        double paid = sum(of(rows("orders"), "UserId", memberId), "Pay");
        double returned = sum(returns, "Quota");
        // with no member (logged out) the platform's figures, and the member's own as 0
        JSONObject member = find(rows("members"), "Id", memberId);
        return new JSONObject()
                .put("昨日总消费", sum(yesterday(rows("orders")), "Pay"))
                .put("昨日大盘总返还", sum(yesterday(returns), "Quota"))
                .put("总瓜分会员", sharers.size())
                .put("系统总W币", String.valueOf((int) sum(rows("coinRecords"), "AddNumber")))
                .put("系统已返还", String.valueOf(returned))
                .put("剩余可瓜分", String.valueOf(cents(mData.getDouble("pool") - returned)))
                .put("持有W币", holdings(memberId))
                .put("再消费", cents(paid % 300))
                .put("可拆红包", member == null ? 0 : member.getInt("RedPackets"))
                .put("总获得回返", sum(of(returns, "UserId", memberId), "Quota"))
                .put("昨日获得回返", sum(yesterday(of(returns, "UserId", memberId)), "Quota"))
                .put("剩余可返回", cents(paid - sum(of(returns, "UserId", memberId), "Quota")));
    }

    private List<JSONObject> tradeViews(List<JSONObject> trades) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject trade : trades) {
            list.add(new JSONObject(trade.toString()).put("CreateDate", time(trade.getLong("Time")))
                    .put("TotalPrice", cents(trade.getDouble("Price") * trade.getInt("Number"))));
        }
        return list;
    }

    private List<JSONObject> trades(String orderBy) throws JSONException {
        List<JSONObject> open = of(rows("trades"), "Status", "0");
        switch (orderBy == null ? "" : orderBy) {
            case "1": return tradeViews(sorted(open, "Price", false));
            case "2": return tradeViews(sorted(open, "Price", true));
            case "3": return tradeViews(sorted(open, "Number", false));
            case "4": return tradeViews(sorted(open, "Number", true));
            default: return tradeViews(sorted(open, "Time", true));
        }
    }

    private List<JSONObject> myTrades(String memberId) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject trade : sorted(rows("trades"), "Time", true)) {
            if (memberId.equals(trade.getString("UserId")) || memberId.equals(trade.getString("BuyerId"))) {
                mine.add(trade);
            }
        }
        return tradeViews(mine);
    }

    private int listed(String memberId) {
        return (int) sum(of(of(rows("trades"), "UserId", memberId), "Status", "0"), "Number");
    }

    private JSONObject addTrade(Map<String, String> p) throws JSONException {
        String memberId = p.get("UserId");
        int number = (int) number(p.get("Number"));
        double price = number(p.get("Price"));
        if (number < 1 || !(price > 0) || number > Math.floor(holdings(memberId) * 0.7) - listed(memberId)) {
            return result("succ", false, "msg", "托管数量超出可托管数量");
        }
        mData.getJSONArray("trades").put(new JSONObject().put("Id", nextId()).put("UserId", memberId).put("BuyerId", "")
                .put("Number", number).put("Price", price).put("Status", 0).put("Time", System.currentTimeMillis()));
        return result("succ", true, "msg", "托管成功");
    }

    private String updateTrade(String tradeId, String status) throws JSONException {
        JSONObject trade = find(rows("trades"), "Id", tradeId);
        if (trade == null || trade.getInt("Status") != 0) {
            return "false";
        }
        trade.put("Status", Integer.parseInt(status));
        return "true";
    }

    // ------------------------------------------------------------------ director card

    private Object card(String memberId) throws JSONException {
        JSONObject card = memberId.isEmpty() ? null : find(rows("cards"), "Holder", memberId);
        JSONObject options = mData.getJSONObject("options");
        if (card == null) {
            // no card (or no member): the answer of a card not yet activated, with the platform's
            // figures, its cards' estimated bonus and the options still to subscribe
            return new JSONObject().put("Status", "0").put("Total", options.getInt("Surplus"))
                    .put("EstimateBonus", sum(of(rows("cards"), "Status", "1"), "EstimateBonus"))
                    .put("LatestPrice", options.getDouble("LatestPrice"));
        }
        JSONObject view = new JSONObject(card.toString());
        view.remove("Password");
        return view.put("ConsumptionTotal", String.valueOf(sum(of(rows("orders"), "UserId", memberId), "Pay")))
                .put("LatestPrice", options.getDouble("LatestPrice"));
    }

    private JSONObject optionsPrice() throws JSONException {
        JSONObject options = mData.getJSONObject("options");
        return new JSONObject().put("OptionsPrice", new JSONObject().put("Price", options.getDouble("Price")))
                .put("Options", new JSONObject().put("Surplus", options.getInt("Surplus")));
    }

    private JSONObject investmentSummary() throws JSONException {
        JSONObject options = mData.getJSONObject("options");
        List<JSONObject> active = of(rows("cards"), "Status", "1");
        double financing = sum(rows("storeInvestments"), "Quota");
        return new JSONObject().put("TotalOptions", String.valueOf((int) sum(active, "Total") + options.getInt("Surplus")))
                .put("Surplus", String.valueOf(options.getInt("Surplus"))).put("Price", String.valueOf(options.getDouble("Price")))
                .put("TotalCard", String.valueOf(active.size())).put("TotalStore", String.valueOf(rows("storeInvestments").size()))
                .put("TotalFinancing", new JSONObject().put("Price", (long) financing));
    }

    private JSONObject activateCard(Map<String, String> p) throws JSONException {
        JSONObject card = find(rows("cards"), "Id", p.get("Id"));
        if (card == null || !card.getString("Password").equals(p.get("Password"))) {
            return result("Suc", false, "Msg", "卡号或密码错误");
        }
        if (!"0".equals(card.getString("Status")) || find(rows("cards"), "Holder", p.get("Holder")) != null) {
            return result("Suc", false, "Msg", "董事卡已绑定");
        }
        card.put("Status", "1").put("Holder", p.get("Holder"));
        return result("Suc", true, "Msg", "绑定成功");
    }

    private JSONObject buyOptions(Map<String, String> p, String token) throws JSONException {
        JSONObject options = mData.getJSONObject("options");
        JSONObject card = find(rows("cards"), "Id", p.get("CardId"));
        JSONObject member = find(rows("members"), "Token", token);
        int count = (int) number(p.get("Total"));
        if (card == null || member == null || !card.getString("Holder").equals(member.getString("Id"))) {
            return result("Suc", false, "Msg", "请先开通董事卡");
        }
        if (count < 1 || count > options.getInt("Surplus")) {
            return result("Suc", false, "Msg", "期权数量不可大于剩余数量");
        }
        options.put("Surplus", options.getInt("Surplus") - count);
        card.put("Total", card.getInt("Total") + count);
        return result("Suc", true, "Msg", "认购成功");
    }

    // ------------------------------------------------------------------ helpers

    private List<JSONObject> rows(String table) {
        JSONArray array = mData.optJSONArray(table);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    private static List<JSONObject> of(List<JSONObject> rows, String key, String value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows) {
            if (row.optString(key).equals(value)) {
                list.add(row);
            }
        }
        return list;
    }

    private static List<JSONObject> filter(List<JSONObject> rows, String key, String value) {
        return value == null ? rows : of(rows, key, value);
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        List<JSONObject> found = of(rows, key, value == null ? "" : value);
        return value == null || found.isEmpty() ? null : found.get(0);
    }

    private static List<JSONObject> sorted(List<JSONObject> rows, final String key, boolean descending) {
        List<JSONObject> list = new ArrayList<>(rows);
        Comparator<JSONObject> order = Comparator.comparingDouble(row -> row.optDouble(key, 0));
        Collections.sort(list, descending ? order.reversed() : order);
        return list;
    }

    private List<JSONObject> dated(List<JSONObject> rows, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : sorted(rows, "Time", true)) {
            list.add(new JSONObject(row.toString()).put(key, time(row.getLong("Time"))));
        }
        return list;
    }

    /** One page: page or pageIndex from 1, pageSize (10 when not given). */
    private static JSONArray page(List<JSONObject> rows, Map<String, String> p) {
        int page = (int) Math.max(1, number(first(p, "page", "pageIndex")));
        double size = number(p.get("pageSize"));
        int pageSize = Double.isNaN(size) || size < 1 ? 10 : (int) size;
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(rows.size(), page * pageSize); i++) {
            array.put(rows.get(i));
        }
        return array;
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String key : keys) {
            String value = p.get(key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(millis);
    }

    private static String nickname(JSONObject member) {
        return member.optString("Nickname").isEmpty() ? member.optString("Name") : member.optString("Nickname");
    }

    private String nextId() {
        return String.valueOf(mNextId++);
    }

    private static JSONObject result(String okKey, boolean ok, String msgKey, String msg) throws JSONException {
        return new JSONObject().put(okKey, ok).put(msgKey, msg);
    }

    /** A call for a member that does not exist: answered 404. */
    private static class NoSuchMember extends RuntimeException {
        NoSuchMember(String memberId) {
            super("No member " + memberId);
        }
    }

    private static List<String> keys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }
}
