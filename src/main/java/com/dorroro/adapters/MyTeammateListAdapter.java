/*
 * Binds a teammate's name, mobile and createDate to three text views of a row layout that is the
 * same for every position.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.TeammateBean;

import java.util.ArrayList;

/**
 * 我的团队列表：队友的名字、手机号和加入日期
 */
public class MyTeammateListAdapter extends SelfBaseAdapter<TeammateBean.Item> {

    public MyTeammateListAdapter(Context context, ArrayList<TeammateBean.Item> datas) {
        super(context, datas);
    }

    @Override
    public int getItemLayoutId(int position) {
        return R.layout.my_teammate_list_item;
    }

    @Override
    public void bindItemViewData(CommonViewHolder holder, TeammateBean.Item data, int position) {
        // CommonViewHolder caches these lookups, so a recycled row only has its texts overwritten.
        TextView txtName = holder.getView(R.id.my_teammate_list_item_txt_name);
        TextView txtMobile = holder.getView(R.id.my_teammate_list_item_txt_mobile);
        TextView txtDate = holder.getView(R.id.my_teammate_list_item_txt_date);
        txtName.setText(data.getName());
        txtMobile.setText(data.getMobile());
        txtDate.setText(data.getCreateDate());
    }
}
