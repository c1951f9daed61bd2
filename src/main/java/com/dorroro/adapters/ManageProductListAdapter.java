/*
 * Binds rows of the listing-management screen from BestGoodBean items through AbsAdapter's
 * bindDatas callback. Image, name, suggested max and min prices and sale price are each set only
 * when non-empty, and the share icon is chosen from isShareStock. Which value appears as cost, and
 * whether the team-price row is visible, depends on the logged-in user read from the UserBean
 * singleton.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.beans.BestGoodBean;
import com.dorroro.beans.UserBean;

/**
 * 上架管理的adapter
 *
 */
public class ManageProductListAdapter extends AbsAdapter<BestGoodBean> {

	public ManageProductListAdapter(Context context, int resourceId) {
		super(context, resourceId);
	}

	@Override
	public void bindDatas(ViewHolder holder, BestGoodBean t, int position) {
		LinearLayout lineTeamPrice = holder.getView(R.id.manage_product_activity_list_item_line_team_price);
		ImageView imgShare = holder.getView(R.id.manage_product_activity_list_item_img_share);
		ImageView imgProduct = holder.getView(R.id.manage_product_activity_list_item_img_product);
		TextView pcost = holder.getView(R.id.manage_product_activity_list_item_txt_cost);
		TextView psalePrice = holder.getView(R.id.manage_product_activity_list_item_txt_price);
		TextView pname = holder.getView(R.id.manage_product_activity_list_item_txt_pname);
		TextView teamPrice = holder.getView(R.id.manage_product_activity_list_item_txt_team_price);
		TextView txtSuggestPriceMax = holder.getView(R.id.manage_product_activity_list_item_txt_suggest_prices_max);
		TextView txtSuggestPriceMin = holder.getView(R.id.manage_product_activity_list_item_txt_suggest_prices_min);
		
		String httpPath = t.getIcon1();
		// Only a non-empty icon path triggers a load; otherwise the image view keeps what it
		// already shows.
		if (!TextUtils.isEmpty(httpPath)) {
			String path = new StringBuffer().append("https://www.shop.example").append(httpPath).toString();
			Picasso.with(getContext())
			.load(path)
			.error(R.mipmap.picture)
			.into(imgProduct);
		}
		
		String name = t.getName();
		if (!TextUtils.isEmpty(name)) {
			pname.setText(name);
		}
		
		String suggestPriceMax = t.getMarketPrice();
		if (!TextUtils.isEmpty(suggestPriceMax)) {
			txtSuggestPriceMax.setText(suggestPriceMax);
		}
		
		String suggestPriceMin = t.getPlatformPrice();
		if (!TextUtils.isEmpty(suggestPriceMin)) {
			txtSuggestPriceMin.setText(suggestPriceMin);
		}
		
		String salePrice = t.getSalePrice();
		if (!TextUtils.isEmpty(salePrice)) {
			psalePrice.setText(salePrice);
		}
		
		String isShareStock = t.getIsShareStock();
		if (!TextUtils.isEmpty(isShareStock)) {
			// "1" selects share_g3 and any other non-empty value selects share_g1; an empty value
			// leaves the icon unchanged.
			if ("1".equals(isShareStock)) {
				imgShare.setImageResource(R.mipmap.share_g3);
			}else {
				imgShare.setImageResource(R.mipmap.share_g1);
			}
		}
		
		// An empty user type skips this whole block, so neither the cost nor the team-price row is
		// touched.
		String type = UserBean.getInstance().getType();
		if (!TextUtils.isEmpty(type)) {
			// Type "1": the team price is filled in only for a master ("1"). A non-master user
			// sees the team-price row hidden. An empty master flag leaves the row as it is.
			if ("1".equals(type)) {
				String isMaster = UserBean.getInstance().getIsMaster();
				if (!TextUtils.isEmpty(isMaster)) {
					if("1".equals(isMaster)){
						String tPrice = t.getTeamPrice();
						if (!TextUtils.isEmpty(tPrice)) {
							teamPrice.setText(tPrice);
						}
					}else{
						lineTeamPrice.setVisibility(View.GONE);
					}
				}
				
				// For type "1" the cost view also shows the team price, so a master sees the same
				// value in both views.
				String cost = t.getTeamPrice();
				if (!TextUtils.isEmpty(cost)) {
					pcost.setText(cost);
				}
			}else{
				
				// Any other non-empty type hides the team-price row and shows getPrices as the
				// cost instead.
				lineTeamPrice.setVisibility(View.GONE);
				String cost = t.getPrices();
				if (!TextUtils.isEmpty(cost)) {
					pcost.setText(cost);
				}
			}
		}
	}

}
