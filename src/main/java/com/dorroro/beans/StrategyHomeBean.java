/*
 * Mirrors a response with an int code, a message and a list of ItemBean entries, each a set of
 * public string fields.
 */
package com.dorroro.beans;

import java.util.List;

/**
 * 惠策略实体类
 */
public class StrategyHomeBean {
    public int code;
    public String msg;

    public List<ItemBean> item;

    public class ItemBean {
        public String author;
        public String subTitle;
        public String picPath;
        public String title;
        public String desc;
        public String ids;
        public String sp_name;
        public String sp_ids;
    }
}
