/*
 * Holds one page of the customer list: a code, a message, paging info and customer items with
 * order counts, totals and communication records. Every value, page numbers and counts included,
 * is kept as a string.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * Description:客户列表bean
 */
public class CustomerListBean {
    public String code;
    public List<CustomerListItem> item;
    public String msg;
    public SplitPage splitPage;

    /**
     * Each item repeats the paging fields that SplitPage also holds.
     */
    public class CustomerListItem {
        public String cName;
        public String currentPageCount;
        public String finishOrderNum;
        public String finishOrderPrice;
        public String ids;
        public String onsaleOrderNum;
        public String onsaleOrderPrice;
        public String pageNumber;
        public String pageSize;
        public List<ComRecord> record;
        public String remark;
        public String totalPage;
        public String totalRow;
        public String type;
    }

    public class ComRecord {
        public String date;
        public String summary;
    }

    public class SplitPage {
        public String currentPageCount;
        public String pageNumber;
        public String pageSize;
        public String totalPage;
        public String totalRow;
    }
}
