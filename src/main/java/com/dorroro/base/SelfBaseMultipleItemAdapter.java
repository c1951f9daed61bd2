/*
 * An adapter base for lists with a trailing load-more row. The last position reports
 * TYPE_LOAD_MORE and every other position reports TYPE_NORMAL, so there are two view types. The
 * subclass builds the holder for each type in getMultipleTypeViewHolder. This getView never calls
 * the parent's getItemLayoutId.
 */
package com.dorroro.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class SelfBaseMultipleItemAdapter<DataType> extends SelfBaseAdapter<DataType> {

    protected final int VIEW_TYPE_COUNT = 2;
    protected final int TYPE_NORMAL = 0;
    protected final int TYPE_LOAD_MORE = 1;

    public SelfBaseMultipleItemAdapter(Context context, List<DataType> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = getMultipleTypeViewHolder(position, convertView, parent);
        bindItemViewData(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    /**
     * 多类型Item的ViewHolder
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public abstract CommonViewHolder getMultipleTypeViewHolder(int position, View convertView, ViewGroup parent);

    @Override
    public int getItemViewType(int position) {
        // The last position counts as load-more: with 10 items, position 9 is TYPE_LOAD_MORE and
        // positions 0 to 8 are TYPE_NORMAL; with a single item, position 0 is load-more.
        return ((position == getCount() - 1) ? TYPE_LOAD_MORE : TYPE_NORMAL);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
}
