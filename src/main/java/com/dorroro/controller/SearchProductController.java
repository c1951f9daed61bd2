/*
 * Builds the search screen's starting state: a grid of product labels from the server and a list
 * of past search keywords kept in shared preferences. loadPagerData first reloads the history into
 * historyDatas, then fetches labels into labelBean; bindDataToSuccessView puts both on screen.
 * initEvent stores a tapped label in Zxparam, clears the history on request, and hands a tapped
 * keyword to SearchProductActivity.searchAction, so the context must be that activity.
 */
package com.dorroro.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.SearchProductActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.LabelBean;
import com.dorroro.beans.SearchResultBean;
import com.dorroro.cons.Zxparam;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.views.AutoGridView;
import com.dorroro.views.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class SearchProductController extends BaseController {

	private AutoGridView mGridView;
	private CustomListView mHistoryRecord;
	private EditText mEt;
	private LabelAdapter labelAdapter;
	private BaseProtocal<LabelBean> mProtocal;
	private LabelBean labelBean;
	/**
	 * Keywords with the newest first. The history ArrayAdapter wraps this same list, so clearing
	 * it and then notifying empties the view.
	 */
	private List<String> historyDatas;
	private ArrayAdapter<String> adapter;
	private Button mClearBtn;
	private LinearLayout mContainer;
	private Context mContext;
	
	private List<SearchResultBean.ResultItem> item;
	private List<String> datas;

	public SearchProductController(Context context, EditText mEt) {
		super(context);
		this.mContext = context;
		this.mEt = mEt;
		historyDatas = new ArrayList<String>();
		datas = new ArrayList<String>();
		// Anonymous protocol that turns the label-list response into a LabelBean with Gson.
		mProtocal = new BaseProtocal<LabelBean>(context) {

			@Override
			public String protocalUrl() {
				return "https://shop.example/api/product/getProductLablesList";
			}

			@Override
			public LabelBean processJson(String jsonString) {
				return mGson.fromJson(jsonString, LabelBean.class);
			}
		};
	}

	@Override
	public View initSuccessView() {
		View successView = mLayoutInflater.inflate(
				R.layout.controller_product_view, null);
		mGridView = (AutoGridView) successView
				.findViewById(R.id.controller_product_grid);
		mHistoryRecord = (CustomListView) successView
				.findViewById(R.id.controller_product_list);
		mClearBtn = (Button) successView
				.findViewById(R.id.controller_clear_history_btn);
		mContainer = (LinearLayout) successView
				.findViewById(R.id.search_ll_container);
		return successView;
	}

	/**
	 * 读取搜索历史并加载标签: 1300 有数据, 1200 无数据, 1100 加载失败
	 */
	@Override
	public int loadPagerData() {
		int stateValue;
		// History is read before the network call, so it is filled whether or not the labels load.
		getPreferenceHistory();
		try {

			labelBean = mProtocal.loadDataFromNetWork();

			// Success needs at least one label; an empty list gives the empty state.
			if (labelBean != null && labelBean.item.size() != 0) {
				return STATE_PAGER_LOAD_SUCCESS;
			}
			stateValue = STATE_PAGER_LOAD_EMPTY;

		} catch (Exception e) {
			e.printStackTrace();
			stateValue = STATE_PAGER_LOAD_FAILED;
		}
		return stateValue;
	}

	@Override
	public void initEvent() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped label's id and grid position go into shared static fields for the
				// later search; the tap does nothing else.
				Zxparam.labid = labelBean.item.get(position).labelId;
				Zxparam.position = position;
			}
		});
		
		
		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores an empty string, which getPreferenceHistory treats as having no history.
				SharePrefUtil.write(mContext, "historyDatas", "");
				historyDatas.clear();
				// The adapter exists only if history was non-empty at bind time, hence the null
				// check.
				if (adapter != null)
					adapter.notifyDataSetChanged();
				mClearBtn.setVisibility(View.GONE);
			}
		});
		
		
		mHistoryRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // The cast only works when mContext is a SearchProductActivity.
				 String keyWord = historyDatas.get(position);
				 ((SearchProductActivity)mContext).searchAction(keyWord);
			}
		});

	}

	@Override
	public void bindDataToSuccessView() {
		// Removes the last label from the shared list before binding, so a response with a single
		// label leaves the grid empty.
		labelBean.item.remove(labelBean.item.size() - 1);
		labelAdapter = new LabelAdapter(mContext, labelBean.item);
		mGridView.setAdapter(labelAdapter);
		// With no history, the clear button is hidden and no history adapter is attached.
		if(historyDatas.size() == 0){
			mClearBtn.setVisibility(View.GONE);
		}else{
			mClearBtn.setVisibility(View.VISIBLE);
				adapter = new ArrayAdapter<String>(mContext,
						R.layout.item_search_history, historyDatas);
				mHistoryRecord.setAdapter(adapter);
		}
	}

	/**
	 * Only delegates to getPreferenceHistory.
	 */
	private void getRecentHistoryDatas() {
		getPreferenceHistory();
	}
       
	/**
	 * 从偏好设置读取以"#"分隔的搜索历史,最新的排在前面
	 */
	public void getPreferenceHistory(){
		 String datas = SharePrefUtil.read(mContext, "historyDatas", ""); 
		 // An empty or missing entry leaves historyDatas as it was instead of clearing it.
		 if (!TextUtils.isEmpty(datas)) {
			 String[] data = datas.split("#");
			 if(data!=null){
				 historyDatas.clear();
				 // Walks the split array backwards so the last saved keyword comes first, e.g.
				 // "a#b#c" becomes [c, b, a].
				 for (int i= data.length - 1;i >= 0; i --) {
					 historyDatas.add(data[i]);
				 }
			 }
		 }
	}
	
	
	
	class LabelAdapter extends SelfBaseAdapter<LabelBean.LabelItem> {

		public LabelAdapter(Context context, List<LabelBean.LabelItem> datas) {
			super(context, datas);
		}

		@Override
		public void bindItemViewData(CommonViewHolder holder,
				LabelBean.LabelItem itemData, int position) {

			// The item layout's root is itself the TextView, so the convert view is cast directly
			// instead of being looked up by id.
			TextView tv = (TextView) holder.getConvertView();
			tv.setText(itemData.labelName);
			tv.setBackgroundResource(R.drawable.search_grid_selector);

		}

		@Override
		public int getItemLayoutId(int position) {

			return R.layout.item_grid_label_view;
		}

	}

}
