/*
 * Mirrors a response with a code, a message and a list of SampleProductItem entries.
 */
package com.dorroro.beans;

import java.util.List;

public class SampleProductBean {

    public String code;
    public String msg;

    public List<SampleProductItem> item;

    public class SampleProductItem {

        public String functions;
        public String applyDate;
        public String pids;
        public String icon1;
        public String name;
        public String sp_name;
        /**
         * Paging values such as splitPage, totalRow and pageNumber are stored on each item as
         * strings rather than on the outer bean.
         */
        public String splitPage;
        public String totalRow;
        public String totalPage;
        public String pageSize;
        public String pageNumber;
        public String applyNum;
        public String teststatus;
        public String currentPageCount;
        public String sp_ids;
        public String ids;

    }
}
