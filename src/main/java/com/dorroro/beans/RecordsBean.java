/*
 * Holds one order record, with amounts, identifiers, times and statuses all kept as strings.
 * parseJson copies fifteen keys of a JSON object into the fields of the same names, and
 * SaleRecordBean keeps a list of these records. Nothing here converts or checks the values, so
 * numeric and date handling is left to the code that reads the getters.
 */
package com.dorroro.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordsBean {
    private String icon;
    /**
     * amount, orderMoney, productPrice and teamPrice come from separate keys; none is computed
     * from the others here, so they can disagree if the JSON does.
     */
    private String amount;
    private String detailIds;
    private String orderIds;
    private String orderMoney;
    private String orderNo;
    private String orderTime;
    /**
     * paystatus and status come from two different keys and are stored independently.
     */
    private String paystatus;
    private String payWay;
    private String product_name;
    private String productIds;
    private String productNum;
    private String status;
    private String productPrice;
    private String teamPrice;
    public String getTeamPrice() {
        return teamPrice;
    }

    public void setTeamPrice(String teamPrice) {
        this.teamPrice = teamPrice;
    }



    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDetailIds() {
        return detailIds;
    }

    public void setDetailIds(String detailIds) {
        this.detailIds = detailIds;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProductIds() {
        return productIds;
    }

    public void setProductIds(String productIds) {
        this.productIds = productIds;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public String getProductNum() {
        return productNum;
    }

    public void setProductNum(String productNum) {
        this.productNum = productNum;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(String orderIds) {
        this.orderIds = orderIds;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    /**
     * Reads keys in order from amount through status, as listed. getString throws JSONException on
     * the first missing key, and since that is caught and printed, the fields after it keep their
     * previous values. For example, a record lacking "payWay" gets amount through paystatus but
     * keeps old or null values for payWay, product_name, productIds, productNum, productPrice,
     * teamPrice and status. The caller cannot tell a partial parse from a full one.
     */
    public void parseJson(JSONObject json) {
        try {
            amount = json.getString("amount");
            detailIds = json.getString("detailIds");
            icon = json.getString("icon");
            orderIds = json.getString("orderIds");
            orderMoney = json.getString("orderMoney");
            orderNo = json.getString("orderNo");
            orderTime = json.getString("orderTime");
            paystatus = json.getString("paystatus");
            payWay = json.getString("payWay");
            product_name = json.getString("product_name");
            productIds = json.getString("productIds");
            productNum = json.getString("productNum");
            productPrice = json.getString("productPrice");
            teamPrice = json.getString("teamPrice");
            status = json.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
