/*
 * Mirrors a response with an int code, a message and a list of SupplierItem entries.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * 供应商方案列表
 */
public class SupplierPlanBean {
    public int code;
    public String msg;

    public List<SupplierItem> item;

    public class SupplierItem {
        public String picPath;
        public String title;
        public String createDate;
        public String subTitle;
        public String ids;
        public String pName;
        public String iscollect;

        /**
         * 选择默认状态
         */
        public boolean isChecked;
    }
}
