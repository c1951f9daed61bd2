/*
 * Lists the user's collected plans, opens a plan's detail page on tap, and deletes the checked
 * plans. loadPagerData fetches the collection into mMyCollectBean. Its item list is then shared by
 * the adapter, the check boxes and onDeleteCollect, so check state lives on the items rather than
 * on the rows. Deletion posts the checked ids asynchronously and returns to the main handler to
 * show the result. A successful delete and a detail page that returns RESULT_OK both reload
 * through triggerLoadData. The context must be an Activity, since it is cast and used for
 * startActivityForResult.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.PlanDetailsActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.MyCollectBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.CollectProtocal;
import com.dorroro.protocal.MyCollectProtocal;
import com.dorroro.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MyCollectController extends BaseController {
	/**
	 * Sent as the my_collect extra to the detail page.
	 */
	public static final String EXTRA_INTENT = "mycollectcontroller";
	private static final String TAG = "MyCollectController";
	private View mRootView;
	private ListView mCollectList;
	private final MyCollectProtocal mProtocal;
	private MyCollectBean mMyCollectBean;
	/**
	 * Request maps reused across calls and cleared before each use, so no key from an earlier
	 * request remains.
	 */
	private final HashMap<String, String> mParams;
	private CollectListAdapter mCollectListAdapter;
	private final HashMap<String, String> mCollectParamsMap;
	private final CollectProtocal mCollectProtocal;
	//删除收藏的时候需要的id的集合
	private ArrayList<String> mIdsList;
	private Activity mActivity;

	public MyCollectController(Context context) {
		super(context);
		mActivity = (Activity) context;
		mIdsList = new ArrayList<>();
		mProtocal = new MyCollectProtocal(context);
		mCollectProtocal = new CollectProtocal(context);
        mCollectParamsMap = new HashMap<>();
		mParams = new HashMap<>();
		}

	@Override
	public View initSuccessView() {

		mRootView = mLayoutInflater.inflate(R.layout.controller_mycollect, null);
		mCollectList = (ListView) mRootView.findViewById(R.id.my_collect_lv);

		return mRootView;
	}

	@Override
	protected View initPagerEmpty() {
		TextView mTextView = new TextView(mContext);
		mTextView.setText("您还没有收藏任何计划书！");
		mTextView.setTextSize(23);
		// "lightgray" is one of the color names parseColor accepts.
		mTextView.setTextColor(Color.parseColor("lightgray"));
		mTextView.setGravity(Gravity.CENTER);
		return mTextView;
	}
	@Override
	public void initEvent() {
		mCollectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mActivity,PlanDetailsActivity.class);
				// The position indexes the same item list the adapter displays.
				String ids = mMyCollectBean.item.get(position).ids;
				intent.putExtra("my_collect",EXTRA_INTENT);
				intent.putExtra("ids",ids);
				intent.putExtra("sessionKey", UserBean.getInstance().getSessionKey());
				// Request code 8888 is matched in onActivityResult to reload when the detail page
				// returns RESULT_OK.
				mActivity.startActivityForResult(intent,8888);
			}
		});
	}

	@Override
	public int loadPagerData() {

		int mPagerStateResult;

		mParams.clear();
		mParams.put("sessionKey", UserBean.getInstance().getSessionKey());


		try {

			mMyCollectBean = mProtocal.loadDataFromNetWork(mParams);
			// A zero-length item list gives the empty page. Any other outcome without an
			// exception, including a null bean, gives success.
			if (mMyCollectBean != null && mMyCollectBean.item.size() == 0) {
				mPagerStateResult = STATE_PAGER_LOAD_EMPTY;
			} else {
				mPagerStateResult = STATE_PAGER_LOAD_SUCCESS;
			}

		} catch (Exception e) {
			e.printStackTrace();
			mPagerStateResult = STATE_PAGER_LOAD_FAILED;
		}

		return mPagerStateResult;
	}

	@Override
	public void bindDataToSuccessView() {
		super.bindDataToSuccessView();

		// Built on the bean's own list, so check box changes write straight into the items that
		// onDeleteCollect scans.
		mCollectListAdapter = new CollectListAdapter(mContext, mMyCollectBean.item);

		mCollectList.setAdapter(mCollectListAdapter);
	}

	/**
	 * 删除收藏的计划书
	 */
	public void onDeleteCollect() {

		// Rebuilt on every call from the items currently checked.
		mIdsList.clear();
		for (MyCollectBean.MyCollectItem mItem : mMyCollectBean.item) {
			if (mItem.isChecked) {
				mIdsList.add(mItem.ids);
			}
		}

		if (mIdsList.size() == 0){
			ToastUtils.showToast("请选择需要删除的计划书",mContext);
		}else {

			mCollectParamsMap.clear();

			mCollectParamsMap.put("sessionKey", UserBean.getInstance().getSessionKey());
			mCollectParamsMap.put("opType","2"); // 2 == 取消收藏

			// Each id is followed by a comma, e.g. ids 12 and 40 give "12,40,".
			String mIds = "";
			for (String id : mIdsList) {
				mIds = mIds + id + ",";
			}

			mCollectParamsMap.put("ids", mIds);

			// OkHttp runs these callbacks off the main thread, so every toast and reload is posted
			// to mMainHandler.
			mCollectProtocal.executeAsyncNetwork(mCollectParamsMap, "post", new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {

					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast("删除收藏失败",mContext);
						}
					});
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// A response that is not successful produces no message at all.
					if (response.isSuccessful()){
						final CollectProtocal.CollectBean bean = mCollectProtocal.processJson(response.body().string());

						// 0 means deleted and reloads the list, 1 shows a failure toast, and -1
						// hands the server message to relogin. Any other code does nothing.
						switch (bean.code){

							case 0:
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtils.showToast("删除收藏成功",mContext);
										// The reload drops the deleted rows and switches to the
										// empty page when none remain.
										triggerLoadData();
									}
								});
								break;
							case 1:
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtils.showToast("取消收藏失败",mContext);
									}
								});
								break;
							case -1:
								mMainHandler.post(new Runnable() {
									@Override
									public void run() {
										mCollectProtocal.relogin(bean.msg);
									}
								});
								break;
						}
					}
				}
			});

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 8888 && resultCode == Activity.RESULT_OK){
			Log.d("xxx","MyCollectController --> onActivityResult");
			triggerLoadData();
		}
	}

	//适配器
	class CollectListAdapter extends SelfBaseAdapter<MyCollectBean.MyCollectItem>{

		public CollectListAdapter(Context context, List<MyCollectBean.MyCollectItem> datas) {
			super(context, datas);
		}

		@Override
		public int getItemLayoutId(int reletiveItemPosition) {
			return R.layout.item_suppler_plan;
		}

		@Override
		public void bindItemViewData(CommonViewHolder itemViewHolder, final MyCollectBean.MyCollectItem data,
									 final int position) {

            ImageView item_suppler_plan_iv = (ImageView) itemViewHolder.getView(R.id.item_suppler_plan_iv);
            TextView item_suppler_plan_tv = (TextView) itemViewHolder.getView(R.id.item_suppler_plan_tv);
			CheckBox item_suppler_check = (CheckBox) itemViewHolder.getView(R.id.item_suppler_check);

			// The listener is replaced before setChecked below. On a recycled row, the old
			// listener would otherwise fire for its previous position and overwrite that item's
			// check state.
			item_suppler_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mMyCollectBean.item.get(position).isChecked = isChecked;
				}
			});

			// picPath is appended to the site root. A failed load shows picture2.
			Picasso.with(mContext)
					.load("https://www.shop.example" + data.picPath)
					.error(R.mipmap.picture2)
					.into(item_suppler_plan_iv);

			item_suppler_plan_tv.setText(data.subTitle);

			item_suppler_check.setChecked(mMyCollectBean.item.get(position).isChecked);

		}
	}
}
