/*
 * Binds each contact into a row with name, position, company and a call button, and shows an end
 * divider only under the last row. Tapping the call button dials the contact's mobile number
 * directly when the CALL_PHONE permission is held; otherwise it asks for the permission with
 * request code 110 and places no call, so the user taps again after granting it. The context is
 * cast to Activity for that request, so the adapter must be built with an Activity context.
 */
package com.dorroro.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.ContactBean;

import java.util.List;

public class ContactListAdapter extends SelfBaseAdapter<ContactBean.Item> {
    //联系人列表的适配器
    public ContactListAdapter(Context context, List<ContactBean.Item> datas) {
        super(context, datas);
    }

    @Override
    public void bindItemViewData(CommonViewHolder viewHolder, final ContactBean.Item data, int position) {
        TextView txtName = (TextView) viewHolder.getView(R.id.my_customer_activity_list_item_txt_name);//姓名
        TextView txtDuties = (TextView) viewHolder.getView(R.id.my_customer_activity_list_item_txt_duties);//职位
        TextView txtCompany = (TextView) viewHolder.getView(R.id.my_customer_activity_list_item_txt_company);//公司
        ImageView imgCall = (ImageView) viewHolder.getView(R.id.my_customer_activity_list_item_img_call);
        View endLine = viewHolder.getView(R.id.item_contact_end);

        // Only the item at mDatas.size() - 1 shows the divider; every other row hides it, which
        // also resets a row reused from the last position.
        if (position == mDatas.size() - 1) {
            endLine.setVisibility(View.VISIBLE);
        } else {
            endLine.setVisibility(View.GONE);
        }

        String name = data.getUserName();
        // An empty or null name or position is set to "", so a reused row does not keep the
        // previous contact's text.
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
            txtCompany.setText(company);
        }

        imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The number is read from the item at tap time; e.g. mobile "123" gives the URI
                // "tel:123".
                Uri telUri = Uri.parse("tel:" + data.getMobile());
                intent.setData(telUri);
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE}, 110);
                }else{
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemLayoutId(int position) {
        return R.layout.contact_activity_list_item;
    }
}
