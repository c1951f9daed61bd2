package stubserver;

import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.png;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;


/**
 * Home feed and search paths: ads by area, product labels, the product catalogue (by label, by
 * keyword, by sales) in pages, and the pictures and pages the ads and products link to.
 */
class HomeApi {

    static void register(StubServer s) throws IOException {
        s.on("/api/adv/getAdvertisementList", r -> {
            List<Map<String, Object>> ads = new ArrayList<>();
            for (Map<String, Object> ad : s.list("ads")) {
                if (Objects.equals(ad.get("areaNo"), r.p("areaNo"))) {
                    ads.add(ad);
                }
            }
            return ok(ads);
        });
        s.on("/api/product/getProductLablesList", r -> ok(s.list("labels")));
        s.on("/api/product/GetCommonProductList", r -> page(products(s, r), r));
        s.on("/api/product/ProductList", r -> page(products(s, r), r));

        byte[] product = png(0xE8A33C);
        byte[] ad = png(0x4CAF50);
        for (Map<String, Object> p : s.list("products")) {
            s.on((String) p.get("icon1"), r -> StubServer.file(r, product, "image/png"));
        }
        s.on("/files/adv/banner.png", r -> StubServer.file(r, ad, "image/png"));
        for (Map<String, Object> a : s.list("ads")) {
            s.on(URI.create((String) a.get("picPath")).getPath(), r -> StubServer.file(r, ad, "image/png"));
            String url = (String) a.get("viewUrl");
            if (url.endsWith(".html")) {
                byte[] html = ("<html><body><h3>" + a.get("title") + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
                s.on(URI.create(url).getPath(), r -> StubServer.file(r, html, "text/html;charset=UTF-8"));
            }
        }
    }

    /** The products of labelId and with keyword in name, functions or supplier; sortId 2 = best sellers first. */
    private static List<Map<String, Object>> products(StubServer s, StubServer.Req r) {
        String label = r.p("labelId"), word = r.p("keyword");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : s.list("products")) {
            if ((label == null || Arrays.asList(((String) p.get("labelIds")).split(",")).contains(label))
                    && (word == null || (p.get("name") + " " + p.get("functions") + " " + p.get("sp_name")).contains(word))) {
                found.add(p);
            }
        }
        if ("2".equals(r.p("sortId"))) {
            found.sort((a, b) -> Integer.compare(((Number) b.get("sales")).intValue(), ((Number) a.get("sales")).intValue()));
        }
        return found;
    }
}
