package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Order, payment, wallet and coupon paths of the stand-in server. */
class OrderApi {

    /** Signs of the wallet movement types 1..6: 充值, 佣金, 购买扣费, 提现, 冻结, 冻结返还. */
    private static final int[] SIGN = {0, 1, 1, -1, -1, -1, 1};

    static void register(StubServer s) {
        s.on("/api/order/getBillList", r -> {
            s.user(r);
            return ok(s.list("bills"));
        });
        s.on("/api/user/getCouponsInfo", r -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> c : mine(s, s.user(r), "coupons")) {
                if (couponStatus(c).equals(r.p("status"))) {
                    found.add(c);
                }
            }
            return page(found, r);
        });
        s.on("/api/user/havePayPassWord", r -> {
            Map<String, Object> reply = ok(null);
            reply.put("result", s.user(r).get("payPassWord") == null ? "0" : "1");
            return reply;
        });
        s.on("/api/user/authPayPassWord", r -> {
            Object psw = s.user(r).get("payPassWord");
            return psw != null && psw.equals(r.p("passWord")) ? ok(null) : fail("支付密码不正确");
        });
        s.on("/api/order/saveOrder", r -> saveOrder(s, s.user(r), r));
        s.on("/api/intentionOrder/saveOffer", r -> {
            Map<String, Object> u = s.user(r);
            Map<String, Object> product = product(s, r);
            Map<String, Object> contact = CustomerApi.find(s.list(u, "contacts"), r.p("contactsId"));
            if (product == null || contact == null || num(r.p("num")) <= 0) {
                return fail("商品、数量或联系人不正确");
            }
            String id = s.newId();
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("userIds", u.get("ids"));
            o.put("orderIds", id);
            o.put("orderNo", "YX" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
            o.put("status", "0");
            o.put("createdTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            o.put("productIds", r.p("productIds"));
            o.put("detailIds", r.p("detailIds"));
            o.put("name", product.get("name"));
            o.put("icon1", product.get("icon1"));
            o.put("productNum", r.p("num"));
            o.put("describe", r.p("remark") == null ? "" : r.p("remark"));
            o.put("contactIds", contact.get("ids"));
            o.put("contactName", contact.get("userName"));
            o.put("contactAddr", contact.get("address"));
            o.put("contactMoble", contact.get("mobile"));
            o.put("offerMap", new ArrayList<>());
            s.list("intentionOrders").add(o);
            Map<String, Object> reply = ok(null);
            reply.put("msg", "资源订单已提交，等待报价");
            return reply;
        });
        s.on("/api/order/ListOrder", r -> {
            Map<String, Object> u = s.user(r);
            List<Map<String, Object>> found = new ArrayList<>();
            if ("1".equals(r.p("type"))) {
                // team orders: those of the other members of the master's organisation
                for (Map<String, Object> other : s.users.values()) {
                    if ("1".equals(u.get("isMaster")) && other != u && u.get("orgName").equals(other.get("orgName"))) {
                        found.addAll(s.list(other, "orders"));
                    }
                }
            } else {
                // "0" all own orders, "2" those sold to one of the user's customers
                for (Map<String, Object> o : s.list(u, "orders")) {
                    if ("0".equals(r.p("type")) || !"".equals(o.get("customerId"))) {
                        found.add(o);
                    }
                }
            }
            return page(found, r);
        });
        s.on("/api/order/viewOrder", r -> {
            Map<String, Object> o = order(s, s.user(r), r.p("orderIds"));
            if (o == null) {
                return fail("订单不存在");
            }
            Map<String, Object> reply = ok(o);
            reply.put("supplierHandleInfo", o.get("supplierHandleInfo"));
            return reply;
        });
        s.on("/api/order/updateOrderStatus", r -> {
            Map<String, Object> u = s.user(r);
            Map<String, Object> o = order(s, u, r.p("orderId"));
            if (o == null) {
                return fail("订单不存在");
            }
            if ("3".equals(r.p("status")) && "6".equals(o.get("status")) && "1".equals(o.get("paystatus"))) {
                o.put("status", "3");
                float money = num(o.get("orderMoney"));
                float commission = "1".equals(o.get("orderType")) ? num(o.get("totalIncome"))
                        : Math.min(money, money - num(o.get("amount")) + num(o.get("couponsPrice")));
                move(s, u, 2, "订单" + o.get("orderNo") + "佣金", commission);
                return ok(null);
            }
            if ("5".equals(r.p("status")) && "0".equals(o.get("status")) && "0".equals(o.get("paystatus"))) {
                o.put("status", "5");
                o.put("reason", r.p("reason"));
                Map<String, Object> reply = ok(null);
                reply.put("msg", "撤销申请已提交，等待审核");
                return reply;
            }
            return fail("订单当前状态不能进行此操作");
        });
        s.on("/api/user/getUserAccountInfo", r -> {
            float[] sums = new float[7];
            float lastMonth = 0;
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.add(java.util.Calendar.MONTH, -1);
            String month = new SimpleDateFormat("yyyy-MM").format(c.getTime());
            for (Map<String, Object> m : mine(s, s.user(r), "accountDetails")) {
                int type = Integer.parseInt((String) m.get("type"));
                sums[type] += num(m.get("fee"));
                if (type == 2 && ((String) m.get("createDate")).startsWith(month)) {
                    lastMonth += num(m.get("fee"));
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("balance", money(sums[1] + sums[2] + sums[6] - sums[3] - sums[4] - sums[5]));
            item.put("recharge", money(sums[1]));
            item.put("payment", money(sums[4]));
            item.put("totalIncome", money(sums[1] + sums[2] + sums[6]));
            item.put("totalExpends", money(sums[3] + sums[4] + sums[5]));
            item.put("lastCommission", money(lastMonth));
            item.put("totalCommission", money(sums[2]));
            return ok(item);
        });
        s.on("/api/user/getAccountDetailInfo", r -> {
            String type = r.p("type");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> m : mine(s, s.user(r), "accountDetails")) {
                int t = Integer.parseInt((String) m.get("type"));
                // "1" 收入 and "2" 支出 by sign, "3" 充值 and "4" 提现 by their own type
                if ("0".equals(type) || "1".equals(type) && SIGN[t] > 0 || "2".equals(type) && SIGN[t] < 0
                        || "3".equals(type) && t == 1 || "4".equals(type) && t == 4) {
                    found.add(m);
                }
            }
            Map<String, Object> paged = page(found, r);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("splitPage", paged.remove("splitPage"));
            item.put("detailList", paged.get("item"));
            paged.put("item", item);
            return paged;
        });
        s.on("/api/user/saveApplyPayment", r -> {
            Map<String, Object> u = s.user(r);
            float amount = num(r.p("paymentMoney"));
            if (amount <= 0) {
                return fail("提现金额必须大于零");
            }
            if (amount > balance(s, u)) {
                return fail("余额不足");
            }
            move(s, u, 4, "提现申请", amount);
            return ok(null);
        });
    }

    private static Object saveOrder(StubServer s, Map<String, Object> u, StubServer.Req r) {
        Map<String, Object> product = product(s, r);
        int count = (int) num(r.p("num"));
        float total = num(r.p("totalPrice"));
        if (product == null || count <= 0) {
            return fail("商品或数量不正确");
        }
        String payType = r.p("payType");
        if ("2".equals(payType) && total > balance(s, u)) {
            return fail("余额不足，请先充值");
        }
        Map<String, Object> coupon = null;
        if ("1".equals(r.p("isUseCoupons"))) {
            for (Map<String, Object> c : mine(s, u, "coupons")) {
                if (c.get("ids").equals(r.p("couponsId")) && "1".equals(couponStatus(c))) {
                    coupon = c;
                }
            }
            if (coupon == null) {
                return fail("优惠券不可用");
            }
            coupon.put("status", "2");
        }
        String id = s.newId();
        float cost = num("0".equals(u.get("type")) ? product.get("price") : product.get("teamPrice"));
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orderIds", id);
        o.put("orderNo", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        o.put("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        o.put("productIds", r.p("productIds"));
        o.put("detailIds", r.p("detailIds"));
        o.put("product_name", product.get("name"));
        o.put("icon", product.get("icon1"));
        o.put("productNum", String.valueOf(count));
        o.put("productPrice", money(total / count));
        o.put("teamPrice", product.get("teamPrice"));
        o.put("orderMoney", money(total));
        o.put("amount", money(cost * count));
        o.put("couponsPrice", coupon == null ? "0" : coupon.get("couponsPrice"));
        o.put("payWay", payType);
        o.put("paystatus", "2".equals(payType) ? "1" : "0");
        o.put("status", "0");
        o.put("isNeedBill", r.p("isNeedBill"));
        o.put("billId", r.p("billId"));
        o.put("billInfo", r.p("billInfo"));
        o.put("remark", r.p("remark"));
        o.put("contactsId", r.p("contactsId"));
        o.put("customerId", r.p("customerId") == null ? "" : r.p("customerId"));
        o.put("orderType", r.p("orderIds") == null ? "0" : "1");
        o.put("offerMoney", money(total));
        o.put("totalIncome", "0.00");
        if (r.p("orderIds") != null) {
            // an intention order placed now: its offer's income is this order's commission
            for (Map<String, Object> io : s.list("intentionOrders")) {
                if (r.p("orderIds").equals(io.get("orderIds")) && u.get("ids").equals(io.get("userIds"))) {
                    io.put("status", "6");
                    List<Map<String, Object>> offers = (List<Map<String, Object>>) io.get("offerMap");
                    if (offers != null && !offers.isEmpty()) {
                        o.put("totalIncome", offers.get(0).get("totalIncome"));
                    }
                }
            }
        }
        Map<String, Object> handle = new LinkedHashMap<>();
        handle.put("handleStatus", "0");
        handle.put("csName", product.get("sp_name"));
        handle.put("csTel", "4008000000");
        handle.put("impNeed", "0");
        handle.put("delNeed", "0");
        handle.put("billNeed", r.p("isNeedBill"));
        handle.put("impList", new ArrayList<>());
        o.put("supplierHandleInfo", handle);
        if ("2".equals(payType)) {
            move(s, u, 3, "购买" + product.get("name"), total);
        }
        s.list(u, "orders").add(0, o);
        List<Object> item = new ArrayList<>();
        item.add(o);
        return ok(item);
    }

    /** One user's own rows of a data section, copied on first use from the rows tagged with the user's ids. */
    static List<Map<String, Object>> mine(StubServer s, Map<String, Object> u, String section) {
        List<Map<String, Object>> rows = s.list(u, section);
        if (rows.isEmpty()) {
            for (Map<String, Object> row : s.list(section)) {
                if (u.get("ids").equals(row.get("userIds"))) {
                    rows.add(new LinkedHashMap<>(row));
                }
            }
        }
        return rows;
    }

    /** The catalogue product of productIds with the spec of detailIds. */
    private static Map<String, Object> product(StubServer s, StubServer.Req r) {
        for (Map<String, Object> p : s.list("products")) {
            if (p.get("pids").equals(r.p("productIds"))) {
                if (p.get("ids").equals(r.p("detailIds"))) {
                    return p;
                }
                for (Map<String, Object> spec : s.list("productSpecs")) {
                    if (p.get("pids").equals(spec.get("pids")) && spec.get("ids").equals(r.p("detailIds"))) {
                        // a further spec of the product: its own name, picture and prices
                        Map<String, Object> m = new LinkedHashMap<>(p);
                        m.putAll(spec);
                        m.put("name", spec.get("detailName"));
                        return m;
                    }
                }
            }
        }
        return null;
    }

    /** "2" used, "3" an unused coupon past its failure day, else "1". */
    private static String couponStatus(Map<String, Object> c) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return "1".equals(c.get("status")) && today.compareTo((String) c.get("failureTime")) > 0 ? "3" : (String) c.get("status");
    }

    private static Map<String, Object> order(StubServer s, Map<String, Object> u, String id) {
        for (Map<String, Object> o : s.list(u, "orders")) {
            if (o.get("orderIds").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static float balance(StubServer s, Map<String, Object> u) {
        float sum = 0;
        for (Map<String, Object> m : mine(s, u, "accountDetails")) {
            sum += SIGN[Integer.parseInt((String) m.get("type"))] * num(m.get("fee"));
        }
        return sum;
    }

    /** Records a wallet movement, newest first. */
    private static void move(StubServer s, Map<String, Object> u, int type, String desc, float fee) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", String.valueOf(type));
        m.put("desc", desc);
        m.put("fee", money(fee));
        m.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        mine(s, u, "accountDetails").add(0, m);
    }

    private static float num(Object text) {
        return text == null || "".equals(text) ? 0 : Float.parseFloat(text.toString());
    }

    private static String money(float f) {
        return String.format("%.2f", f);
    }
}
