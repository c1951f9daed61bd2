/*
 * Shows each bank name string as the whole text of one name view in the row; the context and
 * layout id go straight to AbsAdapter.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.widget.TextView;

import com.dorroro.R;

public class BankListAdapter extends AbsAdapter<String>{
    public BankListAdapter(Context ctx, int layoutId) {
        super(ctx, layoutId);
    }

    @Override
    public void bindDatas(ViewHolder viewHolder, String data, int pos) {
        TextView txtBankName = viewHolder.getView(R.id.sp_list_activity_sp_list_item_txt_name);
        txtBankName.setText(data);
    }
}
