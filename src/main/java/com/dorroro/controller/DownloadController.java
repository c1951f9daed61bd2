/*
 * Shows a list of downloadable resources, lets the user start, pause or resume each one through
 * DownloadService, and updates each row from download broadcasts. The constructor takes the data
 * list and registers the broadcast receiver. bindDataToSuccessView sets the adapter and records
 * each resource's name in shared preferences, keyed by its file name. Each row's status is seeded
 * from DownloadManager into mStateMap by initDownloadState, the receiver updates the row and
 * mStateMap as broadcasts arrive, and handling reads mStateMap on a tap to choose the request.
 * onDestroy must be called to unregister the receiver.
 */
package com.dorroro.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.DownLoadActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.DataBean;
import com.dorroro.manager.DownloadManager;
import com.dorroro.manager.service.DownloadService;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.NetworkUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.NumberProgressBar;

import java.util.HashMap;
import java.util.List;

/**
 * mStateMap keys are the site prefix plus each item's url; the same string is the row holder's tag
 * and the url sent to DownloadService, so all three must be built identically.
 */
public class  DownloadController extends BaseController {

    /**
     * download-控制器-所属的界面
     */
    private final DownLoadActivity mActivity;

    /**
     * download-控制器-数据显示适配器
     */
    private ShowDownloadAdapter mDownloadAdapter;

    /**
     * download-控制器-显示数据ListView
     */
    private ListView mDownloadLv;

    /**
     * download-控制器-数据源集合
     */
    private List<DataBean> mDownloadBeans;

    /**
     * download-根据数据源决定bindData方法中的做法
     * @param context       上下文对象
     * @param data          数据源
     */
    public DownloadController(Context context, List<DataBean> data) {
        super(context);
        // The context must be a DownLoadActivity; it starts DownloadService and backs the adapter.
        mActivity = (DownLoadActivity) context;
        // The list is kept as passed; the adapter and the preference loop both read it.
        mDownloadBeans = data;
        //注册广播接收者用于刷新界面(和DownloadController绑定的)
        IntentFilter intentFilter =
                new IntentFilter("com.zcst.activities.broadcast.download.file");
        // Stays registered until onDestroy unregisters it through mContext; onReceive reads
        // mDownloadAdapter, so it depends on bindDataToSuccessView having run.
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * 生命周期-初始化
     * @return 返回一个网络请求没有问题的界面
     */
    @Override
    public View initSuccessView() {
        View view = mLayoutInflater.inflate(R.layout.activity_down_load, null);
        mDownloadLv = (ListView) view.findViewById(R.id.download_activity_lv_content_list);
        return view;
    }

    @Override
    protected View initPagerEmpty() {
        // Replaces the base empty-page view with a download-specific layout.
        return mLayoutInflater.inflate(R.layout.controller_download_pager_empty, null);
    }

    @Override
    public int loadPagerData() {
        // No network load happens here; the data arrives through the constructor, so -1 is
        // returned instead of a load state.
        return -1;
    }

    @Override
    public void bindDataToSuccessView() {
        //数据适配器bindItemViewData的实现
        mDownloadAdapter = new ShowDownloadAdapter(mActivity, mDownloadBeans);
        mDownloadLv.setAdapter(mDownloadAdapter);

        //key存在就不写入，否则就写入
        for (DataBean resource : mDownloadBeans) {

            //目前的key需要截取得到
            String[] temp = resource.getUrl().split("/");

            //得到截取后的数组之后需要再次进行拆分
            String[] keys = temp[temp.length-1].split("\\.");

            // Example: a url ending "/res/intro.mp4" gives last segment "intro.mp4" and keys[0]
            // "intro", which becomes the preference key.
            LogUtils.d("keys == " + keys[0]);

            //读取已保存的名称
            String name = SharePrefUtil.read(mContext, keys[0], "");

            //未保存过时写入资源名称
            if ("".equals(name)) {
                // The read uses an empty default, so only a key never written gets the resource
                // name; an existing entry keeps its first name.
                SharePrefUtil.write(mContext, keys[0], resource.getName());
            }
        }
    }

    /**
     * 得到当前Item条目对应的下载状态
     * @param item             当前item条目
     * @param stateView        正在管理数据适配器中对应显示下载状态的TextView
     * @param state            下载状态
     */
    private void initDownloadState(DataBean item,
                                   TextView stateView,
                                   int state){
        // Converts the DownloadManager state into the values mStateMap uses: 0 becomes 5 (完成), 1
        // becomes 6 (继续) and 2 becomes 0 (下载). Any other state leaves both the text and the map
        // entry unchanged; currentState is only scratch space for this step.
        switch (state) {
            case 0:
                //显示完成
                stateView.setText("完成");
                //记录完成状态
                currentState = 5;
                //保存到内存中
                mStateMap.put("https://www.shop.example" + item.getUrl(), currentState);
                break;
            case 1:
                //显示继续
                stateView.setText("继续");
                //记录暂停状态
                currentState = 6;
                //保存到内存中
                mStateMap.put("https://www.shop.example" + item.getUrl(), currentState);
                break;
            case 2:
                //显示下载
                stateView.setText("下载");
                //记录未下载状态
                currentState = 0;
                //保存到内存中
                mStateMap.put("https://www.shop.example" + item.getUrl(), currentState);
                break;
        }
    }

    /**
     * download-控制器-数据显示适配器的实现
     */
    private class ShowDownloadAdapter extends SelfBaseAdapter<DataBean> {

        /**
         * download-控制器-数据显示适配器的实现方法
         * @param context  上下文
         * @param data     数据源
         */
        public ShowDownloadAdapter(Context context, List<DataBean> data) {
            super(context, data);
        }

        /**
         * download-控制器-数据显示适配器-对集合中的数据进行赋值
         * @param viewHolder  复用的viewHolder对象
         * @param itemDatas   每一条具体的数据
         * @param position    当前数据所在的位置
         */
        @Override
        public void bindItemViewData(CommonViewHolder viewHolder, DataBean itemDatas, int position) {
            //将对应的viewHolder的值tag设置为对应的uri，为了防止刷新的时候设置到错误的地方
            viewHolder.setTag("https://www.shop.example" + itemDatas.getUrl());

            //资源类别图标
            ImageView categoryIcon = (ImageView) viewHolder.getView(
                    R.id.controller_download_category_iv);

            // Type "1" shows the video icon and "2" the document icon; other types keep whatever
            // icon the row already had.
            String category = itemDatas.getType();

            if ("1".equals(category)) {
                categoryIcon.setImageResource(R.mipmap.video);
            } else if ("2".equals(category)) {
                categoryIcon.setImageResource(R.mipmap.document);
            }

            //资源名称
            TextView downloadNameText = (TextView) viewHolder.getView(
                    R.id.controller_download_name_tv);
            downloadNameText.setText(itemDatas.getName());

            //显示当前文件下载状态的部分
            TextView stateView = (TextView) viewHolder.getView(
                    R.id.controller_download_manager_tv);

            // DownloadManager is asked about the last path segment, such as "intro.mp4"; the
            // preference key in bindDataToSuccessView is that segment without its extension.
            String[] temp = itemDatas.getUrl().split("/");

            //查询文件的下载状态
            int state = DownloadManager.getInstance(mContext).isFileDownload(
                    temp[temp.length-1]);

            //具体得到当前条目的下载状态的方法
            initDownloadState(itemDatas, stateView, state);

            // The listener captures this row's item, so a tap acts on the state stored for its url
            // at tap time, not at bind time.
            stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //根据内存中保存的文件状态处理点击
                    handling(itemDatas);
                }
            });
        }

        /**
         * download-控制器-数据显示适配器-对每个item进行布局文件的指定
         * @param position 位置
         * @return 布局文件id
         */
        @Override
        public int getItemLayoutId(int position) {
            // Every row uses one layout.
            return R.layout.download_activity_download_list_item;
        }
    }

    /**
     * 广播接收者接收得到的消息
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        /**
         * 接收到消息后调用这个方法
         * @param context 传递过来的上下文
         * @param intent  接收到的广播消息
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //取出其中的type
            int type = intent.getIntExtra("type", -1);

            //取出对应的url
            String uri = intent.getStringExtra("url");

            // If several holders carry the url, the last match wins; a broadcast whose url matches
            // no holder changes nothing.
            CommonViewHolder commonViewHolder = null;

            for (CommonViewHolder holder : mDownloadAdapter.getHolderSet()) {
                //得到holder对应的url
                String key = (String) holder.getTag();
                // The tag was set in bindItemViewData to the prefixed url, which the broadcast's
                // url must equal exactly.
                if (key.equals(uri)) {
                    //此时得到的回来的条目就是需要的条目
                    commonViewHolder = holder;
                }
            }

            // When the row view is not found, view is null and neither the text nor mStateMap
            // changes for that broadcast.
            if (commonViewHolder != null) {
                //得到控件
                View view = mDownloadLv.findViewWithTag(commonViewHolder);
                // Broadcast types map to mStateMap values: 0 to 3 waiting, 2 to 2 downloading, 3
                // to 5 complete, 4 to 4 failed and 5 to 6 paused; any other type is ignored.
                switch (type) {
                    case 0:
                        if (view != null) {//显示为等待中....
                            TextView textState = (TextView) view.findViewById(
                                    R.id.controller_download_manager_tv);
                            textState.setText("等待中");

                            // State 3 has no case in handling, so tapping a waiting row does
                            // nothing.
                            mStateMap.put(uri, 3);
                        }
                        break;
                    case 2:          //正在下载中....
                        if (view != null) {
                            //显示为暂停
                            TextView textState = (TextView) view.findViewById(
                                    R.id.controller_download_manager_tv);
                            // While downloading, the label offers 暂停, and the map value 2 makes
                            // the next tap send the pause request.
                            textState.setText("暂停");

                            //得到进度
                            int progress = intent.getIntExtra("process_progress", 0);

                            mStateMap.put(uri, 2);
                            //展示进度
                            NumberProgressBar numberProgressBar = (NumberProgressBar)
                                    view.findViewById(
                                            R.id.controller_download_progressbar);

                            //现在要打开进度显示的部分
                            numberProgressBar.setVisibility(View.VISIBLE);

                            //下载的进度是0-100表示下载的百分比
                            numberProgressBar.setMax(100);
                            // process_progress is read as a 0 to 100 percentage; a missing extra
                            // shows 0.
                            numberProgressBar.setProgress(progress);
                        }
                        break;
                    case 3:       //下载完成
                        if (view != null) {
                            //显示状态即可，不需要显示进度
                            TextView textState = (TextView) view.findViewById(
                                    R.id.controller_download_manager_tv);
                            textState.setText("完成");
                            // State 5 makes a tap only show the 文件已存在 toast.
                            mStateMap.put(uri, 5);

                            //找到进度显示部分
                            View numberProgressBar = view.findViewById(
                                    R.id.controller_download_progressbar);

                            //让进度不显示
                            numberProgressBar.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 4:       //异常失败-重试
                        if (view != null) {
                            //显示状态即可，不需要显示进度
                            TextView textState = (TextView) view.findViewById(
                                    R.id.controller_download_manager_tv);
                            textState.setText("重试");
                            // State 4 lets a tap restart the download without the wifi check.
                            mStateMap.put(uri, 4);

                            //找到进度显示部分
                            View numberProgressBar = view.findViewById(
                                    R.id.controller_download_progressbar);

                            //让进度不显示
                            numberProgressBar.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case 5:        //暂停
                        if (view != null) {
                            //显示状态即可
                            TextView textState = (TextView) view.findViewById(
                                    R.id.controller_download_manager_tv);
                            textState.setText("继续");
                            // State 6 lets a tap resume; the bar stays visible so the last
                            // progress remains shown.
                            mStateMap.put(uri, 6);

                            //找到进度显示部分
                            View numberProgressBar = view.findViewById(
                                    R.id.controller_download_progressbar);

                            //让进度保持显示
                            numberProgressBar.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    };

    /**
     * 定义一个Map集合,用来描述url和下载状态之间的映射关系
     */
    private final HashMap<String, Integer> mStateMap = new HashMap<>();


    /**
     * 定义一个记录当前状态的变量
     */
    private int currentState;

    /**
     * 进入生命周期的最后一个至此广播接收者不再进行监听
     */
    public void onDestroy() {
        // Pairs with the registration in the constructor; unregistering a receiver that is not
        // registered makes unregisterReceiver throw IllegalArgumentException.
        mContext.unregisterReceiver(receiver);
    }

    /**
     * 根据下载状态的状态切换做出处理
     * @param item 被点击的条目数据
     */
    private void handling(DataBean item) {
        // The stored Integer is unboxed, so the item's url must have been seeded by
        // initDownloadState or by a broadcast before a tap.
        switch (mStateMap.get("https://www.shop.example" + item.getUrl())) {
            case 0://文件处于未下载状态
                // Starting from state 0 needs wifi; without it the toast shows and break skips the
                // request. With wifi there is no break, so control falls into the start case
                // shared with states 4 and 6.
                if (!NetworkUtils.isWifiConnected(mContext)) {
                    ToastUtils.showToast("为节省您的流量，非wifi状态下不安排下载。", mContext);
                    break;
                }
                //wifi状态下继续执行下面的开始下载
            case 4://文件处于失败状态
            case 6://文件处于暂停状态
            {
                //开始下载
                Intent intent = new Intent(mActivity, DownloadService.class);
                intent.setAction(DownloadService.SERVICE_ACTION);
                //代表状态切换，切换到正在下载
                intent.putExtra("type", 10);
                //要下载的文件的uri
                intent.putExtra("url", "https://www.shop.example" + item.getUrl());
                // Type 10 asks DownloadService to start or resume the prefixed url; mStateMap is
                // not changed here, only by later broadcasts.
                mActivity.startService(intent);
                break;
            }
            case 2://文件处于下载状态
            {
                //暂停下载
                Intent intent = new Intent(mActivity, DownloadService.class);
                intent.setAction(DownloadService.SERVICE_ACTION);
                //代表状态切换，切换到暂停
                intent.putExtra("type", 14);
                //要暂停的文件的uri
                intent.putExtra("url", "https://www.shop.example" + item.getUrl());
                // Type 14 asks the service to pause this url; the row's label and map entry change
                // only when a broadcast arrives.
                mActivity.startService(intent);
                break;
            }
            case 5://文件处于下载完成状态
                ToastUtils.showToast("文件已存在！", mContext);
                break;
        }
    }
}
