/*
 * Server stand-in (stubs/server): the account calls (user/*, signrecord/*, membership_point/*).
 * SMS codes are "sent" by logging them in server.smsLog; only the newest code of a phone and
 * purpose, younger than CODE_LIFE_MS and not yet used, is accepted.
 */
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountApi {

    /** an SMS code is good for five minutes */
    public static final long CODE_LIFE_MS = 5 * 60 * 1000L;
    /** points a daily sign-in earns */
    public static final int SIGN_POINT = 5;
    private static final String[] DAY_NAMES = {"一", "二", "三", "四", "五", "六", "日"};

    private final PortalServer server;
    private final Random random = new Random();
    /** "purpose:phone" → the newest code sent {"code","time"} */
    private final Map<String, JSONObject> codes = Collections.synchronizedMap(new HashMap<String, JSONObject>());
    /** user id → the days signed in (yyyy-MM-dd) */
    public final Map<Long, List<String>> signDays = Collections.synchronizedMap(new HashMap<Long, List<String>>());
    /** user id → point records, newest first {"content","point","createTime"} */
    public final Map<Long, JSONArray> points = Collections.synchronizedMap(new HashMap<Long, JSONArray>());
    public final JSONArray userTypes;
    public final JSONArray inviteCodes;
    /** the user the third-party sign-in page hands over */
    public final long thirdLoginUserId;

    AccountApi(final PortalServer server) throws IOException {
        this.server = server;
        JSONObject seed = PortalServer.seed("accounts.json");
        userTypes = seed.getJSONArray("userTypes");
        inviteCodes = seed.getJSONArray("inviteCodes");
        thirdLoginUserId = seed.getLongValue("thirdLoginUserId");
        LocalDate today = LocalDate.now();
        JSONArray signs = seed.getJSONArray("signRecords");
        for (int i = 0; i < signs.size(); i++) {
            JSONObject s = signs.getJSONObject(i);
            signDaysOf(s.getLongValue("userId")).add(today.minusDays(s.getIntValue("daysAgo")).toString());
        }
        JSONArray seedPoints = seed.getJSONArray("points");
        for (int i = 0; i < seedPoints.size(); i++) {
            JSONObject p = seedPoints.getJSONObject(i);
            addPoint(p.getLongValue("userId"), p.getString("content"), p.getIntValue("point"),
                    today.minusDays(p.getIntValue("daysAgo")).toString());
        }

        // 1003 登录：手机号 + MD5 密码，返回用户信息和 token
        server.routePublic("user/login", new Api() {
            @Override
            public JSONObject call(Req req) {
                JSONObject user = byPhone(req.param("phone"));
                if (user == null || !user.getString("password").equalsIgnoreCase(req.param("pwd"))) {
                    return Resp.error(1, "手机号或密码错误");
                }
                if (!req.param("clientId").isEmpty()) {
                    user.put("clientId", req.param("clientId"));
                }
                return Resp.data(loginData(user));
            }
        });
        // 1000 注册验证码
        server.routePublic("user/reg_code", new Api() {
            @Override
            public JSONObject call(Req req) {
                String phone = req.param("phone");
                if (!isPhone(phone)) {
                    return Resp.error(1, "请输入正确的手机号");
                }
                if (byPhone(phone) != null) {
                    return Resp.error(1, "该手机号已注册");
                }
                sendCode("reg", phone);
                return Resp.ok("验证码已发送");
            }
        });
        // 1001 用户类型
        server.routePublic("user/user_type_array", new Api() {
            @Override
            public JSONObject call(Req req) {
                return Resp.datas(userTypes);
            }
        });
        // 1005 注册：密码为 MD5，验证码和邀请码都要对
        server.routePublic("user/register", new Api() {
            @Override
            public JSONObject call(Req req) {
                String phone = req.param("phone");
                if (req.param("name").isEmpty() || req.param("nickname").isEmpty()) {
                    return Resp.error(1, "请填写姓名和昵称");
                }
                if (!isPhone(phone)) {
                    return Resp.error(1, "请输入正确的手机号");
                }
                if (!req.param("password").matches("[0-9a-fA-F]{32}")) {
                    return Resp.error(1, "密码格式错误");
                }
                if (req.param("inviteCode").isEmpty() || !inviteCodes.contains(req.param("inviteCode"))) {
                    return Resp.error(1, "邀请码无效");
                }
                if (byPhone(phone) != null) {
                    return Resp.error(1, "该手机号已注册");
                }
                if (!checkCode("reg", phone, req.param("code"))) {
                    return Resp.error(1, "验证码错误或已过期");
                }
                JSONObject user = new JSONObject();
                user.put("idStr", server.nextId());
                user.put("phone", phone);
                user.put("password", req.param("password").toLowerCase());
                user.put("name", req.param("name"));
                user.put("nickname", req.param("nickname"));
                user.put("headImgUrl", "");
                user.put("subCompany", "");
                user.put("branches", "");
                user.put("faCode", "");
                user.put("studyCourseCount", 0);
                user.put("membershipPoint", 0);
                user.put("inviteCode", req.param("inviteCode"));
                user.put("deviceCode", req.param("deviceCode"));
                server.users.add(user);
                return Resp.ok("注册成功");
            }
        });
        // 1004 退出登录
        server.route("user/logout", new Api() {
            @Override
            public JSONObject call(Req req) {
                server.tokens.remove(req.param("token"));
                return Resp.ok();
            }
        });
        // 1008 找回密码验证码
        server.routePublic("user/forgot_code", new Api() {
            @Override
            public JSONObject call(Req req) {
                String phone = req.param("phone");
                if (byPhone(phone) == null) {
                    return Resp.error(1, "该手机号未注册");
                }
                sendCode("forgot", phone);
                return Resp.ok("验证码已发送");
            }
        });
        // 1009 重置密码
        server.routePublic("user/forgotPwd", new Api() {
            @Override
            public JSONObject call(Req req) {
                JSONObject user = byPhone(req.param("phone"));
                if (user == null) {
                    return Resp.error(1, "该手机号未注册");
                }
                if (!req.param("pwd").matches("[0-9a-fA-F]{32}")) {
                    return Resp.error(1, "密码格式错误");
                }
                if (!checkCode("forgot", req.param("phone"), req.param("code"))) {
                    return Resp.error(1, "验证码错误或已过期");
                }
                user.put("password", req.param("pwd").toLowerCase());
                return Resp.ok("密码已重置");
            }
        });
        // 1021 签到：同一天只能签一次
        server.route("signrecord/sign", new Api() {
            @Override
            public JSONObject call(Req req) {
                long id = req.userId();
                String today = LocalDate.now().toString();
                List<String> days = signDaysOf(id);
                synchronized (days) {
                    if (days.contains(today)) {
                        return Resp.error(1, "今天已签到");
                    }
                    days.add(today);
                }
                addPoint(id, "每日签到", SIGN_POINT, today);
                req.user.put("membershipPoint", req.user.getIntValue("membershipPoint") + SIGN_POINT);
                return Resp.ok("签到成功");
            }
        });
        // 1022 本周签到：datas 为周一到周日，data 为汇总
        server.route("signrecord/sign_of_week", new Api() {
            @Override
            public JSONObject call(Req req) {
                long id = req.userId();
                List<String> days = new ArrayList<>(signDaysOf(id));
                LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
                JSONArray week = new JSONArray();
                for (int i = 0; i < 7; i++) {
                    JSONObject d = new JSONObject();
                    d.put("dayName", DAY_NAMES[i]);
                    d.put("isSign", days.contains(monday.plusDays(i).toString()));
                    week.add(d);
                }
                String today = LocalDate.now().toString();
                int todayPoint = 0;
                for (Object o : pointsOf(id)) {
                    JSONObject p = (JSONObject) o;
                    if (today.equals(p.getString("createTime"))) {
                        todayPoint += p.getIntValue("point");
                    }
                }
                JSONObject sum = new JSONObject();
                sum.put("signInDays", days.size());
                sum.put("todayPoint", todayPoint);
                sum.put("totalPoint", req.user.getIntValue("membershipPoint"));
                JSONObject env = Resp.data(sum);
                env.getJSONObject("body").put("datas", week);
                return env;
            }
        });
        // 1051 积分记录（分页）
        server.route("membership_point/list", new Api() {
            @Override
            public JSONObject call(Req req) {
                return Resp.page(new ArrayList<Object>(pointsOf(req.userId())), req);
            }
        });
        // 1036 修改资料：nickname，可带头像文件 headImage
        server.route("user/modify", new Api() {
            @Override
            public JSONObject call(Req req) {
                if (!req.param("nickname").isEmpty()) {
                    req.user.put("nickname", req.param("nickname"));
                }
                for (Req.Upload u : req.uploads("headImage")) {
                    req.user.put("headImgUrl", server.storeFile(".jpg", u.bytes));
                }
                return Resp.ok("修改成功");
            }
        });
        // 1037 用户信息：自己的，或 userId 的；-3 为受限的资料
        server.route("user/userinfo", new Api() {
            @Override
            public JSONObject call(Req req) {
                long id = req.longParam("userId", 0);
                if (id == 0 || id == req.userId()) {
                    JSONObject env = Resp.data(server.publicUser(req.user));
                    if (req.user.getBooleanValue("profileLocked")) {
                        env.getJSONObject("result").put("code", -3);
                        env.getJSONObject("result").put("msg", "资料已锁定，不能修改");
                    }
                    return env;
                }
                JSONObject other = server.publicUser(server.user(id));
                if (other == null) {
                    return Resp.error(1, "用户不存在");
                }
                other.remove("phone");
                if (other.getBooleanValue("hideProfile")) {
                    JSONObject limited = new JSONObject();
                    limited.put("idStr", other.get("idStr"));
                    limited.put("nickname", other.get("nickname"));
                    limited.put("headImgUrl", other.get("headImgUrl"));
                    JSONObject env = Resp.data(limited);
                    env.getJSONObject("result").put("code", -3);
                    env.getJSONObject("result").put("msg", "没有权限查看");
                    return env;
                }
                return Resp.data(other);
            }
        });
        // 1043 更换手机号验证码（发到新号码）
        server.route("user/modify_phone_code", new Api() {
            @Override
            public JSONObject call(Req req) {
                String phone = req.param("phone");
                if (!isPhone(phone)) {
                    return Resp.error(1, "请输入正确的手机号");
                }
                if (byPhone(phone) != null) {
                    return Resp.error(1, "该手机号已被使用");
                }
                sendCode("phone", phone);
                return Resp.ok("验证码已发送");
            }
        });
        // 1044 验证新手机号并换绑
        server.route("user/verify_phone", new Api() {
            @Override
            public JSONObject call(Req req) {
                String phone = req.param("phone");
                if (byPhone(phone) != null) {
                    return Resp.error(1, "该手机号已被使用");
                }
                if (!checkCode("phone", phone, req.param("code"))) {
                    return Resp.error(1, "验证码错误或已过期");
                }
                req.user.put("phone", phone);
                return Resp.ok("绑定成功");
            }
        });
        // 1038 第三方登录页：页面脚本把登录应答交给 otherLogin.loginResult
        server.routePublic("user/third_login/", new Api() {
            @Override
            public JSONObject call(Req req) {
                String[] parts = req.path.substring("user/third_login/".length()).split("/");
                JSONObject user = server.user(thirdLoginUserId);
                if (parts.length > 0 && !parts[0].isEmpty() && !"0".equals(parts[0])) {
                    user.put("clientId", parts[0]);
                }
                String envelope = Resp.data(loginData(user)).toJSONString();
                JSONObject page = new JSONObject();
                page.put("html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>第三方登录</title></head>"
                        + "<body><p>正在登录…</p><script>window.otherLogin.loginResult("
                        + JSON.toJSONString(envelope).replace("</", "<\\/") + ");</script></body></html>");
                return page;
            }
        });
    }

    public JSONObject byPhone(String phone) {
        for (int i = 0; i < server.users.size(); i++) {
            JSONObject u = server.users.getJSONObject(i);
            if (phone.equals(u.getString("phone"))) {
                return u;
            }
        }
        return null;
    }

    /** The newest code "sent" to the phone for the purpose (reg, forgot, phone), or null. */
    public String lastCode(String purpose, String phone) {
        JSONObject c = codes.get(purpose + ":" + phone);
        return c == null ? null : c.getString("code");
    }

    /** Ages every code sent, as if minutes had passed. */
    public void ageCodes(long ms) {
        synchronized (codes) {
            for (JSONObject c : codes.values()) {
                c.put("time", c.getLongValue("time") - ms);
            }
        }
    }

    private JSONObject loginData(JSONObject user) {
        JSONObject data = server.publicUser(user);
        data.put("token", server.login(user));
        return data;
    }

    private void sendCode(String purpose, String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        JSONObject c = new JSONObject();
        c.put("code", code);
        c.put("time", System.currentTimeMillis());
        codes.put(purpose + ":" + phone, c);
        JSONObject log = new JSONObject();
        log.put("phone", phone);
        log.put("code", code);
        log.put("type", purpose);
        server.smsLog.add(log);
    }

    /** Only the newest code, unexpired; a good code is used up. */
    private boolean checkCode(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        JSONObject c = codes.get(key);
        if (c == null || code.isEmpty() || !code.equals(c.getString("code"))
                || System.currentTimeMillis() - c.getLongValue("time") > CODE_LIFE_MS) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private List<String> signDaysOf(long userId) {
        synchronized (signDays) {
            List<String> days = signDays.get(userId);
            if (days == null) {
                days = Collections.synchronizedList(new ArrayList<String>());
                signDays.put(userId, days);
            }
            return days;
        }
    }

    public JSONArray pointsOf(long userId) {
        synchronized (points) {
            JSONArray list = points.get(userId);
            if (list == null) {
                list = new JSONArray();
                points.put(userId, list);
            }
            return list;
        }
    }

    private void addPoint(long userId, String content, int point, String date) {
        JSONObject p = new JSONObject();
        p.put("idStr", server.nextId());
        p.put("content", content);
        p.put("point", point);
        p.put("createTime", date);
        JSONArray list = pointsOf(userId);
        synchronized (list) {
            list.add(0, p);
        }
    }
}
