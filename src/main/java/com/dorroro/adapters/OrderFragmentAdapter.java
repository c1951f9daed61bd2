/*
 * Order pager adapter with four fixed tab titles. The fragment list must follow the same order and
 * hold at most four pages, because getPageTitle indexes TITLES directly.
 */
package com.dorroro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 我的订单页签的适配器，依次为订单类型0、2、1和意愿单
 */
public class OrderFragmentAdapter extends MainFragmentAdapter {

    private static final String[] TITLES = {"采购订单", "销售订单", "团队订单", "意愿单"};

    public OrderFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
