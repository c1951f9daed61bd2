package com.dorroro.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 商品详情页（商品、课程）的适配器
 */
public class ProductDetailFragmentAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"商品", "课程"};
    private ArrayList<Fragment> fragments;

    public ProductDetailFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
