/*
 * A ListView adapter base that keeps a list of items and builds each row through CommonViewHolder.
 * getView asks the subclass for the row's layout id and gets a holder for the recycled or new
 * view. It then records the holder in mHolderSet and lets bindItemViewData fill it. A null list
 * counts as zero rows.
 */
package com.dorroro.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.List;

public abstract class SelfBaseAdapter<DataType> extends BaseAdapter {

    protected List<DataType> mDatas;
    protected final LayoutInflater mLayoutInflater;
    protected final Context mContext;
    /**
     * Every holder returned to getView is added here; nothing in this class removes entries, and
     * getHolderSet exposes the set to callers.
     */
    protected final HashSet<CommonViewHolder> mHolderSet = new HashSet<CommonViewHolder>();

    public SelfBaseAdapter(Context context, List<DataType> list) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mDatas = list;
    }

    /**
     * 用来修改adapter中的list...
     *
     * @param changedList
     */
    public void setChangeAdapterData(List<DataType> changedList) {
        // Swaps the list reference without notifyDataSetChanged, unlike addAdapterData, so the
        // caller must notify for the list to redraw.
        mDatas = changedList;
    }

    /**
     * 用于无脑添加更多...
     * @param addList
     */
    public void addAdapterData(List<DataType> addList) {
        // Needs a non-null list. It appends in place, so a list passed to the constructor or to
        // setChangeAdapterData is modified directly, and then the view redraws.
        mDatas.addAll(addList);
        notifyDataSetChanged();
    }

    public void addAdapterData(DataType bean) {
        mDatas.add(bean);
        notifyDataSetChanged();
    }

    /**
     * 用来取出adapter中的list...
     *
     * @return
     */
    public List<DataType> getAdapterData() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public DataType getItem(int position) {
        // With a null list this returns null; a position outside the list throws from List.get.
        return mDatas != null ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder viewHolder = getCommonViewHolder(
                convertView, parent, getItemLayoutId(position), position);
        bindItemViewData(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    private CommonViewHolder getCommonViewHolder(View convertView,
                                                 ViewGroup parent,
                                                 int itemLayoutId,
                                                 int position) {
        CommonViewHolder commonViewHolder = CommonViewHolder.getCommonViewHolder(
                mContext,
                convertView,
                itemLayoutId,
                parent,
                position);
        mHolderSet.add(commonViewHolder);
        return commonViewHolder;
    }

    public HashSet<CommonViewHolder> getHolderSet() {
        return mHolderSet;
    }

    /**
     * 根据position获取item的布局Id
     *
     * @param position
     * @return
     */
    public abstract int getItemLayoutId(int position);

    /**
     * 绑定数据到View
     *
     * @param positionData
     */
    public abstract void bindItemViewData(CommonViewHolder holder, DataType positionData, int position);


}
