/*
 * Holds a fixed array of tag items and leaves building each tag's View to subclasses. A null array
 * counts as zero tags.
 */
package com.dorroro.views;

import android.view.View;

/**
 * TagFlowLayout的数据适配：为每个标签生成View
 */
public abstract class TagAdapter<T> {

    private T[] mTagDatas;

    public TagAdapter(T[] datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.length;
    }

    public T getItem(int position) {
        // There is no bounds check here; position must be below getCount().
        return mTagDatas[position];
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
