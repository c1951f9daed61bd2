/*
 * Binds each coupon's type label, provider name, expiry time and amount into the views of the row
 * passed in through the holder.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.beans.CouponBean;

public class CouponListAdapter extends AbsAdapter<CouponBean.Item> {
    public CouponListAdapter(Context ctx, int layoutId) {
        super(ctx, layoutId);
    }


    @Override
    public void bindDatas(ViewHolder viewHolder, CouponBean.Item data, int pos) {
        TextView txtCouponName = viewHolder.getView(R.id.coupon_list_item_txt_coupon_name);
        TextView txtSpName = viewHolder.getView(R.id.coupon_list_item_sp_name);
        TextView txtDeadline = viewHolder.getView(R.id.coupon_list_item_day_end);//结束时间
        TextView txtAmount = viewHolder.getView(R.id.coupon_list_item_txt_coupon_amount);//优惠券金额
        String deadline = data.getFailureTime();

        // Each field is set only when non-empty, so on a reused row an empty field keeps the text
        // of the coupon shown there before.
        if(!TextUtils.isEmpty(deadline)){
            txtDeadline.setText(deadline);
        }

        String amount = data.getCouponsPrice();

        if(!TextUtils.isEmpty(amount)){
            txtAmount.setText(amount);
        }

        String spName = data.getSpName();

        if(!TextUtils.isEmpty(spName)){
            txtSpName.setText(spName);
        }

        // Type "1" is labelled as a voucher and type "2" as usable above a spend threshold, e.g.
        // consumePrice "100" reads "满100可用"; any other type leaves the name view as it was.
        String type = data.getType();
        if("1".equals(type)){
            txtCouponName.setText("代金券");
        }else if("2".equals(type)){
            txtCouponName.setText("满"+data.getConsumePrice()+"可用");
        }
    }
}
