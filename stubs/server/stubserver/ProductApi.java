package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The product page (a product of the home catalogue, section products, with its specs in productSpecs
 * and its page details in productInfo), agency applications and exams, and the course files and
 * questions. A user's agencies are his list "myProducts" (BestGoodBean's keys); applications waiting
 * for a free place are his list "agentQueue".
 */
class ProductApi {

    static void register(StubServer s) {
        s.on("/api/product/ProductDetails", r -> details(s, r));
        s.on("/api/product/myProductDetails", r -> details(s, r));
        s.on("/api/exam/getExamInfo", r -> ok(Collections.singletonMap("examInfo",
                rows(s.list("examQuestions"), "productIds", r.p("productIds")))));
        s.on("/api/exam/saveExamResult", r -> {
            Map<String, Object> u = s.user(r);
            List<Map<String, Object>> specs = specs(s, r.p("productIds"));
            Map<String, Object> spec = rows(specs, "ids", r.p("productDIds")).stream().findFirst().orElse(null);
            if (spec == null) {
                return fail("该商品不存在");
            }
            if (!"0".equals(mine(s, u, r.p("productDIds")))) {
                return fail("您已申请过该商品");
            }
            Object limit = spec.get("agentLimit");
            long agents = s.users.values().stream().filter(a -> !rows(s.list(a, "myProducts"), "ids", r.p("productDIds")).isEmpty()).count();
            boolean full = limit != null && agents >= ((Number) limit).longValue();
            Map<String, Object> entry = new LinkedHashMap<>();
            for (String k : new String[]{"pids", "ids", "functions", "icon1", "sp_ids", "sp_name", "price", "teamPrice", "platformPrice", "marketPrice"}) {
                entry.put(k, spec.getOrDefault(k, specs.get(0).get(k)));
            }
            entry.put("name", spec.containsKey("detailName") ? spec.get("detailName") : spec.get("name"));
            entry.put("salePrice", spec.get("marketPrice"));
            entry.put("isShareStock", "0");
            s.list(u, full ? "agentQueue" : "myProducts").add(entry);
            Map<String, Object> reply = ok(null);
            reply.put("result", full ? "1" : "0");
            return reply;
        });

        s.on("/api/product/getProductFilesList", r -> {
            Map<String, Object> u = s.sessions.get(r.p("sessionKey"));
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Map<String, Object> c : rows(s.list("courseComments"), "productIds", r.p("productIds"))) {
                Map<String, Object> view = new LinkedHashMap<>(c);
                view.remove("praise");
                view.put("isPraise", u != null && ((List<?>) c.get("praise")).contains(u.get("ids")) ? "1" : "0");
                comments.add(view);
            }
            Map<String, Object> reply = ok(null);
            reply.put("items", rows(s.list("courseFiles"), "productIds", r.p("productIds")));
            reply.put("comments", comments);
            return reply;
        });
        s.on("/api/product/saveLeaveMsg", r -> {
            Map<String, Object> u = s.sessions.get(r.p("sessionKey"));
            if (u == null) {
                Map<String, Object> gone = fail("登录已失效，请重新登录");
                gone.put("code", "-1");
                return gone;
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("productIds", r.p("productIds"));
            c.put("msgId", s.newId());
            c.put("nickName", u.get("name"));
            c.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            c.put("msg", r.p("content"));
            c.put("list", new ArrayList<>());
            c.put("praise", new ArrayList<>());
            s.list("courseComments").add(c);
            Map<String, Object> reply = ok(null);
            reply.put("msg", "提问成功");
            reply.put("msgId", c.get("msgId"));
            return reply;
        });
        s.on("/api/product/saveAnswerMsg", r -> {
            Map<String, Object> u = s.user(r);
            Map<String, Object> c = comment(s, r);
            if (c == null) {
                return fail("该问题不存在");
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            // a user's reply; "1" is the official one
            answer.put("answerType", "2");
            answer.put("answerUser", u.get("name"));
            answer.put("answerMsg", r.p("content"));
            ((List<Object>) c.get("list")).add(answer);
            return ok(null);
        });
        s.on("/api/product/saveSetPraise", r -> {
            Map<String, Object> u = s.user(r);
            Map<String, Object> c = comment(s, r);
            if (c == null) {
                return fail("该问题不存在");
            }
            List<Object> praise = (List<Object>) c.get("praise");
            praise.remove(u.get("ids"));
            if ("1".equals(r.p("type"))) {
                praise.add(u.get("ids"));
            }
            return ok(null);
        });
        for (Map<String, Object> f : s.list("courseFiles")) {
            byte[] content = String.join("\n", Collections.nCopies(2000, f.get("name") + " " + f.get("url")))
                    .getBytes(StandardCharsets.UTF_8);
            String type = "1".equals(f.get("type")) ? "video/mp4" : "application/pdf";
            s.on((String) f.get("url"), r -> StubServer.file(r, content, type));
        }
    }

    /** ProductDetails and myProductDetails: the product, the asked spec (Price) and its other specs. */
    private static Object details(StubServer s, StubServer.Req r) {
        Map<String, Object> u = s.sessions.get(r.p("sessionKey"));
        List<Map<String, Object>> specs = specs(s, r.p("productIds"));
        List<Object> item = new ArrayList<>();
        List<Object> price = new ArrayList<>();
        List<Object> similar = new ArrayList<>();
        Map<String, Object> info = rows(s.list("productInfo"), "pids", r.p("productIds")).stream().findFirst().orElse(new LinkedHashMap<>());
        if (!specs.isEmpty()) {
            Map<String, Object> p = specs.get(0);
            Map<String, Object> i = new LinkedHashMap<>();
            for (String k : new String[]{"functions", "name", "sp_ids", "sp_name", "icon1"}) {
                i.put(k, p.get(k));
            }
            i.put("ids", p.get("pids"));
            i.put("icons", info.getOrDefault("icons", p.get("icon1")));
            i.put("isExam", info.getOrDefault("isExam", "0"));
            i.put("marketArea", info.getOrDefault("marketArea", ""));
            i.put("servicePhone", info.getOrDefault("servicePhone", ""));
            i.put("functionsNew", info.getOrDefault("functionsNew", "<p>" + p.get("functions") + "</p>"));
            List<String> labelIds = List.of(String.valueOf(p.get("labelIds")).split(","));
            i.put("labelsName", s.list("labels").stream().filter(l -> labelIds.contains(l.get("labelId")))
                    .map(l -> (String) l.get("labelName")).collect(Collectors.joining(",")));
            item.add(i);
        }
        for (Map<String, Object> spec : specs) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("detailId", spec.get("ids"));
            v.put("detailName", spec.getOrDefault("detailName", spec.get("name")));
            v.put("desc", spec.getOrDefault("desc", spec.get("functions")));
            // the team price is the one the user set on his shelf (master pricing), else the catalogue's
            List<Map<String, Object>> shelf = u == null ? new ArrayList<>() : rows(s.list(u, "myProducts"), "ids", (String) spec.get("ids"));
            for (String k : new String[]{"price", "teamPrice", "platformPrice", "marketPrice"}) {
                v.put(k, (k.equals("teamPrice") && !shelf.isEmpty() ? shelf.get(0) : spec).get(k));
            }
            v.put("smallicon", spec.get("icon1"));
            v.put("resourcesVerify", spec.getOrDefault("resourcesVerify", "0"));
            v.put("ratioCommi", spec.getOrDefault("ratioCommi", ""));
            v.put("isMyProduct", u == null ? "0" : mine(s, u, (String) spec.get("ids")));
            (spec.get("ids").equals(r.p("productDIds")) ? price : similar).add(v);
        }
        Map<String, Object> reply = ok(item);
        reply.put("Price", price);
        reply.put("similarProduct", similar);
        reply.put("testProduct", info.getOrDefault("testProduct", new ArrayList<>()));
        return reply;
    }

    /** A product's specs: its catalogue row first, then its further specs. */
    private static List<Map<String, Object>> specs(StubServer s, String pids) {
        List<Map<String, Object>> specs = rows(s.list("products"), "pids", pids);
        specs.addAll(rows(s.list("productSpecs"), "pids", pids));
        return specs;
    }

    /** "1" when the spec is among the user's agencies, "2" while his application waits, else "0". */
    private static String mine(StubServer s, Map<String, Object> u, String ids) {
        return !rows(s.list(u, "myProducts"), "ids", ids).isEmpty() ? "1"
                : !rows(s.list(u, "agentQueue"), "ids", ids).isEmpty() ? "2" : "0";
    }

    private static Map<String, Object> comment(StubServer s, StubServer.Req r) {
        return rows(s.list("courseComments"), "msgId", r.p("msgId")).stream().findFirst().orElse(null);
    }

    private static List<Map<String, Object>> rows(List<Map<String, Object>> list, String key, String value) {
        return list.stream().filter(m -> m.get(key) != null && m.get(key).equals(value)).collect(Collectors.toList());
    }
}
