/*
 * Holds one similar product's name, prices, description and small icon as strings, with prices
 * left as text and never parsed here. It is a separate class from PricesBaseBean, not a subclass,
 * though it shares most of that class's price fields. ProductDetailBean.parseJson creates one per
 * element of the "similarProduct" array.
 */
package com.dorroro.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class SimilarProductBean {

    private String desc;
    private String detailName;
    private String smallicon;
    private String price;
    private String detailId;
    private String platformPrice;
    private String marketPrice;
    /**
     * Unlike ProductDetailPrices, this class reads isMyProduct from the JSON.
     */
    private String isMyProduct;
    private String teamPrice;

    public String getTeamPrice() {
        return teamPrice;
    }

    public void setTeamPrice(String teamPrice) {
        this.teamPrice = teamPrice;
    }

    public String getPlatformPrice() {
        return platformPrice;
    }

    public void setPlatformPrice(String platformPrice) {
        this.platformPrice = platformPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(String marketPrice) {
        this.marketPrice = marketPrice;
    }

    public String getIsMyProduct() {
        return isMyProduct;
    }

    public void setIsMyProduct(String isMyProduct) {
        this.isMyProduct = isMyProduct;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSmallicon() {
        return smallicon;
    }

    public void setSmallicon(String smallicon) {
        this.smallicon = smallicon;
    }

    /**
     * Reads nine keys from desc to isMyProduct. The first missing key throws JSONException, which
     * is printed, so fields read earlier keep their new values and later ones keep their old
     * values. For example, an entry without "teamPrice" still gets desc, detailName, smallicon,
     * price and detailId.
     */
    public void parseJson(JSONObject json) {
        try {
            desc =json.getString("desc");
            detailName = json.getString("detailName");
            smallicon = json.getString("smallicon");
            price = json.getString("price");
            detailId = json.getString("detailId");
            teamPrice = json.getString("teamPrice");
            platformPrice = json.getString("platformPrice");
            marketPrice = json.getString("marketPrice");
            isMyProduct = json.getString("isMyProduct");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
