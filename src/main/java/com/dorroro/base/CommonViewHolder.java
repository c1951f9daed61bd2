/*
 * List row holder obtained only through getCommonViewHolder. A null convertView inflates a new row
 * and binds a holder to it, while a recycled row hands back the holder from its tag. getView
 * caches child lookups per id in a SparseArray.
 */
package com.dorroro.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder of one list row. The row view carries the holder as its tag, so a recycled row gives its
 * holder back, and a row can be found again with findViewWithTag(holder).
 */
public class CommonViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    /**
     * Separate from the row view's tag, which always holds the holder itself, so callers can keep
     * their own data here.
     */
    private Object mTag;

    private CommonViewHolder(Context context, int layoutId, ViewGroup parent) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static CommonViewHolder getCommonViewHolder(Context context, View convertView, int layoutId,
                                                       ViewGroup parent, int position) {
        if (convertView == null) {
            return new CommonViewHolder(context, layoutId, parent);
        }
        // Relies on every recycled row having been made by this class; a row inflated elsewhere
        // fails this cast.
        return (CommonViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        return (T) view;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }
}
