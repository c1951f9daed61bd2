/*
 * Generic ListView adapter over an internal list. setDatas replaces the contents and addDatas
 * appends; both copy from the given list and notify the view. getView reuses a recycled row
 * together with the ViewHolder kept in its tag, then passes holder, item and position to
 * bindDatas, which subclasses implement.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用ListView适配器：一个条目布局，子类只负责绑定数据
 */
public abstract class AbsAdapter<T> extends BaseAdapter {

    private Context context;
    private int layoutId;
    /**
     * Owned by the adapter, and callers' lists are copied into it. Later changes to a caller's
     * list do not reach the view until it is set or added again.
     */
    private List<T> datas = new ArrayList<T>();

    public AbsAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 替换全部数据，null时清空
     */
    public void setDatas(List<T> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加数据
     */
    public void addDatas(List<T> list) {
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindDatas(holder, getItem(position), position);
        return convertView;
    }

    public abstract void bindDatas(ViewHolder holder, T data, int position);

    public static class ViewHolder {
        private View itemView;
        private SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // findViewById runs only on the first request for an id in this row; later requests
            // read the SparseArray cache.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
