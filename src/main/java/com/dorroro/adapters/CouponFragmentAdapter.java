/*
 * Coupon pager adapter that adds tab titles. titles must have an entry for every fragment
 * position, because getPageTitle indexes it directly.
 */
package com.dorroro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * 优惠券页签的适配器
 */
public class CouponFragmentAdapter extends MainFragmentAdapter {

    private ArrayList<String> titles;

    public CouponFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
