// Stand-in for the app's backend at www.service-host.example: an in-process HTTP server on port 80 of that host (127.0.0.1)
// answering the endpoints of the app's Urls (/api/..., sts.php) and serving files under /public/.
// State lives in memory, seeded from seed.json on the test classpath; SMS codes are printed to System.out.
package com.lorvedex.xiaoyu.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    static final String HOST = "http://www.service-host.example/";
    private static BackendServer running;

    interface Route { JSONObject run(Map<String, String> p) throws Exception; }

    static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();   // path below /public/ -> bytes
    private final Map<String, String> codes = new HashMap<>();   // mobile|type -> pending code
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Random rnd = new SecureRandom();
    private JSONObject db;                                       // table name -> rows
    private int uploads;

    /** Starts the server once on port 80 of the address the hosts file gives the app's host (127.0.0.1) and returns it. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            BackendServer s = new BackendServer();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.service-host.example"), 80), 0);
            http.createContext("/", s::handle);
            http.start();
            running = s;
        }
        return running;
    }

    /** The last SMS code sent to this mobile (any type), or null. */
    public synchronized String lastCode(String mobile) { return lastCodes.get(mobile); }

    /** A stored table as JSON text (users, articles, signs, leaves, tasks, huntings, recruitments, reports, blocks, uploads, videos...). */
    public synchronized String records(String table) { return table(table).toJSONString(); }

    /** Sets the android_version that GET_VERSION offers (seeded "1.0", the app's own). */
    public synchronized void setVersion(String version) { db.getJSONObject("version").put("android_version", version); }

    private BackendServer() throws IOException {
        String seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            seed = new String(in.readAllBytes(), UTF_8);
        }
        db = JSON.parseObject(seed);
        Matcher m = Pattern.compile("(?:/public/|\")([\\w.-][\\w/.-]*\\.(?:png|jpg|mp4|apk|html))").matcher(seed + "\"avatar/default.png\"");
        while (m.find()) files.put(m.group(1), placeholder(m.group(1)));
        registerRoutes();
    }

    // ---------------------------------------------------------------- routes
    private void registerRoutes() {
        // USER
        routes.put("user/login", p -> {
            JSONObject u = find("users", "mobile", param(p, "mobile"));
            if (u == null) throw fail("该手机号未注册");
            if (!u.getString("password").equals(param(p, "password"))) throw fail("密码错误");
            return ok(pick(u, "id", "orgId", "username", "password", "avatar", "mobile", "userAttributes"));
        });
        routes.put("user/mobile_code", p -> {
            String mobile = param(p, "mobile"), type = param(p, "type");
            if (!mobile.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            boolean known = find("users", "mobile", mobile) != null;
            if (type.equals("register") && known) throw fail("该手机号已注册");
            if (type.equals("reset") && !known) throw fail("该手机号未注册");
            if (!type.equals("register") && !type.equals("reset")) throw fail("参数错误");
            StringBuilder c = new StringBuilder();
            for (int i = 4 + rnd.nextInt(3); i > 0; i--) c.append(rnd.nextInt(10));
            codes.put(mobile + "|" + type, c.toString());
            lastCodes.put(mobile, c.toString());
            System.out.println("[SMS to " + mobile + "] 验证码 " + c + " (" + type + ")");
            return ok();
        });
        routes.put("user/register", p -> {
            String mobile = param(p, "mobile"), pw = param(p, "password");
            boolean org = !"member".equals(param(p, "userAttributes"));
            if (find("users", "mobile", mobile) != null) throw fail("该手机号已注册");
            if (pw.length() < 6) throw fail("密码至少6位");
            if (org && param(p, "username").isEmpty()) throw fail("请输入企业名称");
            checkCode(mobile, "register", param(p, "mobile_code"));
            int id = nextId("users", "id");
            JSONObject u = row("id", id, "mobile", mobile, "password", pw, "userAttributes", org ? "org" : "member",
                    "orgId", org ? id : 0, "isApproval", "0", "approvalStatus", "", "avatar", "", "gender", "未知",
                    "city", "", "job", "", "about", "", "company_type", "", "company_size", "",
                    "username", org ? param(p, "username") : "用户" + mobile.substring(mobile.length() - 4));
            table("users").add(u);
            return ok();
        });
        routes.put("user/resetPassWord", p -> {
            String mobile = param(p, "mobile"), pw = param(p, "newPassWord");
            JSONObject u = find("users", "mobile", mobile);
            if (u == null) throw fail("该手机号未注册");
            if (pw.length() < 6 || pw.length() > 12) throw fail("密码为6-12位");
            checkCode(mobile, "reset", param(p, "mobile_code"));
            u.put("password", pw);
            return ok();
        });
        routes.put("user/userDetail", p -> ok(pick(user(p), "id", "isApproval", "approvalStatus", "username", "about",
                "gender", "city", "job", "avatar", "mobile", "userAttributes")));
        routes.put("user/userEdit", p -> {
            JSONObject u = user(p);
            if (p.containsKey("username") && param(p, "username").isEmpty()) throw fail("昵称不能为空");
            if (p.containsKey("gender") && !param(p, "gender").matches("未知|男|女")) throw fail("性别不正确");
            for (String k : new String[]{"username", "gender", "city", "job", "about"})
                if (p.containsKey(k)) u.put(k, param(p, k));
            return ok();
        });
        routes.put("user/userAvatarEdit", p -> {
            user(p).put("avatar", need(p, "image", "请选择图片"));
            return ok();
        });
        routes.put("user/imageUpload", p -> ok(need(p, "image", "请选择图片")));
        routes.put("user/userApproval", p -> {
            JSONObject u = user(p);
            if ("1".equals(u.getString("isApproval"))) throw fail("已认证，无需重复提交");
            u.put("idcard", need(p, "idcard", "请输入证件号码"));
            u.put("idImg", need(p, "idImg", "请上传证件照片"));
            u.put("approvalStatus", "approving");
            return ok();
        });
        routes.put("user/userLeave", p -> {
            JSONObject u = user(p);
            String s = param(p, "start_time"), e = param(p, "end_time");
            need(p, "title", "请输入请假标题");
            if (!s.matches("\\d{4}-\\d{2}-\\d{2}") || !e.matches("\\d{4}-\\d{2}-\\d{2}") || e.compareTo(s) < 0)
                throw fail("请假时间不正确");
            table("leaves").add(row("leaveId", nextId("leaves", "leaveId"), "userId", u.get("id"), "title", param(p, "title"),
                    "start_time", s, "end_time", e, "content", param(p, "content"), "create_time", now("yyyy-MM-dd HH:mm:ss")));
            return ok();
        });
        routes.put("user/memberTaskList", p -> {
            Object org = user(p).get("orgId");
            return ok(list(rows("tasks").filter(r -> !org.equals(0) && org.equals(r.get("orgId"))).sorted(desc("taskId")),
                    "title", "update_time", "content"));
        });
        routes.put("user/taskList", p -> {
            Object id = user(p).get("id");
            return ok(list(rows("tasks").filter(r -> id.equals(r.get("userId"))).sorted(desc("taskId")),
                    "title", "update_time", "content"));
        });
        routes.put("user/createTask", p -> {
            JSONObject u = orgUser(p);
            table("tasks").add(row("taskId", nextId("tasks", "taskId"), "userId", u.get("id"), "orgId", u.get("orgId"),
                    "title", need(p, "title", "请输入任务标题"), "content", need(p, "content", "请输入任务内容"),
                    "update_time", now("yyyy-MM-dd HH:mm")));
            return ok();
        });
        routes.put("user/getSign", p -> {
            JSONObject u = user(p);
            try {
                Double.parseDouble(param(p, "longitude"));
                Double.parseDouble(param(p, "latitude"));
            } catch (NumberFormatException e) {
                throw fail("定位信息不正确");
            }
            String time = param(p, "signTime").isEmpty() ? now("yyyy-MM-dd HH:mm:ss") : param(p, "signTime");
            table("signs").add(row("userId", u.get("id"), "signTime", time, "place", param(p, "place"),
                    "longitude", param(p, "longitude"), "latitude", param(p, "latitude")));
            return ok();
        });
        routes.put("user/signList", p -> {
            Object id = user(p).get("id");
            return ok(list(rows("signs").filter(r -> id.equals(r.get("userId"))).sorted(desc("signTime")),
                    "signTime", "place", "longitude", "latitude"));
        });
        routes.put("user/signedList", p -> ok(list(members(orgUser(p)), "username", "avatar", "mobile")));
        routes.put("user/qdmemberList", p -> ok(new JSONArray(members(orgUser(p))    // KaoQinListActivity loads whatever avatar it gets
                .map(u -> pick(u, "id", "username").fluentPut("avatar", avatar(u))).collect(Collectors.toList()))));
        routes.put("user/qdmemberInfo", p -> {
            Object id = user(p).get("id");
            String month = param(p, "month");
            if (!month.matches("\\d{4}-\\d{2}")) throw fail("月份格式不正确");
            return ok(new JSONArray(rows("signs").filter(r -> id.equals(r.get("userId")))
                    .map(r -> r.getString("signTime").substring(0, 10)).filter(d -> d.startsWith(month))
                    .distinct().sorted().collect(Collectors.toList())));
        });
        routes.put("user/hunting", p -> {
            JSONObject u = user(p);
            table("huntings").add(row("huntingId", nextId("huntings", "huntingId"), "userId", u.get("id"),
                    "username", need(p, "username", "请输入姓名"), "mobile", param(p, "mobile"), "city", param(p, "city"),
                    "job_name", need(p, "job_name", "请输入求职岗位"), "wages", param(p, "wages"), "skill", param(p, "skill"),
                    "avatar", avatar(u), "content", "<p>" + param(p, "skill").replace("&", "&amp;").replace("<", "&lt;") + "</p>"));
            return ok();
        });
        routes.put("user/fileUpload", p -> {
            user(p).put("resume", need(p, "file", "请选择文件"));
            return ok();
        });
        routes.put("user/userCollect", p -> {
            JSONObject u = user(p);
            return ok(row("videoList", videos(u.getIntValue("id"), v -> has("videoCollects", u.get("id"), v.get("VideoId")))));
        });
        routes.put("user/version", p -> ok().fluentPut("version", db.getJSONObject("version")));
        routes.put("user/recruitment", p -> {
            JSONObject u = orgUser(p);
            JSONObject r = row("recruitmentId", nextId("recruitments", "recruitmentId"), "userId", u.get("id"),
                    "job_name", need(p, "job_name", "请输入职位名称"), "title", u.getString("username"),
                    "company_type", u.getString("company_type"), "company_size", u.getString("company_size"),
                    "companyLogo", avatar(u));
            for (String k : new String[]{"wages", "job_city", "job_experience", "education", "recruits_num", "content", "kindId"})
                r.put(k, param(p, k));
            table("recruitments").add(r);
            return ok();
        });
        // HOME
        routes.put("home/newsSlide", p -> {
            uid(p);
            return ok(list(rows("banners").filter(inCity(p)).filter(r -> param(p, "cid").isEmpty() || param(p, "cid").equals(r.get("cid"))),
                    "id", "image", "name", "link", "thumb"));
        });
        routes.put("home/newsList", p -> {
            uid(p);
            return ok(articles(rows("articles").filter(inCity(p)).filter(r -> param(p, "cid").isEmpty() || param(p, "cid").equals(r.get("cid")))));
        });
        routes.put("home/appSearch", p -> {
            uid(p);
            String k = need(p, "keyword", "请输入搜索内容");
            return ok(articles(rows("articles").filter(r -> r.getString("title").contains(k) || r.getString("content").contains(k))));
        });
        routes.put("home/newsArticle", p -> {
            int uid = uid(p);
            JSONObject a = find("articles", "articleId", param(p, "articleId"));
            if (a == null) throw fail("文章不存在");
            a.put("reading", a.getIntValue("reading") + 1);
            return ok(pick(a, "articleId", "cid", "title", "publish_time", "shareContent", "content", "reading", "likeNum")
                    .fluentPut("isLike", has("articleLikes", uid, a.get("articleId")) ? 1 : 0)
                    .fluentPut("isCollect", has("articleCollects", uid, a.get("articleId")) ? 1 : 0));
        });
        routes.put("home/likeArticle", p -> mark("articleLikes", article(p), user(p), true, "likeNum", "点赞"));
        routes.put("home/cancelLikeArticle", p -> mark("articleLikes", article(p), user(p), false, "likeNum", "点赞"));
        routes.put("home/collectArticle", p -> mark("articleCollects", article(p), user(p), true, null, "收藏"));
        routes.put("home/cancelCollectArticle", p -> mark("articleCollects", article(p), user(p), false, null, "收藏"));
        routes.put("home/calInsurance", p -> {
            try {
                BigDecimal shortfall = new BigDecimal(param(p, "staffNum")).multiply(new BigDecimal("0.015"))
                        .subtract(new BigDecimal(param(p, "disabledNum"))).max(BigDecimal.ZERO);
                return ok(row("amount", shortfall.multiply(new BigDecimal(param(p, "avgWage"))).setScale(2, RoundingMode.HALF_UP).toPlainString()));
            } catch (NumberFormatException e) {
                throw fail("参数错误");
            }
        });
        // JOB
        routes.put("job/baseList", p -> ok(list(rows("bases"), "baseId", "title", "latitude", "longitude", "building_status", "introduction")));
        routes.put("job/baseInfo", p -> ok(pick(found(find("bases", "baseId", param(p, "baseId")), "基地不存在"),
                "baseId", "title", "introduction", "content")));
        routes.put("job/staffList", p -> {
            if ("0".equals(user(p).getString("isApproval"))) throw fail("请先完成认证");
            found(find("bases", "baseId", param(p, "baseId")), "基地不存在");
            JSONArray staff = list(rows("staff").filter(r -> param(p, "baseId").equals(r.getString("baseId"))), "username", "avatar");
            return ok(staff).fluentPut("staffNum", staff.size());
        });
        routes.put("job/recruitmentList", p -> ok(list(rows("recruitments").sorted(desc("recruitmentId")), "recruitmentId",
                "job_name", "wages", "job_city", "job_experience", "education", "recruits_num", "title", "company_type",
                "company_size", "companyLogo")));
        routes.put("job/recruitmentDetail", p -> ok(found(find("recruitments", "recruitmentId", param(p, "recruitmentId")), "职位不存在")));
        routes.put("job/huntingList", p -> {
            int uid = uid(p);
            return ok(list(rows("huntings").filter(r -> uid == 0 || r.getIntValue("userId") == uid).sorted(desc("huntingId")),
                    "huntingId", "userId", "username", "mobile", "city", "job_name", "wages", "skill", "avatar"));
        });
        routes.put("job/huntingDetail", p -> ok(found(find("huntings", "huntingId", param(p, "huntingId")), "求职信息不存在")));
        routes.put("job/jobKindList", p -> ok(table("kinds")));
        // LIFE
        routes.put("life/getUserVideoRecommend", p -> {
            int uid = uid(p);
            return ok(videos(uid, v -> !has("blocks", uid, v.get("VideoId"))));
        });
        routes.put("life/likeVideo", p -> mark("videoLikes", video(p), user(p), true, "likeNum", "点赞"));
        routes.put("life/cancelLikeVideo", p -> mark("videoLikes", video(p), user(p), false, "likeNum", "点赞"));
        routes.put("life/collectVideo", p -> mark("videoCollects", video(p), user(p), true, null, "收藏"));
        routes.put("life/cancelCollectVideo", p -> mark("videoCollects", video(p), user(p), false, null, "收藏"));
        routes.put("life/inBlack", p -> mark("blocks", video(p), user(p), true, null, "拉黑"));
        routes.put("life/videoReport", p -> {
            JSONObject u = user(p), v = video(p);
            if (!param(p, "reasonId").matches("[1-6]")) throw fail("请选择举报原因");
            table("reports").add(row("userId", u.get("id"), "videoId", v.get("VideoId"), "createId", param(p, "createId"),
                    "reasonId", param(p, "reasonId"), "description", param(p, "description")));
            return ok();
        });
        routes.put("life/videoCategory", p -> ok(table("videoCategories")));
        routes.put("life/videoTags", p -> {
            String c = param(p, "categoryId");
            return ok(list(rows("videoTags").filter(r -> c.isEmpty() || c.equals("0") || c.equals(r.getString("categoryId"))), "id", "name"));
        });
        routes.put("life/getShortVideo", p -> {
            JSONObject u = user(p);
            String vid = need(p, "videoId", "视频上传失败");
            if (find("videos", "VideoId", vid) != null) throw fail("视频已发布");
            int cate;
            try {
                cate = Integer.parseInt(param(p, "cateId").isEmpty() ? "0" : param(p, "cateId"));
            } catch (NumberFormatException e) {
                throw fail("参数错误");
            }
            int time = (int) (System.currentTimeMillis() / 1000);
            files.put("video/" + vid + ".mp4", placeholder(vid + ".mp4"));
            files.put("video/" + vid + ".png", placeholder(vid + ".png"));
            table("videos").add(row("VideoId", vid, "UserId", u.get("id"), "Title", need(p, "title", "请输入标题"),
                    "Description", param(p, "description"), "PlayUrl", HOST + "public/video/" + vid + ".mp4",
                    "CoverURL", HOST + "public/video/" + vid + ".png", "Tags", param(p, "tagName"), "likeNum", 0,
                    "isLike", 0, "isCollection", 0, "avatar", avatar(u), "commentNum", 0, "isFollower", 0,
                    "Status", "Normal", "Message", param(p, "type"), "CreateTime", time, "ModifyTime", time,
                    "CateId", cate, "PlayNum", 0, "CateName", need(p, "cateName", "请选择分类")));
            return ok();
        });
        // STS (success is 200 here)
        routes.put("/extend/aliyun-php-sdk/sts.php", p -> {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            // AccessKeyId, AccessKeySecret and SecurityToken are random letters and digits made
            // here, so no Aliyun service accepts them, unlike credentials issued by Aliyun STS.
            // Only the field names, the code 200 and a UTC expiry an hour ahead are filled in.
            return row("code", 200, "AccessKeyId", "STS." + token(16), "AccessKeySecret", token(30),
                    "SecurityToken", token(64), "Expiration", f.format(new Date(System.currentTimeMillis() + 3600_000)));
        });
    }

    // ---------------------------------------------------------------- domain helpers
    private JSONObject user(Map<String, String> p) {
        if (uid(p) == 0) throw fail("请先登录");
        return find("users", "id", param(p, "userId"));
    }

    private int uid(Map<String, String> p) {          // 0 = guest; otherwise an existing user
        String id = param(p, "userId");
        if (id.isEmpty() || id.equals("0")) return 0;
        return found(find("users", "id", id), "用户不存在").getIntValue("id");
    }

    private JSONObject orgUser(Map<String, String> p) {
        JSONObject u = user(p);
        if ("member".equals(u.getString("userAttributes"))) throw fail("仅企业用户可用");
        return u;
    }

    /** The user's avatar, or the default picture for a user without one. */
    private static String avatar(JSONObject u) {
        return u.getString("avatar").isEmpty() ? HOST + "public/avatar/default.png" : u.getString("avatar");
    }

    private Stream<JSONObject> members(JSONObject org) {
        return rows("users").filter(r -> "member".equals(r.getString("userAttributes")) && org.get("id").equals(r.get("orgId")));
    }

    private JSONObject article(Map<String, String> p) {  // banner ids are liked/collected as articleId too
        JSONObject a = find("articles", "articleId", param(p, "articleId"));
        if (a == null) a = find("banners", "id", param(p, "articleId"));
        return found(a, "文章不存在");
    }

    private JSONObject video(Map<String, String> p) {
        return found(find("videos", "VideoId", param(p, "videoId")), "视频不存在");
    }

    private JSONObject mark(String table, JSONObject target, JSONObject u, boolean on, String count, String what) {
        Object key = target.containsKey("VideoId") ? target.get("VideoId") : target.containsKey("articleId") ? target.get("articleId") : target.get("id");
        if (has(table, u.get("id"), key) == on) throw fail(on ? "已经" + what + "过了" : "还没有" + what);
        if (on) table(table).add(row("userId", u.get("id"), "id", key));
        else table(table).removeIf(r -> eq((JSONObject) r, u.get("id"), key));
        if (count != null) target.put(count, target.getIntValue(count) + (on ? 1 : -1));
        return ok();
    }

    private boolean has(String table, Object userId, Object id) {
        return rows(table).anyMatch(r -> eq(r, userId, id));
    }

    private static boolean eq(JSONObject r, Object userId, Object id) {
        return String.valueOf(userId).equals(r.getString("userId")) && String.valueOf(id).equals(r.getString("id"));
    }

    private JSONArray videos(int uid, Predicate<JSONObject> keep) {
        return new JSONArray(rows("videos").filter(keep).sorted(desc("CreateTime")).map(v -> ((JSONObject) v.clone())
                .fluentPut("isLike", has("videoLikes", uid, v.get("VideoId")) ? 1 : 0)
                .fluentPut("isCollection", has("videoCollects", uid, v.get("VideoId")) ? 1 : 0)).collect(Collectors.toList()));
    }

    private JSONArray articles(Stream<JSONObject> rows) {
        return list(rows, "articleId", "title", "thumb", "publish_time", "reading", "likeNum", "cid");
    }

    private Predicate<JSONObject> inCity(Map<String, String> p) {   // "南京市" from the locator matches "南京"
        String c = param(p, "city");
        return r -> c.isEmpty() || c.contains(r.getString("city")) || r.getString("city").contains(c);
    }

    private void checkCode(String mobile, String type, String code) {
        if (code.isEmpty()) throw fail("请输入验证码");
        if (!code.equals(codes.get(mobile + "|" + type))) throw fail("验证码错误");
        codes.remove(mobile + "|" + type);
    }

    // ---------------------------------------------------------------- table helpers
    private JSONArray table(String name) {
        if (!db.containsKey(name)) db.put(name, new JSONArray());
        return db.getJSONArray(name);
    }

    private Stream<JSONObject> rows(String name) { return table(name).stream().map(o -> (JSONObject) o); }

    private JSONObject find(String table, String key, Object val) {
        return rows(table).filter(r -> String.valueOf(val).equals(r.getString(key))).findFirst().orElse(null);
    }

    private int nextId(String table, String key) { return rows(table).mapToInt(r -> r.getIntValue(key)).max().orElse(0) + 1; }

    private static Comparator<JSONObject> desc(String key) {
        return Comparator.comparing((JSONObject r) -> (Comparable) r.get(key)).reversed();
    }

    private static JSONArray list(Stream<JSONObject> rows, String... keys) {
        return new JSONArray(rows.map(r -> pick(r, keys)).collect(Collectors.toList()));
    }

    private static JSONObject pick(JSONObject r, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) if (r.containsKey(k)) o.put(k, r.get(k));
        return o;
    }

    private static JSONObject row(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JSONObject ok() { return row("code", 0, "message", "成功"); }

    private static JSONObject ok(Object data) { return ok().fluentPut("data", data); }

    private static Fail fail(String message) { return new Fail(message); }

    private static <T> T found(T o, String message) {
        if (o == null) throw fail(message);
        return o;
    }

    private static String param(Map<String, String> p, String k) { return p.getOrDefault(k, "").trim(); }

    private static String need(Map<String, String> p, String k, String message) {
        if (param(p, k).isEmpty()) throw fail(message);
        return param(p, k);
    }

    private static String now(String format) { return new SimpleDateFormat(format).format(new Date()); }

    private String token(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(rnd.nextInt(62)));
        return b.toString();
    }

    // ---------------------------------------------------------------- HTTP
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/public/")) {
            byte[] b = files.get(path.substring(8));
            send(exchange, b == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, contentType(path), b == null ? "not found".getBytes(UTF_8) : b);
            return;
        }
        JSONObject out;
        try {
            Map<String, String> p = new HashMap<>();
            form(exchange.getRequestURI().getRawQuery(), p);
            String ct = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, UTF_8).trim();
            if (ct.startsWith("multipart/")) multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p);
            else if (text.startsWith("{")) JSON.parseObject(text).forEach((k, v) -> p.put(k, String.valueOf(v)));
            else form(text, p);
            Route r = routes.get(path.startsWith("/api/") ? path.substring(5) : path);
            out = r == null ? row("code", 1, "message", "接口不存在") : r.run(p);
        } catch (Fail f) {
            out = row("code", 1, "message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = row("code", 1, "message", "服务器内部错误");
        }
        if (path.endsWith("/staffList") && !out.containsKey("staffNum")) out.put("staffNum", 0);
        System.out.println("[server] " + exchange.getRequestMethod() + " " + path + " -> code " + out.get("code"));
        send(exchange, HttpURLConnection.HTTP_OK, "application/json;charset=utf-8", JSON.toJSONString(out).getBytes(UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] b) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, b.length);
        exchange.getResponseBody().write(b);
        exchange.close();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private void multipart(byte[] body, String boundary, Map<String, String> p) {
        for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher nameMatcher = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part), fileNameMatcher = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            if (headerEnd < 0 || !nameMatcher.find()) continue;
            String content = part.substring(headerEnd + 4);
            byte[] bytes = (content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content).getBytes(ISO_8859_1);
            if (fileNameMatcher.find() && fileNameMatcher.start() < headerEnd) {
                String name = "u" + (++uploads) + "_" + new String(fileNameMatcher.group(1).getBytes(ISO_8859_1), UTF_8).replaceAll("[^\\w.-]", "_");
                files.put("uploads/" + name, bytes);
                table("uploads").add(row("name", name, "field", nameMatcher.group(1), "size", bytes.length));
                p.put(nameMatcher.group(1), HOST + "public/uploads/" + name);
            } else p.put(nameMatcher.group(1), new String(bytes, UTF_8));
        }
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "mp4": return "video/mp4";
            case "apk": return "application/vnd.android.package-archive";
            case "html": return "text/html;charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    /** Placeholder bytes for a seeded file: a solid-colour PNG for images, a page for html, filler otherwise. */
    private static byte[] placeholder(String name) {
        if (name.endsWith(".html")) return ("<html><body><h2>" + name + "</h2></body></html>").getBytes(UTF_8);
        if (!name.endsWith(".png") && !name.endsWith(".jpg")) return ("placeholder " + name).getBytes(UTF_8);
        int[] palette = {0x7FB3D5, 0xF5B041, 0x82E0AA, 0xF1948A, 0xBB8FCE, 0x76D7C4, 0xF7DC6F, 0xAAB7B8};
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(palette[Math.floorMod(name.hashCode(), palette.length)]));
        g.fillRect(0, 0, 96, 64);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
