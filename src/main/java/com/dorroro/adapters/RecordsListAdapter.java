/*
 * Binds promotion-record rows from RecordsBean. Each row shows the order time, money, product name
 * and "x" plus quantity, along with an icon that Picasso loads from the site host plus the bean's
 * relative path.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.beans.RecordsBean;

/**
 * 推广记录适配器
 * 
 *
 */
public class RecordsListAdapter extends AbsAdapter<RecordsBean> {
	
	public RecordsListAdapter(Context context, int resourceId) {
		super(context, resourceId);
	}
	@Override
	public void bindDatas(ViewHolder holder, RecordsBean t, int position) {
		TextView txtTime = holder.getView(R.id.order_list_item_txt_date);
		txtTime.setText(t.getOrderTime());
		TextView txtMoney = holder.getView(R.id.order_list_item_txt_order_money);
		// Money is shown exactly as the bean gives it, with no unit suffix.
		txtMoney.setText(t.getOrderMoney());
		TextView pName = holder.getView(R.id.order_list_item_txt_product_name);
		pName.setText(t.getProduct_name());
		TextView orderNum = holder.getView(R.id.order_list_item_txt_product_amount);
		orderNum.setText("x"+t.getProductNum());
		ImageView icon = holder.getView(R.id.order_activity_list_item_img_icon);
		String path = new StringBuffer().append("https://www.shop.example").append(t.getIcon()).toString();

		// R.mipmap.picture2 is shown when the icon fails to load.
		Picasso.with(getContext())
		.load(path)
		.error(R.mipmap.picture2)
		.into(icon);
	}

}
