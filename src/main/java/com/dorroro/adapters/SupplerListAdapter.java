/*
 * Shows a supplier list with one text per row holding the supplier's name, using the row layout id
 * given to the constructor.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.beans.SupplierBean;

public class SupplerListAdapter extends AbsAdapter<SupplierBean> {

    public SupplerListAdapter(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public void bindDatas(ViewHolder vh, SupplierBean item, int position) {
        TextView txtName = vh.getView(R.id.sp_list_activity_sp_list_item_txt_name);
        txtName.setText(item.getName());
    }
}
