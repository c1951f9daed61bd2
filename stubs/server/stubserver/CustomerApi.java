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

/** Customer paths of the stand-in server: each user's customers, their communication records and contacts. */
class CustomerApi {

    /** The fields of a customer as saveCustomer/updateCustomer send them and CustomerDataBean reads them. */
    static final String[] CUSTOMER_FIELDS = {"cName", "type", "industry", "address", "telphone", "remark",
            "cFullName", "taxNo", "bankName", "bankAccountName", "bankAccount"};
    /** The fields of a contact as saveContact/updateContact send them and ContactDetailBean reads them. */
    static final String[] CONTACT_FIELDS = {"userName", "userPosition", "customerId", "mobile", "telphone", "email",
            "address", "isdesign"};

    static void register(StubServer s) {
        s.on("/api/customer/getCustomerList", r -> {
            Map<String, Object> u = s.user(r);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.list(u, "customers")) {
                rows.add(withOrders(s, u, c));
            }
            return page(rows, r);
        });
        s.on("/api/customer/viewCustomer", r -> {
            Map<String, Object> u = s.user(r);
            Map<String, Object> c = find(s.list(u, "customers"), r.p("cIds"));
            if (c == null) {
                return fail("客户不存在");
            }
            Map<String, Object> item = withOrders(s, u, c);
            item.put("record", records(s, u, r.p("cIds")));
            return ok(item);
        });
        s.on("/api/customer/saveCustomer", r -> {
            Map<String, Object> u = s.user(r);
            if (empty(r.p("cName"))) {
                return fail("客户名称不能为空");
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("ids", s.newId());
            copy(r, c, CUSTOMER_FIELDS);
            s.list(u, "customers").add(0, c);
            return ok(null);
        });
        s.on("/api/customer/updateCustomer", r -> {
            Map<String, Object> c = find(s.list(s.user(r), "customers"), r.p("cIds"));
            if (c == null || empty(r.p("cName"))) {
                return fail(c == null ? "客户不存在" : "客户名称不能为空");
            }
            copy(r, c, CUSTOMER_FIELDS);
            return ok(null);
        });
        s.on("/api/customer/deleteCustomer", r -> {
            Map<String, Object> u = s.user(r);
            Map<String, Object> c = find(s.list(u, "customers"), r.p("cIds"));
            if (c == null) {
                return fail("客户不存在");
            }
            s.list(u, "customers").remove(c);
            s.list(u, "communications").removeIf(m -> c.get("ids").equals(m.get("cIds")));
            return ok(null);
        });
        s.on("/api/customer/getCommunicationList", r -> page(records(s, s.user(r), r.p("cIds")), r));
        s.on("/api/customer/saveCommunication", r -> {
            Map<String, Object> u = s.user(r);
            if (find(s.list(u, "customers"), r.p("cIds")) == null || empty(r.p("summary"))) {
                return fail("提交失败");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ids", s.newId());
            m.put("cIds", r.p("cIds"));
            m.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            m.put("summary", r.p("summary"));
            s.list(u, "communications").add(0, m);
            return ok(null);
        });
        s.on("/api/customer/getContactsList", r -> {
            Map<String, Object> u = s.user(r);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : s.list(u, "contacts")) {
                rows.add(contactView(s, u, c));
            }
            return page(rows, r);
        });
        s.on("/api/customer/viewContactDetail", r -> {
            Map<String, Object> u = s.user(r);
            Map<String, Object> c = find(s.list(u, "contacts"), r.p("ids"));
            return c == null ? fail("联系人不存在") : ok(contactView(s, u, c));
        });
        s.on("/api/customer/saveContact", r -> {
            Map<String, Object> u = s.user(r);
            if (empty(r.p("userName")) || empty(r.p("mobile"))) {
                return fail("姓名和手机号不能为空");
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("ids", s.newId());
            copy(r, c, CONTACT_FIELDS);
            s.list(u, "contacts").add(0, c);
            return ok(null);
        });
        s.on("/api/customer/updateContact", r -> {
            Map<String, Object> c = find(s.list(s.user(r), "contacts"), r.p("ids"));
            if (c == null || empty(r.p("userName")) || empty(r.p("mobile"))) {
                return fail(c == null ? "联系人不存在" : "姓名和手机号不能为空");
            }
            copy(r, c, CONTACT_FIELDS);
            return ok(null);
        });
        s.on("/api/customer/deleteContact", r -> {
            Map<String, Object> u = s.user(r);
            Map<String, Object> c = find(s.list(u, "contacts"), r.p("ids"));
            if (c == null) {
                return fail("联系人不存在");
            }
            s.list(u, "contacts").remove(c);
            return ok(null);
        });
        s.on("/api/customer/saveContactForBatch", r -> {
            Map<String, Object> u = s.user(r);
            String[] names = r.p("userNames") == null ? new String[0] : r.p("userNames").split(",");
            String[] mobiles = r.p("mobiles") == null ? new String[0] : r.p("mobiles").split(",");
            if (names.length == 0 || names.length != mobiles.length) {
                return fail("导入联系人失败");
            }
            for (int i = 0; i < names.length; i++) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("ids", s.newId());
                for (String f : CONTACT_FIELDS) {
                    c.put(f, "");
                }
                c.put("userName", names[i]);
                c.put("mobile", mobiles[i]);
                s.list(u, "contacts").add(0, c);
            }
            return ok(null);
        });
    }

    static Map<String, Object> find(List<Map<String, Object>> list, String ids) {
        return StrategyApi.find(list, "ids", ids);
    }

    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    static void copy(StubServer.Req r, Map<String, Object> to, String[] fields) {
        for (String f : fields) {
            to.put(f, r.p(f) == null ? "" : r.p(f));
        }
    }

    /** A customer's communication records, newest first. */
    static List<Map<String, Object>> records(StubServer s, Map<String, Object> u, String cIds) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : s.list(u, "communications")) {
            if (m.get("cIds").equals(cIds)) {
                list.add(m);
            }
        }
        return list;
    }

    /** A contact with the name of the customer it belongs to. */
    static Map<String, Object> contactView(StubServer s, Map<String, Object> u, Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        Map<String, Object> customer = find(s.list(u, "customers"), (String) c.get("customerId"));
        v.put("customerName", customer == null ? "" : customer.get("cName"));
        return v;
    }

    /**
     * A customer with the counts and sums of the user's orders placed for it (OrderApi's orders):
     * finished is status "3", open is any other but cancelled "1" and expired "4".
     */
    static Map<String, Object> withOrders(StubServer s, Map<String, Object> u, Map<String, Object> c) {
        int[] num = new int[2];
        float[] sum = new float[2];
        for (Map<String, Object> o : s.list(u, "orders")) {
            Object status = o.get("status");
            if (c.get("ids").equals(o.get("customerId")) && !"1".equals(status) && !"4".equals(status)) {
                int k = "3".equals(status) ? 0 : 1;
                num[k]++;
                sum[k] += Float.parseFloat(String.valueOf(o.get("orderMoney")));
            }
        }
        Map<String, Object> v = new LinkedHashMap<>(c);
        v.put("finishOrderNum", String.valueOf(num[0]));
        v.put("finishOrderPrice", String.format("%.2f", sum[0]));
        v.put("onsaleOrderNum", String.valueOf(num[1]));
        v.put("onsaleOrderPrice", String.format("%.2f", sum[1]));
        return v;
    }
}
