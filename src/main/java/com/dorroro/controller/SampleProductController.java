/*
 * Loads the user's sample-product applications in a single request and lists them. loadPagerData
 * sends only the session key and keeps the result in mSampleProductBean. bindDataToSuccessView
 * then wraps its items in SampleProductAdapter, which fills each row with an image, title, apply
 * date and status label. There is no paging or refresh.
 */
package com.dorroro.controller;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.SampleProductBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.SampleProductProtocal;

import java.util.HashMap;
import java.util.List;

public class SampleProductController extends BaseController {
	private ListView mSampleLv;
	private final SampleProductProtocal mProtocal;
	private SampleProductBean mSampleProductBean;
	private SampleProductAdapter mAdapter;

	public SampleProductController(Context context) {
		super(context);
		mProtocal = new SampleProductProtocal(context);
	}

	@Override
	public View initSuccessView() {
		View view = mLayoutInflater.inflate(
				R.layout.controller_sample_product_view, null);

		mSampleLv = (ListView) view
				.findViewById(R.id.controller_sample_product_lv);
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
		try {
			SampleProductBean sampleProductBean = mProtocal
					.loadDataFromNetWork(params);

			mSampleProductBean = sampleProductBean;

			// Success needs a non-null bean with at least one item; an empty item list gives the
			// empty state.
			if (sampleProductBean != null && sampleProductBean.item.size() != 0) {
				return STATE_PAGER_LOAD_SUCCESS;
			}
			stateValue = STATE_PAGER_LOAD_EMPTY;

		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from the request or from parsing become the failure state.
			stateValue = STATE_PAGER_LOAD_FAILED;
		}
		return stateValue;
	}

	@Override
	public void bindDataToSuccessView() {
		// A new adapter is built on every bind, wrapping the item list from the last successful
		// load.
		mAdapter = new SampleProductAdapter(mContext,
				mSampleProductBean.item);
		mSampleLv.setAdapter(mAdapter);
	}

	/**
	 * Fills item_sample_product_view rows, finding each child view by id through CommonViewHolder.
	 */
	class SampleProductAdapter extends
			SelfBaseAdapter<SampleProductBean.SampleProductItem> {

		public SampleProductAdapter(
				Context context,
				List<com.dorroro.beans.SampleProductBean.SampleProductItem> datas) {
			super(context, datas);
		}

		@Override
		public void bindItemViewData(CommonViewHolder holder,
				SampleProductBean.SampleProductItem itemData, int position) {
			ImageView iv = holder
					.getView(R.id.item_sample_product_iv);
			TextView date = holder
					.getView(R.id.item_sample_product_date);
			TextView result = holder
					.getView(R.id.item_sample_product_result);
			TextView title = holder
					.getView(R.id.item_sample_product_title);
			TextView time = holder
					.getView(R.id.item_sample_product_time);
			
			// Picasso loads icon1 into the row asynchronously; if that fails, the bundled
			// placeholder image is shown.
			Picasso.with(mContext).load(itemData.icon1)
					.error(R.mipmap.picture_4).into(iv);
			title.setText(itemData.functions);
			// The trial-time label is a fixed prefix with no value appended.
			time.setText("试用时间：");
			date.setText("申请日期：" + itemData.applyDate);
			// Only teststatus "0" gets the in-progress label and its colour. Any other value,
			// including null, shows the completed label, because the literal-first equals cannot
			// throw.
			if("0".equals(itemData.teststatus)){
				result.setText("体验洽谈中");
				result.setTextColor(Color.parseColor("#fdbe1a"));
			}else{
				result.setText("体验完成");
				result.setTextColor(Color.parseColor("#666666"));
			}
		}

		@Override
		public int getItemLayoutId(int position) {
			return R.layout.item_sample_product_view;
		}

	}

}
