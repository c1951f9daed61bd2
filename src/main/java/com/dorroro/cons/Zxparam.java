package com.dorroro.cons;

/**
 * 搜索页之间共享的搜索条件
 */
public class Zxparam {
    /** 搜索关键字 */
    public static String keyWord;
    /** 选中标签的id */
    public static String labid;
    /** 选中标签的位置 */
    public static int position;
}
