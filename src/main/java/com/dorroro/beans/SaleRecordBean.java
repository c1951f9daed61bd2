/*
 * Pairs a list of RecordsBean entries with a SplitPageBean. Both fields start null and are set
 * only through the setters; nothing here parses JSON.
 */
package com.dorroro.beans;

import java.util.ArrayList;

public class SaleRecordBean {
    private ArrayList<RecordsBean> item;
    private SplitPageBean splitPage;

    public SplitPageBean getSplitPage() {
        return splitPage;
    }

    public void setSplitPage(SplitPageBean splitPage) {
        this.splitPage = splitPage;
    }



    public ArrayList<RecordsBean> getItem() {
        return item;
    }

    public void setItem(ArrayList<RecordsBean> item) {
        this.item = item;
    }
}
