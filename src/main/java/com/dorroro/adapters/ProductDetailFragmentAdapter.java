/*
 * Product detail pager with the fixed tabs 商品 and 课程. Position 0 must be the product fragment and
 * position 1 the course fragment; a third page would overrun TITLES.
 */
package com.dorroro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 商品详情页（商品、课程）的适配器
 */
public class ProductDetailFragmentAdapter extends MainFragmentAdapter {

    private static final String[] TITLES = {"商品", "课程"};

    public ProductDetailFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
