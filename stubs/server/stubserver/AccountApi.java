package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;


/**
 * Account paths of the stand-in server: log in, user info, validate codes, register, passwords,
 * pay password, bank card, profile edits and the area picker.
 */
class AccountApi {

    /** The fields of a user as UserBean reads them. */
    static final String[] FIELDS = {"ids", "userIds", "name", "loginName", "mobile", "email", "remark", "isAuth",
            "isMaster", "bankType", "bankAccount", "bankAccountName", "realName", "orgName", "contractTel", "imgUrl",
            "address", "sex", "domainZhCn", "domainCode", "type", "orgType", "willField", "status"};

    /** The picture every user has (the app loads imgUrl, which must not be empty). */
    static final String AVATAR = "http://www.images.example/files/avatar.png";

    private static final Random RANDOM = new Random();

    static void register(StubServer s) throws IOException {
        byte[] avatar = StubServer.png(0x4A90D9);
        s.on("/files/avatar.png", r -> StubServer.file(r, avatar, "image/png"));
        s.on("/api/user/login", r -> {
            Map<String, Object> u = find(s, r.p("userName"));
            if (u == null || !Objects.equals(s.passwords.get(u.get("loginName")), r.p("passWord"))) {
                return fail("用户名或密码错误");
            }
            String key = UUID.randomUUID().toString().replace("-", "");
            s.sessions.put(key, u);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("sessionKey", key);
            item.put("loginUser", view(u, key));
            return ok(item);
        });
        s.on("/api/user/getUserInfo", r -> ok(Collections.singletonMap("userInfos", view(s.user(r), r.p("sessionKey")))));
        s.on("/api/user/sendValidateCode", r -> {
            if (r.p("mobile") == null || r.p("mobile").isEmpty()) {
                return fail("手机号不能为空");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.codes.put(r.p("mobile"), code);
            return ok(Collections.singletonMap("validateCode", code));
        });
        s.on("/api/user/register", r -> {
            String mobile = r.p("mobile");
            if (mobile == null || r.p("validateCode") == null || !r.p("validateCode").equals(s.codes.get(mobile))) {
                return fail("验证码不正确");
            }
            if (find(s, r.p("loginName")) != null || find(s, mobile) != null) {
                return fail("该手机号已注册");
            }
            Map<String, Object> u = new LinkedHashMap<>();
            for (String f : FIELDS) {
                u.put(f, "");
            }
            u.put("ids", s.newId());
            u.put("userIds", u.get("ids"));
            u.put("name", r.p("loginName"));
            u.put("loginName", r.p("loginName"));
            u.put("mobile", mobile);
            u.put("isAuth", "0");
            u.put("isMaster", "0");
            u.put("imgUrl", AVATAR);
            u.put("areaId", r.p("areaId"));
            s.users.put(r.p("loginName"), u);
            s.passwords.put(r.p("loginName"), r.p("passWord"));
            s.codes.remove(mobile);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("loginName", u.get("loginName"));
            item.put("mobile", mobile);
            return ok(item);
        });
        s.on("/api/user/findPassWord", r -> {
            String mobile = r.p("mobile");
            if (mobile == null || r.p("validateCode") == null || !r.p("validateCode").equals(s.codes.get(mobile))) {
                return fail("验证码不正确");
            }
            Map<String, Object> u = find(s, mobile);
            if (u == null) {
                return fail("该手机号尚未注册");
            }
            s.passwords.put((String) u.get("loginName"), r.p("passWord"));
            s.codes.remove(mobile);
            return ok(null);
        });
        s.on("/api/user/modifyPassWord", r -> {
            Map<String, Object> u = s.user(r);
            if (!Objects.equals(s.passwords.get(u.get("loginName")), r.p("oldPassWord"))) {
                return fail("原密码不正确");
            }
            s.passwords.put((String) u.get("loginName"), r.p("newPassWord"));
            return ok(Collections.singletonMap("sessionKey", r.p("sessionKey")));
        });
        s.on("/api/user/savePayPassWord", r -> {
            Map<String, Object> u = s.user(r);
            String old = r.p("oldPassWord");
            if (old != null && !old.isEmpty() && !old.equals(u.get("payPassWord"))) {
                return fail("原支付密码不正确");
            }
            u.put("payPassWord", r.p("newPassWord"));
            return ok(null);
        });
        s.on("/api/user/bindBankAccount", r -> {
            Map<String, Object> u = s.user(r);
            if (empty(r.p("bankId")) || empty(r.p("bankAccount")) || empty(r.p("accountName"))) {
                return fail("银行卡信息不完整");
            }
            u.put("bankType", r.p("bankId"));
            u.put("bankAccount", r.p("bankAccount"));
            u.put("bankAccountName", r.p("accountName"));
            u.put("isAuth", "1");
            return ok(null);
        });
        s.on("/api/user/editUserCardInfo", r -> {
            Map<String, Object> u = s.user(r);
            for (String f : new String[]{"realName", "orgName", "contractTel"}) {
                u.put(f, r.p(f));
            }
            return ok(null);
        });
        s.on("/api/user/editUserInfo", r -> {
            Map<String, Object> u = s.user(r);
            String login = r.p("loginName");
            String mobile = r.p("mobile");
            Map<String, Object> other = find(s, login != null ? login : mobile);
            if (other != null && other != u) {
                return fail(login != null ? "该登录账号已存在" : "该手机号已注册");
            }
            if (mobile != null) {
                if (r.p("validateCode") == null || !r.p("validateCode").equals(s.codes.get(mobile))) {
                    return fail("验证码不正确");
                }
                s.codes.remove(mobile);
                u.put("mobile", mobile);
            }
            if (login != null) {
                String was = (String) u.put("loginName", login);
                s.users.put(login, s.users.remove(was));
                s.passwords.put(login, s.passwords.remove(was));
            }
            for (String f : new String[]{"name", "email", "remark"}) {
                if (r.p(f) != null) {
                    u.put(f, r.p(f));
                }
            }
            return ok(null);
        });
        s.on("/api/area/getArea", r -> {
            // the areas under areaId; type 2: every city, the areas under the provinces (under 1)
            List<Object> parents = new ArrayList<>();
            for (Map<String, Object> a : s.list("areas")) {
                if ("2".equals(r.p("type")) && "1".equals(a.get("parentId"))) {
                    parents.add(a.get("areaId"));
                }
            }
            if (!"2".equals(r.p("type"))) {
                parents.add(r.p("areaId"));
            }
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> a : s.list("areas")) {
                if (parents.contains(a.get("parentId"))) {
                    found.add(a);
                }
            }
            return ok(found);
        });
    }

    private static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    /** The user whose login name or mobile is name. */
    static Map<String, Object> find(StubServer s, String name) {
        if (name == null) {
            return null;
        }
        if (s.users.containsKey(name)) {
            return s.users.get(name);
        }
        for (Map<String, Object> u : s.users.values()) {
            if (name.equals(u.get("mobile"))) {
                return u;
            }
        }
        return null;
    }

    /** The user as the app reads it, with the session it uses. */
    static Map<String, Object> view(Map<String, Object> u, String sessionKey) {
        Map<String, Object> v = new LinkedHashMap<>(u);
        v.put("sessionKey", sessionKey);
        return v;
    }
}
