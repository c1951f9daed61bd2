/*
 * Holds the price fields of one product detail entry as strings, with no parsing or arithmetic of
 * its own. The fields are protected so that ProductDetailPrices.parseJson can assign them
 * directly. ProductDetailBean stores those subclass instances in a list typed as this class.
 */
package com.dorroro.beans;

public class PricesBaseBean {
    protected String detailId;
    protected String detailName;
    /**
     * Price values are kept as text exactly as given; nothing here checks that they are numeric,
     * so callers must parse them before doing any arithmetic.
     */
    protected String price;
    protected String platformPrice;
    protected String marketPrice;
    protected String desc;
    /**
     * isMyProduct, ratioCommi and resourcesVerify are not read by ProductDetailPrices.parseJson,
     * so they stay null unless a setter fills them.
     */
    protected String isMyProduct;
    protected String teamPrice;
    protected String ratioCommi;
    protected String resourcesVerify;

    public String getResourcesVerify() {
        return resourcesVerify;
    }

    public void setResourcesVerify(String resourcesVerify) {
        this.resourcesVerify = resourcesVerify;
    }

    public String getRatioCommi() {
        return ratioCommi;
    }

    public void setRatioCommi(String ratioCommi) {
        this.ratioCommi = ratioCommi;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIsMyProduct() {
        return isMyProduct;
    }

    public void setIsMyProduct(String isMyProduct) {
        this.isMyProduct = isMyProduct;
    }

    public String getTeamPrice() {
        return teamPrice;
    }

    public void setTeamPrice(String teamPrice) {
        this.teamPrice = teamPrice;
    }
}
