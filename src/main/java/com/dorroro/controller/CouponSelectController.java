/*
 * Lets the user pick one unused coupon, always asking the server for status "1", ten per page.
 * Coupons whose minimum spend is above the order price are filtered out first. loadPagerData
 * fetches page 1, bindDataToSuccessView filters it and binds it, and scrolling to the bottom loads
 * later pages through refreshData with the same filter. The confirm button posts each checked
 * coupon over EventBus and closes the hosting Activity. mContext must therefore be an Activity.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.dorroro.R;
import com.dorroro.adapters.SelectCouponListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.CouponBean;
import com.dorroro.beans.SplitPageBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.CouponProtocol;
import com.dorroro.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择优惠券页面
 */
public class CouponSelectController extends BaseController {

	private CouponBean bean;
	private int totalPage;// 总的页码数
	private CouponProtocol protocol;
	private Button btnConfirm;// 确定按钮

	private ListView lvCoupon;
	private int currentPage = 1;

	private SelectCouponListAdapter adapter;

	/**
	 * Order amount as text; couponFilter parses it as a float to compare with each coupon's
	 * minimum spend.
	 */
	private String price;

	public CouponSelectController(Context ctx, String price) {
		super(ctx);
		this.price = price;
		protocol = new CouponProtocol(ctx);
		adapter = new SelectCouponListAdapter(ctx);
	}
	
	@Override
	public View initSuccessView() {

		View v = mLayoutInflater.inflate(R.layout.activity_coupon_select, null,
				false);
		btnConfirm = (Button) v
				.findViewById(R.id.coupon_select_activity_btn_confirm);
		lvCoupon = (ListView) v
				.findViewById(R.id.coupon_select_activity_lv_coupon);
		return v;
	}
	
	@Override
	public int loadPagerData() {

		int state;
		// 准备参数
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("sessionKey", UserBean.getInstance().getSessionKey());
		param.put("pageNumber", "" + currentPage);
		// Only status "1" coupons are requested here.
		param.put("status", "1");
		param.put("pageSize", "10");
		try {
			bean = protocol.loadDataFromNetWork(param);
			// A null bean, a null list or an empty list gives the empty state; at least one coupon
			// gives success.
			if (bean == null || bean.getItem() ==null ||  bean.getItem().size() < 1) {
				state = STATE_PAGER_LOAD_EMPTY;
			} else {
				state = STATE_PAGER_LOAD_SUCCESS;
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = STATE_PAGER_LOAD_FAILED;
		}
		return state;
	}

	private void refreshData() {

		// 准备参数
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("sessionKey", UserBean.getInstance().getSessionKey());
		param.put("pageNumber", "" + currentPage);
		param.put("status", "1");
		param.put("pageSize", "10");

		new AsyncTask<HashMap<String, String>, Void, CouponBean>() {

			@Override
			protected CouponBean doInBackground(HashMap<String, String>... params) {

				try {
					bean = protocol.loadDataFromNetWork(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return bean;
			}

			@Override
			protected void onPostExecute(CouponBean result) {
				super.onPostExecute(result);
				// A null list is treated like a failure; otherwise the page is filtered before
				// display, so a page may show fewer than ten rows.
				if (result != null && result.getItem() != null) {
					//优惠券过滤
					couponFilter(result.getItem());
					
					// Page 1 replaces the adapter's data; later pages are appended.
					if (currentPage == 1) {

						adapter.setData(result.getItem());
					} else {
						adapter.addData(result.getItem());
					}
				} else if (currentPage > 1) {
					// the page that failed is asked for again on the next scroll
					currentPage--;
				}
			}
		}.execute(param);

	}
	
	@Override
	public void bindDataToSuccessView() {
		super.bindDataToSuccessView();
		// totalPage is taken only from this first response; pages loaded by scrolling do not
		// update it.
		SplitPageBean splitPage = bean.getSplitPage();
		if (splitPage != null) {
			totalPage = splitPage.getTotalPage();
		}
		//优惠券过滤
		couponFilter(bean.getItem());
		
		adapter.setData(bean.getItem());
		lvCoupon.setAdapter(adapter);
	}

	/**
	 * 优惠券页面过滤使用条件
	 * @param items
	 */
	private void couponFilter(ArrayList<CouponBean.Item> items) {
		int size = items.size();
		// Unusable coupons are collected first and removed in one step afterwards, so the index
		// loop over the list is not disturbed by removals.
		ArrayList<CouponBean.Item> unusable = new ArrayList<CouponBean.Item>();
		for(int i = 0; i < size; i++){
			//如果是消费券
			if("2".equals(items.get(i).getType())){
				//消费金额
				String consumePrice = items.get(i).getConsumePrice();
				if(!TextUtils.isEmpty(consumePrice)){
					// Only type "2" coupons with a non-empty minimum spend are checked; with price
					// "50", a limit of "100" is removed and a limit of "30" is kept.
					float orderPrice = Float.parseFloat(price);
					float limit = Float.parseFloat(consumePrice);
					//满足不了消费金额
					if(orderPrice < limit){
						unusable.add(items.get(i));
					}
				}
			}
		}
		//把所有可删除的数据都删除掉
		items.removeAll(unusable);
		
		
	}

	@Override
	public void initEvent() {
		super.initEvent();
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check map is keyed by list position, so each position up to the adapter's
				// count is looked up.
				HashMap<Integer, CouponBean.Item> map = adapter.getCheckMap();
				for (int i = 0; i < adapter.getCount(); i++) {
					CouponBean.Item item = map.get(i);
					if(item != null){//取得数据，发送数据给接收方
						// Each checked item found is posted to EventBus subscribers of
						// CouponBean.Item, and the Activity is asked to finish.
						EventBus.getDefault().post(item);
						((Activity)mContext).finish();
					}
				}
			}
		});
		lvCoupon.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean isBottom;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Same bottom-of-list rule as the coupon tabs: fetch the next page while
					// currentPage < totalPage, otherwise show a toast.
					if (currentPage < totalPage) {
						currentPage++;
						refreshData();
						
					} else {
						ToastUtils.showToast("没有数据了", mContext);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					isBottom = true;
				} else {
					isBottom = false;
				}
			}
		});
	}
}
