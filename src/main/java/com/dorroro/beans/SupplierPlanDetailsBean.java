/*
 * Mirrors a response with an int code, a message and one SupplierPlanDetailsItem.
 */
package com.dorroro.beans;

/**
 * 供应商方案详情
 */
public class SupplierPlanDetailsBean {
    public int code;
    public String msg;

    public SupplierPlanDetailsItem item;

    public class SupplierPlanDetailsItem {
        public String picPath;
        public String title;
        public String subTitle;
        public String details;
        public String pName;
        public String createDate;
        public String ids;
        /**
         * iscollect is an int here, starting at 0, while SupplierPlanBean.SupplierItem keeps it as
         * a String.
         */
        public int iscollect;
    }
}
