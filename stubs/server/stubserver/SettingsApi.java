/*
 * Registers the settings and account handlers on the StubServer, answering from its seeded lists
 * and session map; the package, QR image and help page bytes are built once, when the handlers are
 * registered.
 */
package stubserver;

import static stubserver.StubServer.ok;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Settings and account-tab paths: version check and the new version's package, about us, log out,
 * the message center, invitations with the team and its QR code, and the help pages.
 */
class SettingsApi {

    static void register(StubServer s) {
        for (Map<String, Object> v : s.list("versions")) {
            // The served package is the version code's text line repeated 2000 times, not an
            // installable Android package.
            byte[] apk = ("dorroro " + v.get("versionCode") + "\n").repeat(2000).getBytes(StandardCharsets.UTF_8);
            s.on((String) v.get("url"), r -> StubServer.file(r, apk, "application/vnd.android.package-archive"));
        }
        s.on("/api/version/getVersionInfo", r -> {
            List<Map<String, Object>> versions = s.list("versions");
            return ok(versions.get(versions.size() - 1));
        });
        s.on("/api/version/getAboutus", r -> {
            for (Map<String, Object> a : s.list("aboutUs")) {
                if (a.get("type").equals(r.p("type"))) {
                    return ok(a);
                }
            }
            return StubServer.fail("暂无信息");
        });
        s.on("/api/user/logout", r -> {
            s.user(r);
            s.sessions.remove(r.p("sessionKey"));
            Map<String, Object> reply = ok(null);
            reply.put("msg", "退出登录成功");
            return reply;
        });
        s.on("/api/msg/getMsgList", r -> {
            Map<String, Object> u = s.user(r);
            List<Map<String, Object>> item = new ArrayList<>(s.list(u, "messages"));
            for (Map<String, Object> m : s.list("messages")) {
                if (m.get("userIds").equals(u.get("ids"))) {
                    item.add(m);
                }
            }
            item.sort((a, b) -> ((String) b.get("sendDate")).compareTo((String) a.get("sendDate")));
            return ok(item);
        });
        s.on("/api/invite/getMyInviteStat", r -> {
            Object ids = s.user(r).get("ids");
            List<Map<String, Object>> direct = invitees(s, Collections.singleton(ids));
            Set<Object> directIds = new HashSet<>();
            int coupons = 0;
            for (Map<String, Object> m : direct) {
                directIds.add(m.get("inviteeIds"));
                coupons += Integer.parseInt((String) m.get("coupon"));
            }
            List<Map<String, Object>> indirect = invitees(s, directIds);
            for (Map<String, Object> m : indirect) {
                coupons += Integer.parseInt((String) m.get("coupon"));
            }
            Map<Object, Integer> perInviter = new LinkedHashMap<>();
            for (Map<String, Object> m : s.list("invites")) {
                perInviter.merge(m.get("inviterIds"), 1, Integer::sum);
            }
            int rank = 1;
            for (int n : perInviter.values()) {
                rank += n > direct.size() ? 1 : 0;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("inviteNum", String.valueOf(direct.size()));
            item.put("indirectNum", String.valueOf(indirect.size()));
            item.put("rank", String.valueOf(rank));
            item.put("totalCoupons", String.valueOf(coupons));
            item.put("inviteCode", ids);
            return ok(item);
        });
        s.on("/api/invite/getInviteeList", r -> ok(invitees(s, Collections.singleton(s.user(r).get("ids")))));
        s.on("/api/invite/getTeamLeaderTwoCode", r -> {
            if (s.user(r).get("qrCodeRefused") != null) { // a test's own user: the code refused with this msg
                return StubServer.fail((String) s.user(r).get("qrCodeRefused"));
            }
            Map<String, Object> reply = ok(null);
            reply.put("imgpath", "/files/qrcode/team.png?salerIds=" + s.user(r).get("ids"));
            return reply;
        });
        s.on("/files/qrcode/team.png", r -> StubServer.file(r,
                code("http://www.shopsite.example/wap/?salerIds=" + r.p("salerIds") + "&type=0"), "image/png"));
        for (Map<String, Object> page : s.list("pages")) {
            byte[] html = ("<html><head><meta charset=\"utf-8\"><title>" + page.get("title") + "</title></head><body><h3>"
                    + page.get("title") + "</h3><p>" + page.get("body") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            s.on((String) page.get("path"), r -> StubServer.file(r, html, "text/html;charset=UTF-8"));
        }
    }

    /** The invitations made by any of the inviters, as the team list shows them. */
    private static List<Map<String, Object>> invitees(StubServer s, Set<Object> inviters) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> m : s.list("invites")) {
            if (inviters.contains(m.get("inviterIds"))) {
                found.add(m);
            }
        }
        return found;
    }

    /** A square pattern of 25 x 25 black and white modules drawn from the link, as PNG. */
    private static byte[] code(String link) throws IOException {
        // Unlike a real QR code, the modules are random bits seeded by the link's hash, so no
        // scanner can read the link back; the same link always gives the same picture.
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Random bits = new Random(link.hashCode());
        for (int mx = 0; mx < 25; mx++) {
            for (int my = 0; my < 25; my++) {
                int rgb = bits.nextBoolean() ? 0x000000 : 0xFFFFFF;
                for (int x = 0; x < 8; x++) {
                    for (int y = 0; y < 8; y++) {
                        img.setRGB(mx * 8 + x, my * 8 + y, rgb);
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
