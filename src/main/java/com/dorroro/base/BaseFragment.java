/*
 * A Fragment base class with a fixed callback order. onCreateView stores the context, takes the
 * root view from the subclass's initView and then calls initEvent. initData runs later, in
 * onActivityCreated, once the host activity exists. The inflater and container passed to
 * onCreateView are not used, so initView must inflate its own root.
 */
package com.dorroro.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    private View mRootView;
    protected Context mContext;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getContext();
        mRootView = initView();
        initEvent();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    public abstract View initView();

    public void initEvent() {
    }

    public void initData() {
    }


}
