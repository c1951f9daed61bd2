/*
 * Shows one tab of the user's coupons, filtered by a status code, as a list loaded ten at a time.
 * loadPagerData fetches the first page for the base controller's state machine.
 * bindDataToSuccessView reads the page count, posts a tab label with the total row count over
 * EventBus and fills the adapter. Swipe-to-refresh and scrolling to the bottom then share
 * currentPage with refreshData. refreshData replaces the list for page 1 and appends for later
 * pages.
 */
package com.dorroro.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorroro.R;
import com.dorroro.adapters.CouponListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.CouponAmountBean;
import com.dorroro.beans.CouponBean;
import com.dorroro.beans.SplitPageBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.CouponProtocol;
import com.dorroro.utils.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 优惠券管理页面
 */
public class CouponController extends BaseController {

	/**
	 * Status code sent to the server: "1", "2" and "3" get their own tab label, and "3" also picks
	 * the overdue row layout.
	 */
	private String status;
	private CouponBean bean;
	/**
	 * Assigned only in bindDataToSuccessView, so later pages never change it.
	 */
	private int totalPage;
	private CouponProtocol protocol;

	private ListView lvCoupon;
	/**
	 * Page last asked for; refresh sets it to 1, the bottom scroll raises it, and a failed later
	 * page lowers it again.
	 */
	private int currentPage = 1;

	private CouponListAdapter adapter;
	private SwipeRefreshLayout refreshLayout;

	public CouponController(Context ctx, String status) {
		super(ctx);
		this.status = status;
		protocol = new CouponProtocol(ctx);
		// The adapter is built once, before any view exists, so the row layout is fixed for the
		// controller's lifetime.
		if ("3".equals(status)) {
			adapter = new CouponListAdapter(mContext,R.layout.coupon_list_item_overdue);
		} else {
			adapter = new CouponListAdapter(mContext,R.layout.coupon_list_item);

		}
	}

	@Override
	public View initSuccessView() {

		View v = LayoutInflater.from(mContext).inflate(
				R.layout.fragment_coupon, null, false);
		lvCoupon = (ListView) v.findViewById(R.id.fragment_coupon_lv_coupon);
		refreshLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.coupon_fragment_refresh_view);
		return v;
	}

	@Override
	protected View initPagerEmpty() {
		return LayoutInflater.from(mContext).inflate(
				R.layout.coupon_fragment_empty_layout, null, false);
	}

	@Override
	public int loadPagerData() {

		int state;
		// 准备参数
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("sessionKey", UserBean.getInstance().getSessionKey());
		param.put("pageNumber", "" + currentPage);
		param.put("status", status);
		// Every request here asks for ten coupons per page.
		param.put("pageSize", "10");
		try {
			bean = protocol.loadDataFromNetWork(param);
			if (bean.getItem() != null && bean.getItem().size() >= 1) {
				state = STATE_PAGER_LOAD_SUCCESS;
			} else {
				state = STATE_PAGER_LOAD_EMPTY;
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = STATE_PAGER_LOAD_FAILED;
		}
		return state;
	}

	@Override
	public void bindDataToSuccessView() {
		super.bindDataToSuccessView();

		SplitPageBean splitPage = bean.getSplitPage();
		if (splitPage != null) {
			totalPage = splitPage.getTotalPage();

			int totalRow = splitPage.getTotalRow();

			CouponAmountBean amountBean = new CouponAmountBean();
			// Index and label are built from status and the server's row total; status "2" with
			// totalRow 7 gives index 1 and "已使用(7)".
			if ("1".equals(status)) {
				amountBean.setIndex(0);
				amountBean.setAmount("未使用(" + totalRow + ")");
			} else if ("2".equals(status)) {
				amountBean.setIndex(1);
				amountBean.setAmount("已使用(" + totalRow + ")");
			} else if ("3".equals(status)) {
				amountBean.setIndex(2);
				amountBean.setAmount("已过期(" + totalRow + ")");
			}
			// Posted only when the reply has split-page data; whatever subscribes to
			// CouponAmountBean gets one label per bound tab.
			EventBus.getDefault().post(amountBean);
		}

		adapter.setDatas(bean.getItem());

		lvCoupon.setAdapter(adapter);
	}

	private void refreshData() {
		// 准备参数
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("sessionKey", UserBean.getInstance().getSessionKey());
		param.put("pageNumber", "" + currentPage);
		param.put("status", status);
		param.put("pageSize", "10");

		new AsyncTask<HashMap<String, String>, Void, CouponBean>() {

			@Override
			protected CouponBean doInBackground(
					HashMap<String, String>... params) {

				CouponBean result;
				try {
					// The shared bean field is replaced too, and onPostExecute reads bean, which
					// here is the same object as result.
					bean = protocol.loadDataFromNetWork(params[0]);
					result = bean;
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(CouponBean result) {
				super.onPostExecute(result);

				// Stops the swipe spinner whether or not the request worked.
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				if (result != null) {
					// Page 1 comes from swipe refresh and replaces the list; higher pages come
					// from scrolling and are appended.
					if (currentPage == 1) {
						adapter.setDatas(bean.getItem());
					} else {
						adapter.addDatas(bean.getItem());

					}
				} else if (currentPage > 1) {
					// the page that failed is asked for again on the next scroll
					currentPage--;
				}

			}
		}.execute(param);

	}

	@Override
	public void initEvent() {
		super.initEvent();
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Refresh always restarts at the first page, so the reply replaces the
						// whole list.
						currentPage = 1;
						refreshData();
					}
				});
		lvCoupon.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean isBottom;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A new page is fetched only once scrolling stops with the last row visible and
				// pages remain; with currentPage 2 and totalPage 2 only the toast is shown.
				if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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
				// The bottom is reached when the visible rows end at the last item; 5 first plus 5
				// visible equals 10 total.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					isBottom = true;
				} else {
					isBottom = false;
				}
			}
		});
	}

}
