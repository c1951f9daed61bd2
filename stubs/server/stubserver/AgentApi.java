package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The super agent's paths: his shelf (his list "myProducts", filled by saveExamResult in ProductApi),
 * its sale prices, sharing and team prices, his samples (section samples) and the area of a location
 * (the nearest of section areaCenters).
 */
class AgentApi {

    static void register(StubServer s) {
        s.on("/api/product/getMyProductList", r -> page(s.list(s.user(r), "myProducts"), r));
        s.on("/api/product/saveMyShareProducts", r -> {
            List<Map<String, Object>> rows = shelf(s, r, "ids");
            String[] prices = r.p("salePrice").split(",");
            if (rows == null || prices.length != rows.size()) {
                return fail("商品不在您的货架上");
            }
            for (int i = 0; i < prices.length; i++) {
                if (outOfRange(rows.get(i), Float.parseFloat(prices[i]))) {
                    return fail(rows.get(i).get("name") + "价格应该在平台价和市场价之间");
                }
            }
            String[] share = r.p("isShareStock").split(",");
            for (int i = 0; i < prices.length; i++) {
                rows.get(i).put("salePrice", prices[i]);
                rows.get(i).put("isShareStock", share[i]);
            }
            Map<String, Object> reply = ok(null);
            reply.put("msg", "保存成功");
            return reply;
        });
        s.on("/api/product/setMyProductPrice", r -> {
            List<Map<String, Object>> rows = shelf(s, r, "productDIds");
            // 编辑价格 sends each product's team price, 大师定价 what it adds to the settle price (price):
            // a price in the platform–market range is a team price, else one whose sum with price is a markup
            String[] prices = r.p("price").split(",");
            if (rows == null || prices.length != rows.size()) {
                return fail("商品不在您的货架上");
            }
            float[] team = new float[prices.length];
            for (int i = 0; i < prices.length; i++) {
                team[i] = Float.parseFloat(prices[i]);
                if (team[i] != 0 && outOfRange(rows.get(i), team[i])) {
                    team[i] += Float.parseFloat((String) rows.get(i).get("price"));
                    if (outOfRange(rows.get(i), team[i])) {
                        return fail("价格不能低于平台价格或高于市场价格！");
                    }
                }
            }
            for (int i = 0; i < prices.length; i++) {
                if (team[i] != 0) { // 0: the row's 团队价 was left empty
                    rows.get(i).put("teamPrice", String.format("%.2f", team[i]));
                }
            }
            Map<String, Object> reply = ok(null);
            reply.put("msg", "定价成功");
            return reply;
        });
        s.on("/api/product/getMyTestProduct", r -> {
            Object me = s.user(r).get("ids");
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> sample : s.list("samples")) {
                for (Map<String, Object> p : s.list("products")) {
                    if (me.equals(sample.get("userIds")) && p.get("ids").equals(sample.get("ids"))) {
                        Map<String, Object> item = new LinkedHashMap<>(sample);
                        for (String k : new String[]{"functions", "name", "sp_ids", "sp_name"}) {
                            item.put(k, p.get(k));
                        }
                        // the app loads this icon as it is
                        item.put("icon1", "http://www.shop.example" + p.get("icon1"));
                        items.add(item);
                    }
                }
            }
            return ok(items);
        });
        s.on("/api/area/getLocationArea", r -> {
            double lat = Double.parseDouble(r.p("latValue")), lng = Double.parseDouble(r.p("lngValue"));
            Map<String, Object> near = null;
            double best = Double.MAX_VALUE;
            for (Map<String, Object> c : s.list("areaCenters")) {
                double d = Math.pow(((Number) c.get("lat")).doubleValue() - lat, 2) + Math.pow(((Number) c.get("lng")).doubleValue() - lng, 2);
                if (d < best) {
                    best = d;
                    near = c;
                }
            }
            for (Map<String, Object> a : s.list("areas")) {
                if (near != null && a.get("areaId").equals(near.get("areaId"))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("areaId", a.get("areaId"));
                    item.put("areaName", a.get("areaName"));
                    return ok(item);
                }
            }
            return fail("无法确定您所在的区域");
        });
    }

    /** The user's shelf rows whose spec ids the param lists (comma-separated), in its order; null if one is not there. */
    private static List<Map<String, Object>> shelf(StubServer s, StubServer.Req r, String param) {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> mine = s.list(s.user(r), "myProducts");
        for (String ids : r.p(param).split(",")) {
            Map<String, Object> row = mine.stream().filter(m -> ids.equals(m.get("ids"))).findFirst().orElse(null);
            if (row == null) {
                return null;
            }
            rows.add(row);
        }
        return rows;
    }

    private static boolean outOfRange(Map<String, Object> row, float price) {
        return price < Float.parseFloat((String) row.get("platformPrice")) || price > Float.parseFloat((String) row.get("marketPrice"));
    }
}
