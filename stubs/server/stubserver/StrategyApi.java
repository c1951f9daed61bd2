/*
 * Registers the strategy, plan, supplier and intention-order handlers on the StubServer, reading
 * and changing its seeded lists in memory; the files and pictures these rows link to are built
 * once, when the handlers are registered.
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.png;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;


/**
 * Strategy, plan, supplier and intention-order paths: strategies and their shares, plans with the
 * user's collection and the plans sent by email, suppliers, intention orders with their offers,
 * and the files and pictures these link to.
 */
class StrategyApi {

    static void register(StubServer s) throws IOException {
        s.on("/api/market/getMarketProgramsList", r -> ok(s.list("strategies")));
        s.on("/api/market/getMarketProgram", r -> {
            Map<String, Object> m = find(s.list("strategies"), "ids", r.p("ids"));
            return m == null ? fail("攻略不存在") : ok(m);
        });
        s.on("/api/market/shareMarketPrograms", r -> {
            Map<String, Object> u = s.user(r);
            if (find(s.list("strategies"), "ids", r.p("ids")) == null) {
                return fail("攻略不存在");
            }
            Map<String, Object> share = new LinkedHashMap<>();
            share.put("ids", s.newId());
            share.put("marketIds", r.p("ids"));
            share.put("sellerIds", u.get("ids"));
            share.put("shareUser", u.get("realName"));
            share.put("mobile", u.get("contractTel"));
            share.put("idea", r.p("idea"));
            share.put("shareDate", now());
            s.list("strategyShares").add(share);
            Map<String, Object> reply = ok(null);
            reply.put("myIds", share.get("ids"));
            return reply;
        });
        s.on("/api/market/getProgramshareList", r -> {
            List<Map<String, Object>> item = new ArrayList<>();
            for (Map<String, Object> m : s.list("strategies")) {
                List<Map<String, Object>> infos = new ArrayList<>();
                for (Map<String, Object> sh : s.list("strategyShares")) {
                    if (m.get("ids").equals(sh.get("marketIds"))) {
                        infos.add(map("sellerName", sh.get("shareUser"), "shareDate", sh.get("shareDate"),
                                "sellerIds", sh.get("sellerIds"), "idea", sh.get("idea"), "ids", sh.get("ids")));
                    }
                }
                if (!infos.isEmpty()) {
                    item.add(map("marketIds", m.get("ids"), "title", m.get("title"), "picPath", m.get("picPath"),
                            "desc", m.get("desc"), "shareInfo", infos));
                }
            }
            return ok(item);
        });
        s.on("/api/market/getProgramShareInfo", r -> {
            Map<String, Object> sh = find(s.list("strategyShares"), "ids", r.p("ids"));
            if (sh == null) {
                return fail("分享不存在");
            }
            Map<String, Object> m = find(s.list("strategies"), "ids", sh.get("marketIds"));
            return ok(map("picPath", m.get("picPath"), "title", m.get("title"), "shareUser", sh.get("shareUser"),
                    "idea", sh.get("idea"), "author", m.get("author"), "createDate", m.get("createDate"),
                    "desc", m.get("desc"), "details", m.get("details"), "mobile", sh.get("mobile"), "marketIds", m.get("ids")));
        });

        s.on("/api/market/getMarketPlanList", r -> {
            Map<String, Object> u = s.user(r);
            String word = r.p("productName");
            List<Map<String, Object>> item = new ArrayList<>();
            for (Map<String, Object> p : s.list("plans")) {
                if (word == null || (p.get("title") + " " + p.get("pName")).contains(word)) {
                    Map<String, Object> m = new LinkedHashMap<>(p);
                    m.put("iscollect", find(s.list(u, "collectPlans"), "ids", p.get("ids")) == null ? "0" : "1");
                    item.add(m);
                }
            }
            return ok(item);
        });
        s.on("/api/product/getProductStat", r -> {
            int hot = 0;
            for (Map<String, Object> p : s.list("products")) {
                hot += ("," + p.get("labelIds") + ",").contains(",1,") ? 1 : 0;
            }
            return ok(map("productNum", String.valueOf(s.list("products").size()), "hotProductNum", String.valueOf(hot),
                    "hotPlanNum", String.valueOf(s.list("plans").size())));
        });
        s.on("/api/market/getMarketPlanInfo", r -> {
            Map<String, Object> u = s.user(r);
            Map<String, Object> p = find(s.list("plans"), "ids", r.p("ids"));
            if (p == null) {
                return fail("计划书不存在");
            }
            Map<String, Object> m = new LinkedHashMap<>(p);
            m.put("iscollect", find(s.list(u, "collectPlans"), "ids", p.get("ids")) == null ? 0 : 1);
            return ok(m);
        });
        s.on("/api/market/updateMyCollectPlan", r -> {
            List<Map<String, Object>> collected = s.list(s.user(r), "collectPlans");
            for (String id : r.p("ids").split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                if (find(s.list("plans"), "ids", id) == null) {
                    return fail("计划书不存在");
                }
                collected.remove(find(collected, "ids", id));
                if ("1".equals(r.p("opType"))) {
                    collected.add(map("ids", id));
                }
            }
            return ok(null);
        });
        s.on("/api/market/getCollectPlanList", r -> {
            List<Map<String, Object>> item = new ArrayList<>();
            for (Map<String, Object> c : s.list(s.user(r), "collectPlans")) {
                item.add(find(s.list("plans"), "ids", c.get("ids")));
            }
            return ok(item);
        });
        s.on("/api/market/saveMyMarketPlanInfo", r -> {
            Map<String, Object> u = s.user(r);
            Map<String, Object> p = find(s.list("plans"), "ids", r.p("ids"));
            if (p == null) {
                return fail("计划书不存在");
            }
            if ("1".equals(r.p("isSendEmail")) && (r.p("sendEmail") == null || r.p("sendEmail").isEmpty())) {
                return fail("邮箱不能为空");
            }
            s.list(u, "myPlans").add(0, map("myIds", s.newId(), "ids", p.get("ids"), "title", p.get("title"),
                    "subTitle", p.get("subTitle"), "picPath", p.get("picPath"), "createDate", now(), "sendEmail", r.p("sendEmail")));
            return ok(null);
        });
        s.on("/api/market/getMyMarketPlanList", r -> ok(s.list(s.user(r), "myPlans")));

        s.on("/api/supplier/getSuppliersList", r -> {
            s.user(r);
            return ok(map("list", s.list("suppliers")));
        });

        s.on("/api/intentionOrder/getOrderList", r -> {
            Map<String, Object> u = s.user(r);
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> o : s.list("intentionOrders")) {
                if (u.get("ids").equals(o.get("userIds"))) {
                    mine.add(0, o);
                }
            }
            int size = Integer.parseInt(r.p("pageSize")), number = Integer.parseInt(r.p("pageNumber"));
            int from = Math.min(mine.size(), (number - 1) * size), to = Math.min(mine.size(), from + size);
            List<Map<String, Object>> item = new ArrayList<>();
            for (Map<String, Object> o : mine.subList(from, to)) {
                Map<String, Object> m = view(o);
                m.remove("offerMap");
                item.add(m);
            }
            Map<String, Object> reply = ok(item);
            reply.put("splitPage", map("currentPageCount", String.valueOf(item.size()), "pageNumber", String.valueOf(number),
                    "pageSize", String.valueOf(size), "totalPage", String.valueOf((mine.size() + size - 1) / size),
                    "totalRow", String.valueOf(mine.size())));
            return reply;
        });
        s.on("/api/intentionOrder/viewOrder", r -> {
            Map<String, Object> o = order(s, r);
            return o == null ? fail("订单不存在") : ok(view(o));
        });
        // acceptOffer: 1 accepts the current offer, 0 refuses it (remark = the reason), 2 cancels the order
        s.on("/api/intentionOrder/saveOfferAgain", r -> {
            Map<String, Object> o = order(s, r);
            if (o == null) {
                return fail("订单不存在");
            }
            String status = (String) o.get("status"), accept = r.p("acceptOffer");
            if ("2".equals(accept)) {
                if (!"01235".contains(status)) {
                    return fail("该订单不能取消");
                }
                o.put("status", "7");
                o.put("cancelRemark", r.p("remark"));
                return ok(null);
            }
            if (!("1".equals(status) || "3".equals(status))) {
                return fail("该订单没有待处理的报价");
            }
            Map<String, Object> offer = offers(o).get(0);
            if (r.p("offerIds") != null && !r.p("offerIds").isEmpty() && !r.p("offerIds").equals(offer.get("offerIds"))) {
                return fail("报价已更新，请刷新后再试");
            }
            offer.put("state", "1".equals(accept) ? "1" : "0");
            if ("1".equals(accept)) {
                o.put("status", "5");
            } else {
                offer.put("reasons", r.p("remark"));
                o.put("status", "2");
            }
            return ok(null);
        });

        for (Map<String, Object> o : s.list("intentionOrders")) {
            for (Map<String, Object> offer : offers(o)) {
                String url = (String) offer.get("url");
                byte[] pdf = document(url);
                s.on(url, r -> StubServer.file(r, pdf, "application/pdf"));
            }
        }
        // Every strategy and plan picture path serves this one single-colour image, whatever the
        // picture is meant to show.
        byte[] picture = png(0x5C9DE0);
        for (String section : new String[]{"strategies", "plans"}) {
            for (Map<String, Object> m : s.list(section)) {
                s.on((String) m.get("picPath"), r -> StubServer.file(r, picture, "image/png"));
            }
        }
    }

    /** The request's intention order (orderIds) if it is the user's own. */
    private static Map<String, Object> order(StubServer s, StubServer.Req r) {
        Map<String, Object> o = find(s.list("intentionOrders"), "orderIds", r.p("orderIds"));
        return o != null && s.user(r).get("ids").equals(o.get("userIds")) ? o : null;
    }

    /** An order as ResourceOrderActivity reads it: the current (first) offer's money beside the stored fields. */
    private static Map<String, Object> view(Map<String, Object> o) {
        Map<String, Object> m = new LinkedHashMap<>(o);
        Map<String, Object> offer = offers(o).isEmpty() ? map("offerMoney", "", "totalIncome", "") : offers(o).get(0);
        m.put("offerMoney", offer.get("offerMoney"));
        m.put("totalIncome", offer.get("totalIncome"));
        m.put("product_name", o.get("name"));
        m.put("icon", o.get("icon1"));
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> offers(Map<String, Object> o) {
        return (List<Map<String, Object>>) o.get("offerMap");
    }

    static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
        for (Map<String, Object> m : rows) {
            if (Objects.equals(m.get(key), value)) {
                return m;
            }
        }
        return null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A text document of about 40 KB, so that a download takes several chunks. */
    static byte[] document(String path) {
        // Only the first line is a PDF header and the rest are comment lines repeating the path,
        // so this is not a complete PDF; the loop stops once the text reaches 40000 characters.
        StringBuilder text = new StringBuilder("%PDF-1.4\n");
        for (int line = 1; text.length() < 40000; line++) {
            text.append("% ").append(path).append(" line ").append(line).append('\n');
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
