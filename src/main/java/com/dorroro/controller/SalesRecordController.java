/*
 * Shows the signed-in user's sales records as a list paged five rows at a time. loadPagerData
 * fetches page one into recordBean, and bindDataToSuccessView builds or reuses the adapter from
 * it. initEvent wires row taps, pull-to-refresh and scroll-to-bottom paging. Those later loads go
 * through refreshData, which runs the request on an AsyncTask and either replaces or appends
 * adapter rows, depending on currentPage. currentPage, totalPage and recordBean are shared by all
 * of these paths.
 */
package com.dorroro.controller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorroro.R;
import com.dorroro.activities.OrderDetailActivity;
import com.dorroro.adapters.RecordsListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.RecordsBean;
import com.dorroro.beans.SaleRecordBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.SalesRecordProtocol;
import com.dorroro.utils.ToastUtils;

import java.util.HashMap;

public class SalesRecordController extends BaseController {

	private ListView lvRecords;
	private SaleRecordBean recordBean;
	private RecordsListAdapter adapter;
	/**
	 * Page count from the first response; it stays 0 if no split-page info arrives, so the scroll
	 * listener then treats every reach of the bottom as the last page.
	 */
	private int totalPage;
	private SalesRecordProtocol protocol;
	/**
	 * 1-based page to request. onRefresh resets it to 1 and the scroll listener increments it.
	 * refreshData reads it both to build the request and to choose between replacing and appending
	 * rows.
	 */
	private int currentPage = 1;
	private SwipeRefreshLayout refreshLayout;

	public SalesRecordController(Context context) {
		super(context);
		protocol = new SalesRecordProtocol(context);
	}

	@Override
	public View initSuccessView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_sales_records, null, false);
		lvRecords = (ListView) view
				.findViewById(R.id.sales_records_activity_lv_records);
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.sales_recods_activity_refresh_layout);
		return view;
	}

	/**
	 * 加载数据: 1300 有数据, 1200 无数据, 1100 加载失败
	 */
	@Override
	public int loadPagerData() {
		int stateValue;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionKey", UserBean.getInstance().getSessionKey());
		params.put("pageSize", "5");
		params.put("pageNumber",currentPage + "");
		params.put("type", "2");
		try {
			SaleRecordBean recordBean = protocol
					.loadDataFromNetWork(params);
			// The local result is copied to the field so bindDataToSuccessView can read it; a null
			// result is stored as well.
			this.recordBean = recordBean;
			// Success needs at least one item; a null bean, a null list or an empty list all give
			// the empty state.
			if (recordBean != null && recordBean.getItem() != null
					&& recordBean.getItem().size() >= 1) {
				return STATE_PAGER_LOAD_SUCCESS;
			}
			stateValue = STATE_PAGER_LOAD_EMPTY;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from the network call or parsing becomes the failure state instead of
			// propagating.
			stateValue = STATE_PAGER_LOAD_FAILED;
		}
		return stateValue;
	}

	
	/**
	 * Fetches currentPage off the UI thread. Page 1 replaces the adapter rows and later pages are
	 * appended. The background step also overwrites the recordBean field.
	 */
	private void refreshData() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("sessionKey", UserBean.getInstance().getSessionKey());
		param.put("pageSize", "5");
		param.put("pageNumber", currentPage + "");
		param.put("type", "2");
		new AsyncTask<HashMap<String, String>, Void, SaleRecordBean>() {

			@Override
			protected SaleRecordBean doInBackground(
					HashMap<String, String>... params) {
				try {
					recordBean = protocol
							.loadDataFromNetWork(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request yields null, so onPostExecute only stops the spinner and
					// leaves the list as it was.
					return null;
				}
				return recordBean;
			}

			@Override
			protected void onPostExecute(SaleRecordBean recordBean) {
				super.onPostExecute(recordBean);
				// The spinner is stopped whether or not the load succeeded.
				if (refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}

				if (recordBean != null) {
					if (currentPage == 1) {
						adapter.setDatas(recordBean.getItem());
					} else {
						adapter.addDatas(recordBean.getItem());
					}
				}

			};
		}.execute(param);
	}

	/**
	 * 数据正常加载时,为ListView设置展示内容的适配器
	 */
	@Override
	public void bindDataToSuccessView() {
		super.bindDataToSuccessView();
		// totalPage is updated only when split-page info is present; otherwise the previous value
		// is kept.
		if (recordBean.getSplitPage() != null)
			totalPage = recordBean.getSplitPage().getTotalPage();
		// The adapter is created and attached once; later binds reuse it and only swap its data.
		if (adapter == null)

		{
			adapter = new RecordsListAdapter(mContext,
					R.layout.sales_records_list_item);
			lvRecords.setAdapter(adapter);
		}
		adapter.setDatas(recordBean.getItem());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 给ListView添加点击和滚动监听器,并设置下拉刷新监听
	 */
	@Override
	public void initEvent() {
		super.initEvent();
		lvRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						OrderDetailActivity.class);
				// The tapped row's getOrderIds value is passed to the detail screen under the
				// orderId extra.
				intent.putExtra("orderId", ((RecordsBean) adapter.getItem(position))
						.getOrderIds());
				mContext.startActivity(intent);
			}
		});
		
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				 // Resetting to page 1 makes refreshData replace the rows instead of appending to
				 // them.
				 currentPage = 1;
				 refreshData();
			}
		});

		lvRecords.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set by onScroll when the last row is visible, and read once scrolling stops.
			private boolean isBottom;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isBottom) {
					if (scrollState == SCROLL_STATE_IDLE) {
						// Example: with totalPage 3, stopping at the bottom on page 1 requests
						// page 2 and appends it; on page 3 only the no-more-data toast appears.
						if (currentPage < totalPage) {
							currentPage++;
							refreshData();
						} else {
							ToastUtils.showToast("没有数据了", mContext);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last row is on screen when the first visible index plus the visible count
				// reaches the total, e.g. 3 + 2 == 5; an empty list (0 + 0 == 0) also counts as
				// the bottom.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					// 触摸到了底部
					isBottom = true;
				} else {
					isBottom = false;
				}
			}
		});
	}
}
