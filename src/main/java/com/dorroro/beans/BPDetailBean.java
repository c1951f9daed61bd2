/*
 * Groups a product detail's prices, similar products and detail items as three lists. Each list
 * starts empty, so the getters return a non-null list until a setter stores null.
 */
package com.dorroro.beans;

import java.util.ArrayList;

public class BPDetailBean {
    /**
     * The field name is capitalised; getPrice and setPrice read and write this field.
     */
    private ArrayList<PricesBaseBean> Price = new ArrayList<PricesBaseBean>();
    private ArrayList<SimilarProductBean> similarProduct = new ArrayList<SimilarProductBean>();
    private ArrayList<ProductDetailItem> item = new ArrayList<ProductDetailItem>();

    public ArrayList<SimilarProductBean> getSimilarProduct() {
        return similarProduct;
    }

    public void setSimilarProduct(ArrayList<SimilarProductBean> similarProduct) {
        this.similarProduct = similarProduct;
    }

    public ArrayList<ProductDetailItem> getItem() {
        return item;
    }

    public void setItem(ArrayList<ProductDetailItem> item) {
        this.item = item;
    }

    public ArrayList<PricesBaseBean> getPrice() {
        return Price;
    }

    public void setPrice(ArrayList<PricesBaseBean> price) {
        Price = price;
    }
}
