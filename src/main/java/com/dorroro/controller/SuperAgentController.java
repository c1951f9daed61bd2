/*
 * Shows the super agent's paged product list and sends taps on to other screens. loadPagerData
 * fetches the first page into the bean field. bindDataToSuccessView turns that bean into a fresh
 * adapter and decides whether pull-up loading is allowed. GetDataTask later refreshes or extends
 * the same adapter. currentPage and totalPage are shared by the first load and every task: refresh
 * resets the counter to 1 and load-more advances it. initSuccessView must run before initEvent,
 * because the listeners attach to the views and popup it creates.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.ManageMyProductActivity;
import com.dorroro.activities.MasterMakePriceActivity;
import com.dorroro.activities.ProductDetailActivity;
import com.dorroro.activities.SalesRecordsActivity;
import com.dorroro.activities.SampleProductActivity;
import com.dorroro.adapters.HomeGoodListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.BestGoodBean;
import com.dorroro.beans.GoodBean;
import com.dorroro.beans.SplitPageBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.SuperAgentProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 超级代理逻辑
 * 
 */
public class SuperAgentController extends BaseController {
	/**
	 * Page count from the last first-page load; it keeps its earlier value when a response has no
	 * split-page data.
	 */
	private int totalPage;
	/**
	 * One-based page counter sent as pageNumber; refresh sets it back to 1 and load-more
	 * pre-increments it.
	 */
	private int currentPage = 1;
	private int pagerSize = 10;
	private SuperAgentProtocol protocol;
	private Button mBtnSamPro;
	private boolean isShowing;
	private XListView lvStorageRack;// ListView控件
	private HomeGoodListAdapter adapter;// 适配器
	/**
	 * Response of the first-page load, read by bindDataToSuccessView and by both popup buttons.
	 */
	private GoodBean bean;
	/**
	 * Index into the first-page response's items, used by the popup buttons.
	 */
	private int pos;
	private PopupWindow masterMakePriceWindow;
	private Button btnRecord;
	private Button btnManageMyProduct;
	private Button btnMasterMakePrice;
	private Button btnSaleProduct;
	/**
	 * Copy of the first page's items handed to the adapter, so the adapter never holds the
	 * response's own list object.
	 */
	private ArrayList<BestGoodBean> datas;

	public SuperAgentController(Context context) {
		super(context);
		protocol = new SuperAgentProtocol(context);
	}

	@Override
	public View initSuccessView() {
		View view = mLayoutInflater.inflate(R.layout.activity_super_agent,
				null, false);

		// 根据view查找控件
		btnRecord = (Button) view
				.findViewById(R.id.super_agent_activity_img_record);

		btnManageMyProduct = (Button) view
				.findViewById(R.id.super_agent_activity_img_manage_my_product);
		mBtnSamPro = (Button) view
				.findViewById(R.id.super_agent_activity_img_sample_product);

		lvStorageRack = (XListView) view
				.findViewById(R.id.super_agent_activity_lv_my_storage_rack);

		// Pull-down refresh is always on, while pull-up loading is switched on or off from the
		// page count once data arrives.
		lvStorageRack.setPullRefreshEnable(true);

		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.make_privce_window_layout, null);
		btnMasterMakePrice = (Button) contentView
				.findViewById(R.id.make_price_window_layout_btn_make_price);
		btnSaleProduct = (Button) contentView
				.findViewById(R.id.make_price_window_layout_btn_sale_product);

		// The popup spans the full width and wraps its height; its buttons come from their own
		// inflated layout, not from the page view.
		masterMakePriceWindow = new PopupWindow(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		masterMakePriceWindow.setContentView(contentView);

		masterMakePriceWindow.setOutsideTouchable(true);
		// An outside-touchable popup is given a background drawable because PopupWindow uses its
		// background to catch outside touches and dismiss itself.
		masterMakePriceWindow.setBackgroundDrawable(new ColorDrawable());
		masterMakePriceWindow.setContentView(contentView);

		return view;
	}

	@Override
	protected View initPagerEmpty() {
		View emptyView = super.initPagerEmpty();
		TextView textView = (TextView) emptyView.findViewById(R.id.textView);
		textView.setText("您当前还没有代理任何商品！");
		return emptyView;
	}

	@Override
	public int loadPagerData() {
		// Requests the page held in currentPage, which is 1 on the first load, with ten items per
		// page.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionKey", UserBean.getInstance().getSessionKey());
		params.put("pageNumber", currentPage + "");
		params.put("pageSize", pagerSize + "");
		try {
			bean = protocol.loadDataFromNetWork(params);
			// A null response or an empty item list gives the empty state. A null item list throws
			// inside the try and gives the failed state, as does any network or parsing exception.
			if (bean == null || bean.getItem().size() == 0) {
				return STATE_PAGER_LOAD_EMPTY;
			}
			return STATE_PAGER_LOAD_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return STATE_PAGER_LOAD_FAILED;
		}
	}

	@Override
	public void bindDataToSuccessView() {
		super.bindDataToSuccessView();
		// Without split-page data totalPage keeps its earlier value, which is 0 on the first load
		// and so leaves pull-up disabled; totalPage 3 enables it, totalPage 1 disables it.
		SplitPageBean splitPage = bean.getSplitPage();
		if (splitPage != null) {
			totalPage = bean.getSplitPage().getTotalPage();
		}
		if (totalPage > 1) {
			lvStorageRack.setPullLoadEnable(true);
		} else {
			lvStorageRack.setPullLoadEnable(false);
		}

		// A new adapter is built on each bind, replacing any items that earlier loads had
		// appended.
		datas = new ArrayList<BestGoodBean>();
		datas.addAll(bean.getItem());
		adapter = new HomeGoodListAdapter(mContext, datas);
		lvStorageRack.setAdapter(adapter);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		btnRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SalesRecordsActivity.class);
				mContext.startActivity(intent);
			}
		});
		mBtnSamPro.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SampleProductActivity.class);
				mContext.startActivity(intent);
			}
		});
		// Mode 16 is load-more; GetDataTask treats every other mode, 8 included, as a refresh.
		lvStorageRack.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new GetDataTask(8).execute();
			}

			@Override
			public void onLoadMore() {
				new GetDataTask(16).execute();
			}
		});
		lvStorageRack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shifts the clicked row down by one before reading the adapter, so list position
				// 1 opens adapter item 0, passing that item's pids and ids as extras.
				position -= 1;
				Intent intent = new Intent(mContext, ProductDetailActivity.class);
				intent.putExtra("productIds", adapter.getItem(position)
						.getPids());
				intent.putExtra("ids", adapter.getItem(position).getIds());
				mContext.startActivity(intent);
			}
		});
		masterMakePriceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Restores full window opacity whenever the popup closes.
				backgroundAlpha(1f);
			}
		});
		// 出售商品
		btnSaleProduct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProductDetailActivity.class);
				// Reads the item at pos from the first-page response, not from the adapter, and
				// closes the popup after starting the next screen.
				intent.putExtra("productIds", SuperAgentController.this.bean
						.getItem().get(pos).getPids());
				intent.putExtra("ids", SuperAgentController.this.bean.getItem()
						.get(pos).getIds());
				mContext.startActivity(intent);
				masterMakePriceWindow.dismiss();
			}
		});
		// 大师定价
		btnMasterMakePrice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						MasterMakePriceActivity.class);
				intent.putExtra("productIds", SuperAgentController.this.bean
						.getItem().get(pos).getPids());
				intent.putExtra("ids", SuperAgentController.this.bean.getItem()
						.get(pos).getIds());
				mContext.startActivity(intent);
				masterMakePriceWindow.dismiss();
			}
		});

		// 管理我的商品
		btnManageMyProduct.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ManageMyProductActivity.class);
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * 
	 * 设置窗口背景透明度
	 */

	public void backgroundAlpha(float bgAlpha) {
		// Casts the context to Activity, so this controller must be built with an Activity; the
		// change applies to the whole host window.
		WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
				.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0

		((Activity) mContext).getWindow().setAttributes(lp);
	}

	/**
	 * Runs one refresh or load-more request off the main thread, then merges the result into the
	 * existing adapter back on the main thread.
	 */
	class GetDataTask extends AsyncTask<Void, Void, GoodBean> {

		private int mode;

		public GetDataTask(int mode) {
			this.mode = mode;
		}

		// 后台处理部分
		@Override
		protected GoodBean doInBackground(Void... params) {
			GoodBean bean = null;
			if (mode == 16) { // 加载更多
				// Example: with totalPage 3 and currentPage 1 the pre-increment sends pageNumber
				// 2; the counter is advanced before the request, so it stays advanced even if the
				// request throws.
				if (currentPage <= totalPage) { // 判断是否还有更多页数据
					LogUtils.d("上拉加载更多信息");
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("sessionKey", UserBean.getInstance().getSessionKey());
					map.put("pageNumber", ++currentPage + "");
					map.put("pageSize", pagerSize + "");
					try {
						bean = protocol.loadDataFromNetWork(map);
					} catch (Exception e) {
						e.printStackTrace();
						// doInBackground runs on a worker thread, so the failure toast is posted
						// to the main handler to be shown on the main thread.
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast("加载失败！", mContext);
							}
						});
					}

				}
			} else {
				// 下拉刷新返回,应该重头再加数据
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("sessionKey", UserBean.getInstance().getSessionKey());
				// Refresh always restarts from page 1, which also makes the next load-more request
				// ask for page 2.
				currentPage = 1;
				param.put("pageNumber", currentPage + "");
				param.put("pageSize", pagerSize + "");
				try {
					bean = protocol.loadDataFromNetWork(param);
				} catch (Exception e) {
					e.printStackTrace();
					mMainHandler.post(new Runnable() {

						@Override
						public void run() {
							ToastUtils.showToast("刷新失败", mContext);
						}
					});
				}
			}
			// Null here means load-more was skipped because no pages remained, or one of the
			// requests failed.
			return bean;
		}

		@Override
		protected void onPostExecute(GoodBean result) {
			if (mode == 16) { // 加载更多
				// The adapter exists only after a successful first bind, so results that arrive
				// before it are dropped; a null or empty load-more result marks the footer as
				// having reached the bottom.
				if (adapter != null && result != null
						&& result.getItem().size() > 0) {
					adapter.addAdapterData(result.getItem());
				} else {
					// 加载失败，到达底部
					lvStorageRack.getFootView().isArriveBottom(true);
				}
			} else {
				if (result != null && adapter != null
						&& result.getItem().size() > 0) {
					// A refresh with data replaces the adapter's items and decides pull-up loading
					// again from the new page count; a failed or empty refresh leaves the current
					// list untouched.
					adapter.setChangeAdapterData(result.getItem());
					// 设置是否可以加载
					if (result.getSplitPage() != null && result.getSplitPage().getTotalPage() > 1) {
						lvStorageRack.setPullLoadEnable(true);
					} else {
						lvStorageRack.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();
				}
			}
			// 刷新完成，复位刷新界面
			if (lvStorageRack != null) {
				lvStorageRack.stopRefresh();
				lvStorageRack.stopLoadMore();
			}
			super.onPostExecute(result);
		}

	}
}
