/*
 * Fills a contact-picker row with the contact's name, position and company, and makes its edit
 * icon open EditContactActivity for that contact.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.EditContactActivity;
import com.dorroro.beans.ContactBean;

public class SelectContactListAdapter extends AbsAdapter<ContactBean.Item> {

    /**
     * layout is the row layout id that AbsAdapter inflates for each row.
     */
    public SelectContactListAdapter(Context context, int layout) {
        super(context, layout);
    }

    @Override
    public void bindDatas(ViewHolder viewHolder, final ContactBean.Item data, int position) {
        TextView txtName = viewHolder.getView(R.id.select_contact_list_item_txt_name);
        TextView txtDuties = viewHolder.getView(R.id.select_contact_list_item_txt_duties);
        TextView txtCompany = viewHolder.getView(R.id.select_contact_list_item_txt_company);
        ImageView imgEdit = viewHolder.getView(R.id.select_contact_list_img_edit);

        // Empty fields are written as blank text, so a recycled row does not keep the previous
        // contact's values.
        String name = data.getUserName();
        if (!TextUtils.isEmpty(name)) {
            txtName.setText(name);
        } else {
            txtName.setText("");
        }

        String duties = data.getUserPosition();
        if (!TextUtils.isEmpty(duties)) {
            txtDuties.setText(duties);
        } else {
            txtDuties.setText("");
        }

        String company = data.getCustomerName();
        if (!TextUtils.isEmpty(company)) {
            txtCompany.setText(company);
        } else {
            txtCompany.setText("");
        }

        // A new listener is bound on every call, capturing this row's data, so a recycled row's
        // edit icon opens the contact it now shows; EditContactActivity receives only the ids
        // extra.
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getContext(), EditContactActivity.class);
                intent.putExtra("ids", data.getIds());
                getContext().startActivity(intent);
            }
        });
    }
}
