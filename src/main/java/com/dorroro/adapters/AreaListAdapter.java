/*
 * Shows each location item's area name in one text view of the row passed in through the holder;
 * the context and layout id go to AbsAdapter unchanged.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.beans.LocationBean;

/**
 * @Desc 城市列表的适配器
 */
public class AreaListAdapter extends AbsAdapter<LocationBean.Item> {

    public AreaListAdapter(Context ctx, int layoutId) {
        super(ctx, layoutId);
    }

    @Override
    public void bindDatas(ViewHolder viewHolder, LocationBean.Item data, int pos) {

        TextView txtAreaName = viewHolder.getView(R.id.sales_area_activity_area_list_item_txt_ares_name);

        txtAreaName.setText(data.getAreaName());

    }
}
