/*
 * Fills home-page product rows from BestGoodBean items. SelfBaseAdapter supplies the holder and
 * calls bindItemViewData for each row, using the layout from getItemLayoutId. Name and function
 * text fall back to empty, and the icon is fetched by Picasso from the site host plus the bean's
 * relative path.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.BestGoodBean;
import com.dorroro.views.CustomTextView;

import java.util.List;

/**
 * 产品列表适配器
 * 
 *
 */
public class HomeGoodListAdapter extends SelfBaseAdapter<BestGoodBean> {

	public HomeGoodListAdapter(Context context,List<BestGoodBean> datas) {
		super(context,datas);
	}

	@Override
	public void bindItemViewData(CommonViewHolder holder, BestGoodBean bean,
			int position) {
		// 初始化控件
		TextView txtName = holder.getView(R.id.home_good_list_title);
		CustomTextView txtFunction = holder.getView(R.id.home_good_list_content);
		ImageView imgIcon = holder.getView(R.id.home_good_list_icon);
		
		// 加载数据
		String name = bean.getName();
		// A blank name or the literal text "null" both count as missing; setting "" clears
		// whatever an earlier bind left in the view.
		if (!TextUtils.isEmpty(name)&&!"null".equals(name)) {
			txtName.setText(name);
		}else {
			txtName.setText("");
		}
		
		String function = bean.getFunction();
		if (!TextUtils.isEmpty(function)&&!"null".equals(function)) {
			txtFunction.setText(function);
		}else {
			txtFunction.setText("");
		}
		
		String path = new StringBuffer().append("https://www.shop.example").append(bean.getIcon1()).toString();
		 // NO_CACHE makes Picasso skip its disk cache and fetch over the network on every bind;
		 // R.mipmap.picture is shown if loading fails.
		 Picasso.with(mContext)
		  .load(path)
		  .error(R.mipmap.picture)
		  .networkPolicy(NetworkPolicy.NO_CACHE)
		  .into(imgIcon);
		
	}

	@Override
	public int getItemLayoutId(int position) {
		return R.layout.frament_home_list_item;
	}

}
