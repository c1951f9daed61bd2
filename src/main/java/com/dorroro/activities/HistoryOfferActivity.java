/*
 * Shows the quote history of one resource item, each row with its date, amounts, agree or reject
 * status, remark, reasons and an attachment that can be downloaded or opened. The adapter binds
 * the rows, tags each holder with the attachment's full url and seeds mStateMap with a download
 * state per url. Taps go through handling, which reads that state and sends start or pause
 * commands to DownloadService. The service reports back through listReceiver, which updates
 * mStateMap and the matching row's progress bar or icon. The receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.dorroro.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.ResourceDetailBean;
import com.dorroro.manager.DownloadManager;
import com.dorroro.manager.service.DownloadService;
import com.dorroro.manager.tools.StorageUtils;
import com.dorroro.utils.NetworkUtils;
import com.dorroro.utils.OpenFileUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.NumberProgressBar;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 历史报价
 */
public class HistoryOfferActivity extends BaseUI {

    private static final String TAG = HistoryOfferActivity.class.getSimpleName();

    private ListView mLv;

    private HistoryOfferAdapter historyOfferAdapter;
    /**
     * Last state written by initDownloadState; it uses the same numbers as the values in
     * mStateMap.
     */
    private int currentState;
    /**
     * Download state per full attachment url, shared by the adapter, the receiver and handling: 0
     * not downloaded, 2 downloading, 4 failed, 5 finished, 6 paused or partly downloaded. For
     * example a pause broadcast (type 5) stores 6, and a completion broadcast (type 3) stores 5.
     */
    private final HashMap<String,Integer> mStateMap = new HashMap<>();

    /**
     * Progress broadcasts from the download service. The row is found by matching the holder's tag
     * against the broadcast url. Progress and completion change only a visible row and its state.
     */
    private BroadcastReceiver listReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcast types used here: 2 is a progress update, 3 is completion, 4 a failure and
            // 5 a pause. Any other type is ignored.
            final int type = intent.getIntExtra("type", -1);

            String url = intent.getStringExtra("url");
            CommonViewHolder holder = null;
            Set<CommonViewHolder> holderSet = historyOfferAdapter.getHolderSet();
            // When several holders carry the same url, the last one in iteration order wins. With
            // no match the row is not bound, and the broadcast changes nothing.
            for (CommonViewHolder vh : holderSet) {
                String tag = (String) vh.getTag();
                if (tag.equals(url)) {
                    holder = vh;
                }
            }
            if (holder != null) {
                // The row view is looked up with the holder object as its tag. It is null when
                // that row is not attached to the list, and then progress and completion leave
                // both the UI and mStateMap untouched.
                final View convertView = mLv.findViewWithTag(holder);
                switch (type) {

                    case 2://下载进度更新
                        if (convertView != null) {
                            int progress = intent.getIntExtra("process_progress", 0);

                            mStateMap.put(url, 2);
                            final NumberProgressBar nb = (NumberProgressBar) convertView.findViewById(R.id.item_nb_progressbar);
                            nb.setVisibility(View.VISIBLE);
                            nb.setMax(100);
                            nb.setProgress(progress);
                        }

                        break;
                    // Failure and pause only record state, so the next tap on the row restarts the
                    // download through handling.
                    case 4://下载失败
                        mStateMap.put(url, 4);
                        break;
                    case 5://暂停下载
                        mStateMap.put(url, 6);
                        break;
                    case 3://下载完成
                        if (convertView != null) {
                            mStateMap.put(url, 5);
                            final ImageView iv_op = (ImageView) convertView.findViewById(R.id.item_iv_open);
                            final NumberProgressBar nb = (NumberProgressBar) convertView.findViewById(R.id.item_nb_progressbar);
                            iv_op.setImageResource(R.mipmap.open_bj);
                            nb.setVisibility(View.GONE);
                        }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_offer);
        /*注册广播*/
        IntentFilter filter = new IntentFilter("com.zcst.activities.broadcast.download.file");
        // onReceive reads historyOfferAdapter, which is only set in initData, so broadcasts are
        // handled against the adapter created right after this registration.
        registerReceiver(listReceiver, filter);

        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // The caller must pass the item as the serializable "historyDatas" extra; its offerMap
        // list becomes the rows of the list.
        ResourceDetailBean.ResourceDetailItem datas = (ResourceDetailBean.ResourceDetailItem) intent.getSerializableExtra("historyDatas");
        List<ResourceDetailBean.ResourceDetailItem.Empolyee> offerMap = datas.offerMap;
        historyOfferAdapter = new HistoryOfferAdapter(this, offerMap);
        mLv.setAdapter(historyOfferAdapter);
    }

    private void initView() {
        setTitle(getResources().getString(R.string.title_history_offer));
        mLv = $(R.id.history_lv);
    }

    /*初始化文件的下载状态*/
    private void initDownloadState(ResourceDetailBean.ResourceDetailItem.Empolyee data, ImageView mIv_open, int hasFile) {
        // Maps the file check result to a state for this url. 0 (file on disk) becomes 5 with the
        // open icon, 1 (partial file or record) becomes 6, and 2 (nothing local) becomes 0. Any
        // other value changes nothing.
        switch (hasFile) {
            /*本地中有这个文件*/
            case 0:
                mIv_open.setImageResource(R.mipmap.open_bj);
                currentState = 5;
                mStateMap.put("https://www.shop.example" +data.url, currentState);
                break;
            case 1:
                mIv_open.setImageResource(R.mipmap.download_bj_on);
                currentState = 6;
                mStateMap.put("https://www.shop.example" +data.url, currentState);
                break;
            case 2:
                mIv_open.setImageResource(R.mipmap.download_bj);
                currentState = 0;
                mStateMap.put("https://www.shop.example" +data.url, currentState);
                break;
            default:
                break;
        }
    }

    /**
     * Files go to the app cache path unless an SD card is present and writable; in that case
     * StorageUtils.FILE_ROOT is used.
     */
    public String generateDirPath() {
        if (!StorageUtils.isSDCardPresent()) {
            return StorageUtils.getCachePath(HistoryOfferActivity.this);
        } else {
            if (!StorageUtils.isSdCardWritable()) {
                return StorageUtils.getCachePath(HistoryOfferActivity.this);
            } else {
                return StorageUtils.FILE_ROOT;
            }
        }
    }
    /*判断本地中是否有这个文件，没有则判断断点下载的记录是否有记录*/
    /*返回值 0 代表文件下载完毕，1代表有下载记录，2代表未下载*/
    public int isFileDownload(String fileName) {
        // A null or empty name is rejected with a NullPointerException before any directory is
        // checked.
        if (TextUtils.isEmpty(fileName)) {
            throw new NullPointerException("文件名不能为空");
        }
        String dirPath = generateDirPath();
        File file = new File(dirPath, fileName);
        if (file.exists()) {
            return 0;
        } else {
            // A download that is not yet finished is kept as the file name plus .download (e.g.
            // quote.pdf.download), and its presence counts as a record (1).
            String partialName = fileName + ".download";
            File partialFile = new File(dirPath, partialName);
            if (partialFile.exists()) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /*历史报价列表*/
    private class HistoryOfferAdapter extends SelfBaseAdapter<ResourceDetailBean.ResourceDetailItem.Empolyee> {

        public HistoryOfferAdapter(Context context, List<ResourceDetailBean.ResourceDetailItem.Empolyee> list) {
            super(context, list);
        }

        @Override
        public void bindItemViewData(CommonViewHolder viewHolder, final ResourceDetailBean.ResourceDetailItem.Empolyee data, int position) {
            // The tag is the full url, the same string the download broadcasts carry, so the
            // receiver can find this row.
            viewHolder.setTag("https://www.shop.example" +data.url);

            TextView mTv_time = (TextView) viewHolder.getView(R.id.item_tv_offertime);
            mTv_time.setText("(" + data.offerDate + ")");

            TextView mTv_price = (TextView) viewHolder.getView(R.id.item_tv_price);
            mTv_price.setText("¥" + data.offerMoney);

            TextView mTv_emploee = (TextView) viewHolder.getView(R.id.item_tv_emploee);
            mTv_emploee.setText("¥" + data.totalIncome);

            TextView mTv_isAgree = (TextView) viewHolder.getView(R.id.item_tv_isagree);
            // Only "0" and "1" set the label; any other state leaves the text and color the view
            // already has.
            if (data.state.equals("0")) {
                mTv_isAgree.setText("(拒绝报价)");
                mTv_isAgree.setTextColor(getResources().getColor(R.color.red));
            } else if (data.state.equals("1")) {
                mTv_isAgree.setText("(同意报价)");
                mTv_isAgree.setTextColor(getResources().getColor(R.color.color_2fb9c3));
            }

            TextView mTv_remark = (TextView) viewHolder.getView(R.id.item_tv_remark);
            mTv_remark.setText(data.remark);

            TextView mTv_reason = (TextView) viewHolder.getView(R.id.item_tv_reason);
            mTv_reason.setText(data.reasons);

            NumberProgressBar nb = (NumberProgressBar) viewHolder.getView(R.id.item_nb_progressbar);
            // Progress is hidden on every bind; only a progress broadcast shows it again, and only
            // for a visible row.
            nb.setVisibility(View.GONE);

            ImageView mIv_open = (ImageView) viewHolder.getView(R.id.item_iv_open);
            // Without an attachment url the icon is shown in its "on" image and disabled, so the
            // click listener below does not react.
            if (TextUtils.isEmpty(data.url)) {
                mIv_open.setImageResource(R.mipmap.download_bj_on);
                mIv_open.setEnabled(false);
            } else {
                mIv_open.setEnabled(true);
                String urlStr = "https://www.shop.example" +data.url;
                // The file name is the last path segment of the full url, e.g. a url ending in
                // /files/quote.pdf gives quote.pdf. DownloadManager checks it and returns the same
                // 0/1/2 codes as isFileDownload.
                String[] split = urlStr.split("/");
                int hasFile = DownloadManager.getInstance(mContext).isFileDownload(split[split.length - 1]);

                // Any result other than 0 shows the download icon here; initDownloadState then
                // refines it, using the "on" image for a partial file.
                mIv_open.setImageResource(hasFile == 0 ? R.mipmap.open_bj : R.mipmap.download_bj);
                initDownloadState(data, mIv_open, hasFile);
            }

            /*打开或者下载文件*/
            mIv_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String url = data.url;
                    String fullUrl = "https://www.shop.example" + url;
                    String[] split = fullUrl.split("/");


                    // The state is checked again at click time, since a download may have finished
                    // after this row was bound.
                    int hasFile = DownloadManager.getInstance(mContext).isFileDownload(split[split.length - 1]);
                    if (hasFile == 0) {
                        File file = new File(generateDirPath(), split[split.length - 1]);
                        String absolutePath = file.getAbsolutePath();
                        // The local path is built from generateDirPath and the same file name;
                        // when openFile returns null, nothing is started.
                        Intent openIntent = OpenFileUtils.openFile(absolutePath);
                        if (openIntent != null) {
                            mContext.startActivity(openIntent);
                        }
                    } else {
                        handling(data);
                    }
                }
            });

            // The icon and state are set again after the listener is attached, by the same rules
            // as above.
            if (TextUtils.isEmpty(data.url)) {
                mIv_open.setImageResource(R.mipmap.download_bj_on);
                mIv_open.setEnabled(false);
            } else {
                mIv_open.setEnabled(true);
                String urlStr = "https://www.shop.example" +data.url;
                String[] split = urlStr.split("/");
                int hasFile = DownloadManager.getInstance(mContext).isFileDownload(split[split.length - 1]);

                mIv_open.setImageResource(hasFile == 0 ? R.mipmap.open_bj : R.mipmap.download_bj);
                initDownloadState(data, mIv_open, hasFile);
            }
        }

        @Override
        public int getItemLayoutId(int position) {
            return R.layout.item_history_offer;
        }
    }

    /**
     * 下载或暂停下载
     */
    private void handling(ResourceDetailBean.ResourceDetailItem.Empolyee bean) {
        // The state comes from mStateMap under the full url. bindItemViewData puts it there when a
        // row's check result is 0, 1 or 2, and the receiver updates it.
        switch (mStateMap.get("https://www.shop.example" +bean.url)) {
            case 0://等待下载状态
                // Off wifi the user gets a toast and nothing starts. On wifi this case falls
                // through to the start command below, as failed (4) and paused (6) downloads do.
                if (!NetworkUtils.isWifiConnected(this)) {
                    ToastUtils.showToast("为节省您的流量，非wifi状态下不安排下载。", this);
                    break;
                }
            case 4:
            case 6:
                //开启服务开始下载这个文件
                Intent intent = new Intent(this, DownloadService.class);
                intent.setAction(DownloadService.SERVICE_ACTION);
                intent.putExtra("type", 10);
                intent.putExtra("url", "https://www.shop.example" +bean.url);
                startService(intent);
                break;
            case 2:
                //正在下载，暂停下载
                Intent intent1 = new Intent(HistoryOfferActivity.this, DownloadService.class);
                intent1.setAction(DownloadService.SERVICE_ACTION);
                intent1.putExtra("type", 14);
                intent1.putExtra("url", "https://www.shop.example" +bean.url);
                startService(intent1);
                break;
            case 5:
                ToastUtils.showToast("文件已存在！", this);
                break;

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        ResourceOrderActivity.flag = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
        // the activity is destroyed.
        if (listReceiver != null) {
            unregisterReceiver(listReceiver);
        }
    }
}
