/*
 * Shows the signed-in user's contacts as a paged list. loadPagerData fetches page 1 and returns a
 * state to the base controller. bindDataToSuccessView then fills the list. Afterwards GetDataTask
 * either reloads from page 1 or appends the next page. currentPage and totalPage are shared by all
 * of these steps and decide whether pull-up loading is offered. isRefresh is set by a successful
 * load and cleared by pause, refresh and load more, so onResume reloads only when the list may be
 * stale.
 */
package com.dorroro.controller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.dorroro.R;
import com.dorroro.activities.ContactDetailActivity;
import com.dorroro.adapters.ContactListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.ContactBean;
import com.dorroro.beans.SplitPageBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.ContactProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactController extends BaseController {
	private XListView contactList;
	private ContactProtocol protocol;
	private ContactBean contactBean;
	/**
	 * Number of the last page fetched; it starts at 1, load more raises it before its request, and
	 * a refresh resets it to 1.
	 */
	private int currentPage=1;
	private int pagerSize=20;//默认的pagerSize为20
	/**
	 * Total page count from the server's split-page data; it stays 0 until a response carries that
	 * data.
	 */
	private int totalPage;
	private ArrayList<ContactBean.Item> items;
	private ContactListAdapter adapter;
	/**
	 * True only right after loadPagerData succeeded; onResume reads it to skip a refresh that
	 * would repeat that load.
	 */
	private boolean isRefresh;

	public ContactController(Context ctx) {
		super(ctx);
		protocol = new ContactProtocol(ctx);
	}


	//加载成功就会加载该视图，所以要找的就是正真要显示的视图
	@Override
	public View initSuccessView() {
		View v = mLayoutInflater.inflate(R.layout.activity_contact, null,false);
		contactList = (XListView) v.findViewById(R.id.contact_activity_list_view);//显示联系人列表
		// Pull-down refresh is always on, but pull-up loading is switched on or off in
		// bindDataToSuccessView once totalPage is known.
		contactList.setPullRefreshEnable(true);
		return v;
	}


	@Override
	public int loadPagerData() {
		//用map传递参数
		HashMap<String, String> param = new HashMap<String, String>();
		// The request asks for one page: page currentPage, with pagerSize rows per page.
		param.put("sessionKey", UserBean.getInstance().getSessionKey());
		param.put("pageNumber",  currentPage+"");
		param.put("pageSize",pagerSize+"");
		int state;
		try {
			contactBean = protocol.loadDataFromNetWork(param);
			// A null bean, a null list or an empty list all count as empty; only at least one
			// contact gives success.
			if(contactBean!=null&&contactBean.getItem()!=null&&contactBean.getItem().size()>=1){
				isRefresh=true;
				state=STATE_PAGER_LOAD_SUCCESS;//加载成功
			}else{
				state=STATE_PAGER_LOAD_EMPTY;//数据为空
			}
		} catch (Exception e) {
			e.printStackTrace();
			state=STATE_PAGER_LOAD_FAILED;//加载出错
		}
		return state;
	}
	
	//加载成功后，把数据绑定到成功布局
	@Override
	public void bindDataToSuccessView() {
		super.bindDataToSuccessView();
		//获取splitPage中的总页码总记录数
		SplitPageBean splitPageBean = contactBean.getSplitPage();
		if(splitPageBean != null){//这个splitPageBean = null了，这里用.getTotalPage()会报空指针
			// Without split-page data, totalPage keeps its old value, which is 0 at first, so page
			// 1 >= 0 turns pull-up loading off; with totalPage 3, 1 < 3 turns it on.
			totalPage = splitPageBean.getTotalPage();
		}
		//xlistview首次加载显示分页数据，判断是否允许加载更多
		if(currentPage >= totalPage){//当前页面>=总页数，说明不能加载更多了
			contactList.setPullLoadEnable(false);//就隐藏掉“更多信息”
		}else{//否则的话就显示更多消息
			contactList.setPullLoadEnable(true);
		}
		//获取items集合，集合内封装了联系人数据（一页数据）传递给adapter，让adapter显示在xlistview中
		items = contactBean.getItem();
		adapter = new ContactListAdapter(mContext,items);//这里用的是mContext
		contactList.setAdapter(adapter);
	}
	
	//刷新数据
	private void refreshData(){
		//重新执行加载数据的过程，8表示刷新
		new GetDataTask(8).execute();
	}
	
	@Override
	public void initEvent() {
		super.initEvent();
		//给xlistview设置监听事件（自定义的一个xlistview）
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//获取当前点击位置对应的item对象
				//由于contactLIst有个头部headerView，占据了position为0的部分，所以当我们点击第一个contactLst item，返回的position为1
				//而所选择的第一个item应该是0,所以后面需要减一
				ContactBean.Item item = adapter.getItem(position-1);
				Intent intent = new Intent(mContext, ContactDetailActivity.class);
				// The detail screen receives only the contact's ids and loads the rest itself.
				intent.putExtra("ids", item.getIds());
				mContext.startActivity(intent);
			}
		});
		//xlistview刷新加载更多监听
		contactList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Clearing the flag means a later onResume in the success state will start another
				// refresh.
				isRefresh=false;
				refreshData();
			}
			
			@Override
			public void onLoadMore() {
				isRefresh=false;
				//16表示加载更多
				new GetDataTask(16).execute();
			}
		});
	}
	
	// 这个方法是当展示在前台时调用
	public void onResume() {
		// 当当前的状态是加载成功，则无需重新加载数据，只需再刷新一下
		if (mCurrentState == STATE_PAGER_LOAD_SUCCESS) {
			// In the success state a refresh runs unless a first load has just finished; every
			// other state goes through the base controller's full load.
			if (!isRefresh) {
				refreshData();
			}
		} else {
			// 其他状态，则加载数据，显示页面
			triggerLoadData();
		}
	}
	
	// 这个方法是当离开前台时调用的
	public void onPause() {
		if (mCurrentState == STATE_PAGER_LOAD_SUCCESS) {
			// Marks the list as possibly stale so the next onResume refreshes it.
			isRefresh = false;
		}
	}

	
	
	//异步任务执行刷新和加载更多消息
	class GetDataTask extends AsyncTask<Void, Void, ContactBean>{
		/**
		 * 16 means load the next page; any other value, such as the 8 used by refreshData, means
		 * reload from page 1.
		 */
		private int mode;
		public GetDataTask(int mode){
			this.mode = mode;
		}
		//该方法执行在分线程中
		@Override
		protected ContactBean doInBackground(Void... params) {
			// Stays null when load more is asked past the last page or when the request throws;
			// onPostExecute treats null as no data.
			ContactBean result = null;
			//1.加载更多数据
			if(mode == 16){//如果模式是加载更多数据
				//判断当前的页面是否超出总页码数，超出无需执行加载
				if(currentPage <= totalPage){
					LogUtils.d("上拉加载更多信息");
					//在默认参数中递增一页
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("sessionKey", UserBean.getInstance().getSessionKey());
					map.put("pageNumber",(++currentPage) +"");//先递增一页然后在转字符串
					map.put("pageSize", pagerSize +"");
					try {
						result = protocol.loadDataFromNetWork(map);
					} catch (Exception e) {
						e.printStackTrace();
				
					    //在分线程执行过程中，如果要显示一个弹出框，需要在消息队列中执行
						mMainHandler.post(new Runnable() {
							public void run() {
								ToastUtils.showToast("加载更多联系人失败！", mContext);
							}
						});
					}
				}
			}else{//2.刷新数据
				//从第一页开始加载数据
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("sessionKey", UserBean.getInstance().getSessionKey());
				currentPage = 1;//当刷新时，说明从第一个页面开始刷新
				param.put("pageNumber",  currentPage+"");
				param.put("pageSize", pagerSize+"");
				try {
				    result = protocol.loadDataFromNetWork(param);
				} catch (Exception e) {
					e.printStackTrace();
					
				    //在分线程执行过程中，如果要显示一个弹出框，需要在消息队列中执行
					mMainHandler.post(new Runnable() {
						public void run() {
							ToastUtils.showToast("刷新失败", mContext);
						}
					});
				}	
			}
			return result;
		}
		
		//此方法执行在主线程
		@Override
		protected void onPostExecute(ContactBean result) {
			//1.加载更多数据
			if(mode == 16){
				//adapter不为空，表示xlistview已经加载过数据
				//result.getItem().size() > 0 加载到数据，添加到adapter中
				if(adapter != null && result != null && result.getItem() != null && result.getItem().size() > 0){
					//加载成功，调用adapter添加新的数据
					adapter.addAdapterData(result.getItem());

				}else {
					//没有加载到数据，在底部视图提示已到底部
					contactList.getFootView().isArriveBottom(true);
				}
			}else{//2.刷新数据
				// A null result, a missing adapter or an empty or missing list sends the controller back
				// through triggerLoadData, the full load cycle.
				if(result != null && adapter != null && result.getItem() != null && result.getItem().size() != 0){//刷新成功
					//调用adapter刷新数据
					adapter.setChangeAdapterData(result.getItem());//设置刷新哪些数据
					//还要判断刷新后的总页面大于刷新前的页面时，允许加载更多消息
					if(result.getSplitPage() != null){
						// A reply without split-page data keeps the previous totalPage.
						totalPage = result.getSplitPage().getTotalPage();
					}
					// With currentPage reset to 1 and totalPage 4, 1 < 4 turns pull-up loading
					// back on; with totalPage 1 it stays off.
					if(currentPage >= totalPage){
						contactList.setPullLoadEnable(false);
					}else{
						contactList.setPullLoadEnable(true);
					}
					//有数据更新，需要通知adapter
					adapter.notifyDataSetChanged();
				}else{//刷新失败
					//重新触发加载数据
					triggerLoadData();
				}
			}
			
			//关闭加载更多或刷新
			if(contactList != null){
				// Both the refresh and the load-more indicators are stopped whatever the mode, so
				// neither spinner is left running.
				contactList.stopRefresh();
				contactList.stopLoadMore();
			}
			super.onPostExecute(result);
		}
		
	}
	
}
