/*
 * Product search screen that switches the content container between a suggestion view and a result
 * view. initTitleBar inflates the search title layout, initView builds both controllers, and
 * initData focuses the search bar, opens the soft keyboard and loads the suggestion view. Pressing
 * search stores the keyword in Zxparam.keyWord, adds it to a '#'-separated history in shared
 * preferences, swaps in the result view and locks the search bar. currentState becomes true once
 * results are shown.
 */
package com.dorroro.activities;

import android.app.Service;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.base.SelfBaseActivity;
import com.dorroro.cons.Zxparam;
import com.dorroro.controller.SearchProductController;
import com.dorroro.controller.SearchResultController;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.StringUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

/**
 * @ClassName: SearchProductActivity
 * @Description:商品搜索页
 */
public class SearchProductActivity extends SelfBaseActivity implements View.OnClickListener{

	private static final String TAG = SearchProductActivity.class.getSimpleName();
	private EditText searchBar;
	private Button searchBtn;
	private TextView backTv;
	private SearchProductController controller;
	private boolean currentState;
	/**
	 * Reused buffer for rebuilding the history string; saveSearchContent clears it at the start of
	 * each save.
	 */
	private StringBuffer historyList = new StringBuffer();
	private SearchResultController resultController;
	private LoadingDialog dialog;
	private int pageNum = 1;
	private ImageView mIv_clear;
	/**
	 * 获取输入法管理器的对象  
	 */
	private InputMethodManager imm;
	
	/**
	 * Static switch shared by all instances; when true, a blank keyword passes the check in
	 * onClick and is searched.
	 */
	public static boolean allowEmptySearch = false;
	@Override
	public void initView() {
		dialog = new LoadingDialog(this);
		// searchBar is passed as it is at this moment, so it is non-null only if initTitleBar has
		// already run.
		controller = new SearchProductController(this,searchBar);
		resultController = new SearchResultController(this);
		mContentContainer.addView(controller);
	}

	public EditText getSearchBar() {
		return searchBar;
	}

	public Button getSearchBtn() {
		return searchBtn;
	}

	public SearchProductController getController() {
		return controller;
	}

	public boolean isCurrentState() {
		return currentState;
	}
	
	public void setCurrentState(boolean currentState) {
		this.currentState = currentState;
	}

	/**
	 * Removes every child of the container, not just the current controller, then starts the new
	 * view's load.
	 */
	public void changeContentView(BaseController contentView) {
		mContentContainer.removeAllViews();
		mContentContainer.addView(contentView);
		contentView.triggerLoadData();
	}

	@Override
	public void initData() {
		// imm is assigned here, and searchAction uses it later to hide the keyboard, so this must
		// run before any search.
		searchBar.setFocusable(true);
		//获取系统输入法的服务  
		imm = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
		//显示输入法面板  
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		controller.triggerLoadData();
	}
	
	@Override
	public void initTitleBar() {
		View titleView = mLayoutInflater.inflate(R.layout.activity_seach_product, null);
		backTv = (TextView) titleView.findViewById(R.id.search_product_activity_back);
		searchBar = (EditText) titleView.findViewById(R.id.search_product_activity_et);
		searchBtn = (Button) titleView.findViewById(R.id.search_product_activity_btn);
		mIv_clear = (ImageView) titleView.findViewById(R.id.search_iv_clear);
		mTitleContainer.addView(titleView);
	}
	
	@Override
	public void initEvent() {
		backTv.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		mIv_clear.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_product_activity_back:
			finish();
			break;
		case R.id.search_iv_clear:
			searchBar.setText("");
			break;
		case R.id.search_product_activity_btn:
			// Leading and trailing spaces are trimmed, so input of only spaces counts as empty.
			String searchContent = searchBar.getText().toString().trim();
			// Empty or blank input is rejected unless allowEmptySearch is set.
			if (StringUtils.isEmpty(searchContent) && !allowEmptySearch) {
				ToastUtils.showToast("搜索的内容不能为空", this);
				return;
			}
			searchAction(searchContent);
			break;
		}
	}
	
	/**
	 * Public entry point that skips the empty-input check done in onClick. It swaps the suggestion
	 * view for the result view and loads results using the keyword stored in Zxparam.keyWord.
	 */
	public void searchAction(String searchContent) {
		Zxparam.keyWord = searchContent;
		saveSearchContent(searchContent);
		// Only the suggestion controller is removed here, so a view added through
		// changeContentView would stay in the container.
		mContentContainer.removeView(controller);
		mContentContainer.addView(resultController);
		
		resultController.triggerLoadData();
		
		searchBtn.setVisibility(View.GONE);
		//隐藏输入法键盘  
		imm.hideSoftInputFromWindow(searchBar.getWindowToken(),0);
		// With both focus flags cleared, the bar cannot be edited until other code makes it
		// focusable again.
		searchBar.setFocusable(false);
		searchBar.setFocusableInTouchMode(false);
		currentState = true;
	}

	/**
	 * Rebuilds the whole history string and writes it back. Example: stored "a#b#" is split into
	 * ["a","b"]; searching "b" writes "a#b#" unchanged, and searching "c" writes "a#b#c#". New
	 * terms go at the end. When searchContent is empty, nothing is appended, so an existing
	 * history is written back as "".
	 */
	private void saveSearchContent(String searchContent) {
		boolean isEquals = false;
		historyList.delete(0, historyList.length());
		String historyRec = SharePrefUtil.read(this, "historyDatas","");
		//字符串分割
		String[] split = historyRec.split("#");
		//第一次保存最近搜索的记录
		if (TextUtils.isEmpty(historyRec)) {
			if (!TextUtils.isEmpty(searchContent)) {
				historyList.append(searchContent + "#");
			}
		} else { //历史记录不为null
		//判断用户是否是输入的新的数据
			if (!TextUtils.isEmpty(searchContent)) {
				for (int i = 0; i < split.length; i++) {
					LogUtils.d("split[ "+i+" ] == "+split[i]);
					historyList.append(split[i] + "#");
					if(split[i].equals(searchContent)){
						isEquals = true;
					}
				}
				//新的数据添加进去
				if (!isEquals) {
					historyList.append(searchContent + "#");
				}
			}
		}
		//把历史数据保存起来
		SharePrefUtil.write(this, "historyDatas",historyList.toString());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
