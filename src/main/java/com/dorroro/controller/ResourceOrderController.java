/*
 * Shows the detail screen for one resource order and lets the user act on it. The screen can
 * accept or refuse the offer, place or cancel the order, pick a contact, and download or open the
 * offer's attached file. A BaseController lifecycle drives it: initSuccessView builds and gates
 * the layout by the status string, loadPagerData fetches a ResourceDetailBean into dataBean, and
 * bindDataToSuccessView fills the views and then runs updateOfferList. Button clicks read
 * dataBean, so they depend on a successful load. Download progress arrives through a
 * BroadcastReceiver and contact choices through EventBus, and both registrations made in the
 * constructor stay until unregisterReceiver is called.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.CancelOrderActivity;
import com.dorroro.activities.ConfirmOrderActivity;
import com.dorroro.activities.HistoryOfferActivity;
import com.dorroro.activities.RefuseOfferActivity;
import com.dorroro.activities.ResourceOrderActivity;
import com.dorroro.activities.SelectContactActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.ContactBean;
import com.dorroro.beans.ResourceDetailBean;
import com.dorroro.beans.UserBean;
import com.dorroro.manager.DownloadManager;
import com.dorroro.manager.service.DownloadService;
import com.dorroro.manager.tools.StorageUtils;
import com.dorroro.protocal.AcceptOrderProtocol;
import com.dorroro.protocal.ResourceDetailProtocol;
import com.dorroro.utils.NetworkUtils;
import com.dorroro.utils.OpenFileUtils;
import com.dorroro.utils.StringUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;
import com.dorroro.views.NumberProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the accept, refuse, download, contact and history views, so
 * onClick tells them apart by view id.
 */
public class ResourceOrderController extends BaseController implements View.OnClickListener {
    public static final int PHONE_REQUEST = 5;
    private static final String TAG = ResourceOrderController.class.getSimpleName();
    public static boolean flag = false;
    /**
     * Holds a single "STATE" entry that initDownloadState writes and handling reads, so the two
     * must run in that order.
     */
    private final HashMap<String, Integer> mStateMap = new HashMap<>();
    private TextView mTv_ids;
    private TextView mTv_time;
    private TextView mTv_name;
    private TextView mTv_num;
    private TextView mEt_msg;
    private TextView mTv_price;
    private TextView mTv_emploee;
    private TextView mTv_accept;
    private TextView mTv_refuse;
    private TextView mTv_contactName;
    private TextView mTv_phone;
    private TextView mTv_address;
    private RelativeLayout mRl_emplee;
    private LinearLayout mLay;
    private Context context;
    private ImageView mIv_pic;
    private String orderIds;
    private String status;
    private TextView mTv_remark;
    private TextView mTv_refuseRemark;
    private ImageView mIv_downLoad;
    private TextView mTv_arrow;
    private RelativeLayout mRl_choice;
    private TextView mTv_choice;
    private RelativeLayout mRl_noAccept;
    private NumberProgressBar mProgress;
    private RelativeLayout mRl_agree;
    /**
     * Set by updateOfferList from DownloadManager.isFileDownload; 0 makes the button show the open
     * icon, and any other value shows the download icon.
     */
    private int hasFile;
    /**
     * Stays empty until updateOfferList finds an offer url, and the open-file branch of onClick
     * needs it to be non-empty.
     */
    private String fileUrl = "";
    /**
     * Static, so every instance shares it; 1 makes a download click open the local file, 0 starts
     * the download path, and it is set by updateOfferList and by the completion broadcast.
     */
    private static int bt_status = 0;
    private TextView mTv_status;
    private ResourceDetailProtocol protocol;
    private ResourceDetailBean dataBean;
    private AcceptOrderProtocol mAcceptOrderProtocol;
    /**
     * Holds the last state chosen by initDownloadState; handling reads the copy in mStateMap, not
     * this field.
     */
    private int currentState;
    private LoadingDialog dialog;
    private AcceptOrderProtocol mAcceptProtocol;

    /**
     * orderIds is sent with every request and status picks the layout and click routes, so status
     * must not be null because it is compared with equals.
     */
    public ResourceOrderController(Context context, String orderIds, String status) {
        super(context);
        this.context = context;
        this.orderIds = orderIds;
        this.status = status;
        this.protocol = new ResourceDetailProtocol(context);
        this.mAcceptOrderProtocol = new AcceptOrderProtocol(context);
        dialog = new LoadingDialog(context);
        this.mAcceptProtocol = new AcceptOrderProtocol(context);
        // The receiver field is initialized as a field, which Java does before this constructor
        // body runs, so it is already non-null when registered below.
        EventBus.getDefault().register(this);

        // 广播通知下载状态
        IntentFilter filter = new IntentFilter("com.zcst.activities.broadcast.download.file");
        // Registered on construction, and it stays registered until unregisterReceiver is called.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Gates the layout by status: "0" and "4" hide the offer and disable every action, "1" and "3"
     * colour the action bar and enable it, "2" and "6" show the offer read-only, and "5" relabels
     * the two buttons. Any other value leaves the layout as inflated.
     */
    @Override
    public View initSuccessView() {
        // 加载布局
        View view = View.inflate(mContext, R.layout.activity_resource_order, null);
        //加载id模块
        mTv_ids = (TextView) view.findViewById(R.id.resource_tv_ids);

        //加载创建时间
        mTv_time = (TextView) view.findViewById(R.id.resource_tv_time);

        //加载商品名称
        mTv_name = (TextView) view.findViewById(R.id.resource_tv_product);

        //加载product数量
        mTv_num = (TextView) view.findViewById(R.id.resource_tv_num);

        //加载客户要求
        mEt_msg = (TextView) view.findViewById(R.id.resource_et_remark);

        //加载订单总价
        mTv_price = (TextView) view.findViewById(R.id.resource_tv_price);

        //加载下单收益
        mTv_emploee = (TextView) view.findViewById(R.id.resource_tv_emploee);

        //加载联系人姓名
        mTv_contactName = (TextView) view.findViewById(R.id.resourct_tv_name);

        //加载联系人电话
        mTv_phone = (TextView) view.findViewById(R.id.resource_tv_phone);

        //加载联系人地址
        mTv_address = (TextView) view.findViewById(R.id.resource_tv_address);

        //加载  接单
        mTv_accept = (TextView) view.findViewById(R.id.resource_tv_accept);
        mIv_pic = (ImageView) view.findViewById(R.id.resource_iv_pic);
        mTv_accept.setOnClickListener(this);

        //加载 拒绝
        mTv_refuse = (TextView) view.findViewById(R.id.resource_tv_refuse);
        mTv_refuse.setOnClickListener(this);

        //加载收益布局
        mRl_emplee = (RelativeLayout) view.findViewById(R.id.resource_rl_emploee);

        //加载同意内容
        mRl_agree = (RelativeLayout) view.findViewById(R.id.resource_rl_agreeContainer);

        //加载接收订单布局
        mLay = (LinearLayout) view.findViewById(R.id.resource_ll_buutom);

        //加载接单备注
        mTv_remark = (TextView) view.findViewById(R.id.resource_tv_listremark);

        //加载拒绝备注
        mTv_refuseRemark = (TextView) view.findViewById(R.id.resource_tv_refusereamrk);

        //加载下载
        mIv_downLoad = (ImageView) view.findViewById(R.id.resource_iv_download);
        mIv_downLoad.setOnClickListener(this);

        // arrow
        mTv_arrow = (TextView) view.findViewById(R.id.resource_tv_arrow);

        // 地址选取
        mRl_choice = (RelativeLayout) view.findViewById(R.id.resource_rl_contact);
        mRl_choice.setOnClickListener(this);
        mTv_choice = (TextView) view.findViewById(R.id.resource_tv_select);

        // 点击查看历史报价页面
        mRl_noAccept = (RelativeLayout) view.findViewById(R.id.resource_rl_noAccept);
        mRl_noAccept.setOnClickListener(this);

        //加载进度条
        mProgress = (NumberProgressBar) view.findViewById(R.id.resource_nb_progressbar);
        mTv_status = (TextView) view.findViewById(R.id.resource_tv_status);

        /**
         * status=0/4 不展示报价，其他情况 status=1/2/3/5/6. 分别展示
         */
        if (status.equals("0") || status.equals("4")) {
            //不展示报价信息
            mRl_emplee.setVisibility(View.GONE);
            mRl_agree.setVisibility(View.GONE);
            mTv_accept.setEnabled(false);
            mTv_refuse.setEnabled(false);
            mTv_arrow.setVisibility(View.GONE);
            mRl_choice.setEnabled(false);
            mTv_status.setVisibility(View.INVISIBLE);

        } else if (status.equals("1") || status.equals("3")) {
            //展示报价信息。带功能处理
            mRl_emplee.setVisibility(View.VISIBLE);
            // For these statuses the accept and refuse buttons keep their default enabled state,
            // so onClick reaches reportToServer or RefuseOfferActivity.
            mLay.setEnabled(true);
            mLay.setBackgroundColor(getResources().getColor(R.color.color_FDB215));
            mTv_accept.setTextColor(getResources().getColor(R.color.white));
            mTv_refuse.setTextColor(getResources().getColor(R.color.white));
            mTv_arrow.setVisibility(View.VISIBLE);

        } else if (status.equals("2")) {
            //展示报价信息。不能操作
            mRl_emplee.setVisibility(View.VISIBLE);
            mTv_accept.setEnabled(false);
            mTv_refuse.setEnabled(false);
            mTv_arrow.setVisibility(View.GONE);
            mRl_choice.setEnabled(false);

        } else if (status.equals("6")) {
            //展示报价信息。不能操作
            mRl_emplee.setVisibility(View.VISIBLE);
            mTv_accept.setEnabled(false);
            mTv_refuse.setEnabled(false);
            mTv_arrow.setVisibility(View.GONE);
            mRl_choice.setEnabled(false);
        } else if (status.equals("5")) {
            // 展示报价信息。可操作。立即下单。取消订单
            mRl_emplee.setVisibility(View.VISIBLE);
            // Only the labels change here; the real routing comes from onClick, which checks
            // status "5" again to go to order confirmation or cancellation instead of accept and
            // refuse.
            mLay.setEnabled(true);
            mLay.setBackgroundColor(getResources().getColor(R.color.color_FDB215));
            mTv_accept.setText("立即下单");
            mTv_accept.setTextColor(getResources().getColor(R.color.white));
            mTv_refuse.setText("取消订单");
            mTv_refuse.setTextColor(getResources().getColor(R.color.white));
            mTv_arrow.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * 获取数据
     */
    @Override
    public int loadPagerData() {
        // Runs the detail request and turns the outcome into a pager state: a null bean gives
        // STATE_PAGER_LOAD_EMPTY, any exception gives STATE_PAGER_LOAD_FAILED, and otherwise the
        // bean is kept in dataBean for binding.
        HashMap<String, String> param = new HashMap<>();
        param.put("orderIds", orderIds);
        param.put("sessionKey", UserBean.getInstance().getSessionKey());
        int state;
        try {
            dataBean = protocol.loadDataFromNetWork(param);
            state = dataBean == null ? STATE_PAGER_LOAD_EMPTY : STATE_PAGER_LOAD_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            state = STATE_PAGER_LOAD_FAILED;
        }
        return state;
    }

    /**
     * load UI
     */

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        // Runs only after a successful load. createdTime must hold at least ten characters,
        // because only the first ten are shown and a shorter string would throw.
        if (dataBean != null) {
            // user's words
            if (!StringUtils.isEmpty(dataBean.item.describe)) {
                mEt_msg.setText(dataBean.item.describe);

            } else {
                mEt_msg.setText("暂无留言");
            }

            //ids
            mTv_ids.setText(dataBean.item.orderNo);

            //time
            mTv_time.setText(dataBean.item.createdTime.substring(0, 10));

            //contact message
            if (TextUtils.isEmpty(dataBean.item.contactName)) {
                // With no contact name only the "select" prompt is shown, and the contact views
                // keep their layout text until onContactSelected fills them.
                mTv_choice.setVisibility(View.VISIBLE);
            } else {
                mTv_contactName.setText(dataBean.item.contactName);
                mTv_phone.setText(dataBean.item.contactMoble);
                mTv_address.setText(dataBean.item.contactAddr);
            }

            //product message
            Picasso.with(context).load("https://www.shop.example" + dataBean.item.icon).into(mIv_pic);
            // The product image url is the fixed host prefix followed by the bean's icon path,
            // loaded asynchronously by Picasso.
            mTv_name.setText(dataBean.item.product_name);
            mTv_num.setText("x" + dataBean.item.productNum);
            // An empty offerMoney shows "未报价" in grey; otherwise the value gets a yen sign in red,
            // so "12.50" becomes "¥12.50".
            mTv_price.setText("".equals(dataBean.item.offerMoney) ? "未报价" : "¥" + dataBean.item.offerMoney);
            mTv_price.setTextColor("".equals(dataBean.item.offerMoney) ? getResources().getColor(R.color.color_999999) : getResources().getColor(R.color.red));
            if (dataBean.item.status.equals("2")) {
                mTv_status.setVisibility(View.VISIBLE);
                mTv_status.setText("(已拒绝)");
                mTv_status.setTextColor(getResources().getColor(R.color.red));
            }

            //收益
            if (dataBean.item.offerMap != null && dataBean.item.offerMap.size() != 0) {
                // Only the first offer's remark and income are shown, even when offerMap holds
                // several entries.
                mTv_remark.setText(dataBean.item.offerMap.get(0).remark);
                mTv_emploee.setText("¥" + dataBean.item.offerMap.get(0).totalIncome);
            }
            // Sets the download button and bt_status from the first offer's url, so it must follow
            // the null check on dataBean.
            updateOfferList();
        }
    }

    /**
     * 处理地址、下载、历史报价、接单、拒绝的点击事件
     */
    @Override
    public void onClick(View v) {
        // Routes each click; the history, accept and refuse branches read dataBean.item, so they
        // need a finished load.
        switch (v.getId()) {
            case R.id.resource_rl_contact:
                // 选择地址
                Intent contactIntent = new Intent(context, SelectContactActivity.class);
                context.startActivity(contactIntent);
                break;

            case R.id.resource_iv_download:
                // Opens the local copy by its file name. For a url ending "/files/a.pdf",
                // splitting on "/" leaves "a.pdf" last, and it is looked up in the directory from
                // generateDirPath.
                if (bt_status == 1 && !fileUrl.equals("")) {
                    //点击打开文件
                    String[] split = fileUrl.split("/");
                    File file = new File(generateDirPath(), split[split.length - 1]);
                    String filePath = file.getAbsolutePath();
                    Intent intent = OpenFileUtils.openFile(filePath);
                    if (intent != null) {
                        mContext.startActivity(intent);
                    }
                } else if (bt_status == 0) {
                    // 下载文件
                    initDownloadState(dataBean, mIv_downLoad, hasFile);
                    // initDownloadState must run first, because it writes the "STATE" entry that
                    // handling switches on.
                    handling(dataBean);
                }
                break;

            case R.id.resource_rl_noAccept:
                Intent historyIntent = new Intent(context, HistoryOfferActivity.class);
                Bundle bundle = new Bundle();
                // Passes the whole item as a Serializable so HistoryOfferActivity can show past
                // offers without a new request.
                bundle.putSerializable("historyDatas", dataBean.item);
                historyIntent.putExtras(bundle);
                context.startActivity(historyIntent);
                break;

            case R.id.resource_tv_accept:
                // 接受资源订单。接口通知
                if (status.equals("5")) {
                    // 直接跳到确认订单页面
                    toConfirmOrderAction();
                } else {
                    // For every status other than "5" the accept button reports acceptance to the
                    // server first, and only a success goes on to order confirmation.
                    reportToServer();
                }
                break;

            case R.id.resource_tv_refuse:
                // Both branches start a follow-up screen and then finish the hosting Activity, so
                // context must be an Activity.
                if (status.equals("5")) {
                    // 取消资源方报价订单
                    Intent intent = new Intent(context, CancelOrderActivity.class);
                    intent.putExtra("isResource", true);
                    intent.putExtra("orderId", dataBean.item.orderIds);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } else {
                    // 拒绝资源订单
                    Intent intent = new Intent(context, RefuseOfferActivity.class);
                    intent.putExtra("orderIds", orderIds);
                    // Without an offer an empty offerIds is sent, the same rule reportToServer
                    // uses.
                    intent.putExtra("offerIds", dataBean.item.offerMap.size() == 0 ? "" : dataBean.item.offerMap.get(0).offerIds);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
                break;
        }
    }

    //接受订单并上传
    private void reportToServer() {
        // Shows the loading dialog, then posts the accept request asynchronously; every callback
        // path below dismisses it.
        dialog.freedomShow();
        HashMap<String, String> param = new HashMap<>();
        param.put("sessionKey", UserBean.getInstance().getSessionKey());
        param.put("orderIds", orderIds);
        param.put("offerIds", dataBean.item.offerMap.size() == 0 ? "" : dataBean.item.offerMap.get(0).offerIds);
        param.put("acceptOffer", "1");
        // The remark is whatever the message view shows, so an order with no description sends
        // "暂无留言".
        param.put("remark", mEt_msg.getText().toString().trim());
        mAcceptProtocol.executeAsyncNetworkToJson(param, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    JSONObject reply = new JSONObject(jsonString);
                    String code = reply.getString("code");
                    // Only code "0" counts as success and leads to confirmation; any other code
                    // shows the server's msg, and a reply without "code" or "msg" falls into the
                    // JSON error path.
                    if ("0".equals(code)) {
                        dialog.dismiss();
                        ToastUtils.showToast("您已接收报价", context);
                        toConfirmOrderAction();
                    } else {
                        String msg = reply.getString("msg");
                        ToastUtils.showToast(msg, context);
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    ToastUtils.showToast("系统繁忙，请稍后重试", context);
                }
            }

            @Override
            public void onFails(IOException e) {
                dialog.dismiss();
                ToastUtils.showToast("系统繁忙，请稍后重试。", context);
            }
        });
    }

    //跳转到确定订单
    private void toConfirmOrderAction() {
        // Copies the product, price, contact and order fields into extras for
        // ConfirmOrderActivity. Contact values come from dataBean, so a contact picked through
        // onContactSelected is the one carried forward.
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra("path", dataBean.item.icon);
        intent.putExtra("name", dataBean.item.product_name);
        intent.putExtra("productIds", dataBean.item.productIds);
        intent.putExtra("productDIds", dataBean.item.detailIds);
        intent.putExtra("num", dataBean.item.productNum);
        // With no offer, the total price and the income default to "0.00".
        intent.putExtra("totalPrice", dataBean.item.offerMap.size() == 0 ? "0.00" : dataBean.item.offerMap.get(0).offerMoney);
        intent.putExtra("settlePrice", "");
        intent.putExtra("contactName", dataBean.item.contactName);
        intent.putExtra("contactPhone", dataBean.item.contactMoble);
        intent.putExtra("contactAddre", dataBean.item.contactAddr);
        intent.putExtra("employee", dataBean.item.offerMap.size() == 0 ? "0.00" : dataBean.item.offerMap.get(0).totalIncome);
        intent.putExtra("contactIds", dataBean.item.contactIds);
        // Joins name, address and phone with commas, with empty values becoming empty strings, so
        // a name "A", no address and phone "123" give "A,,123".
        StringBuffer billInfo = new StringBuffer();
        billInfo.append(StringUtils.isEmpty(dataBean.item.contactName) ? "" : dataBean.item.contactName).append(",").
                append(StringUtils.isEmpty(dataBean.item.contactAddr) ? "" : dataBean.item.contactAddr).append(",").
                append(StringUtils.isEmpty(dataBean.item.contactMoble) ? "" : dataBean.item.contactMoble);
        intent.putExtra("billInfo", billInfo.toString());
        intent.putExtra("orderIds", dataBean.item.orderIds);
        intent.putExtra("showType", ConfirmOrderActivity.ORDER_CONFIRM);
        // Finishes the hosting Activity after starting confirmation, so pressing back does not
        // return to this order.
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * 下载相关
     */

    private void initDownloadState(ResourceDetailBean dataBean, ImageView downLoadState, int has) {
        // Maps the file flag to an icon and a state: 2 gives state 0, 1 gives 6 and 0 gives 5. Any
        // other flag leaves the icon and mStateMap as they were.
        switch (has) {
            case 2:
                // 未下载
                downLoadState.setImageResource(R.mipmap.download_bj);
                currentState = 0;
                mStateMap.put("STATE", currentState);
                break;
            case 1:
                //等待中
                downLoadState.setImageResource(R.mipmap.download_bj_on);
                currentState = 6;
                mStateMap.put("STATE", currentState);
                break;
            case 0:
                //已完成
                downLoadState.setImageResource(R.mipmap.open_bj);
                currentState = 5;
                mStateMap.put("STATE", currentState);
                break;
        }
    }

    private void handling(ResourceDetailBean dataBean) {

        // Reads the state written by initDownloadState and either asks DownloadService to start or
        // pause the first offer's file, or reports that it already exists.
        switch (mStateMap.get("STATE")) {
            case 0:
                // State 0 downloads only on Wi-Fi; when connected it has no break and falls
                // through into the start case.
                if (!NetworkUtils.isWifiConnected(mContext)) {
                    ToastUtils.showToast("为节省您的流量，非wifi状态下不安排下载。", mContext);
                    break;
                }
                // wifi 下继续开始下载
            case 4:
            case 6:
                //开始
                Intent startIntent = new Intent(mContext, DownloadService.class);
                startIntent.setAction(DownloadService.SERVICE_ACTION);
                startIntent.putExtra("type", 10);
                // The service gets the full url, the host prefix plus the first offer's path,
                // which is the same string updateOfferList stores in fileUrl.
                startIntent.putExtra("url", "https://www.shop.example" + dataBean.item.offerMap.get(0).url);
                mContext.startService(startIntent);
                break;
            case 2:
                // 暂停
                Intent stopIntent = new Intent(mContext, DownloadService.class);
                stopIntent.setAction(DownloadService.SERVICE_ACTION);
                stopIntent.putExtra("type", 14);
                stopIntent.putExtra("url", "https://www.shop.example" + dataBean.item.offerMap.get(0).url);
                mContext.startService(stopIntent);
                break;
            // State 5 comes from a flag of 0, which updateOfferList already turns into bt_status
            // 1, so a click normally takes the open branch before reaching this.
            case 5:
                ToastUtils.showToast("文件已存在！", mContext);
                break;
        }
    }

    /**
     * 接收选择的联系人地址
     */

    @Subscribe
    public void onContactSelected(ContactBean.Item item) {
        // Delivered through EventBus after the contact picker posts an item; a null item is
        // ignored.
        if (item != null) {
            mTv_contactName.setText(item.getUserName());
            mTv_phone.setText(item.getMobile());
            mTv_address.setText(item.getAddress());
            mTv_choice.setVisibility(View.GONE);
            // the order placed from here goes to the contact picked
            dataBean.item.contactIds = item.getIds();
            dataBean.item.contactName = item.getUserName();
            dataBean.item.contactMoble = item.getMobile();
            dataBean.item.contactAddr = item.getAddress();
        }
    }

    /**
     * 获取下载文件夹路径
     */

    public String generateDirPath() {
        // Falls back to the app cache path when no SD card is present or it is not writable, and
        // uses StorageUtils.FILE_ROOT otherwise; the open-file branch builds its path from this,
        // so it must agree with where DownloadService saves.
        String path;
        if (!StorageUtils.isSDCardPresent()) {
            path = StorageUtils.getCachePath(mContext);
        } else if (!StorageUtils.isSdCardWritable()) {
            path = StorageUtils.getCachePath(mContext);
        } else {
            path = StorageUtils.FILE_ROOT;
        }
        return path;
    }

    /**
     * 注销广播
     */
    public void unregisterReceiver() {
        // Pairs with registerReceiver and the EventBus registration in the constructor. Android
        // throws if the receiver is unregistered twice, so call this once.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接受广播
     */

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Type 2 carries a percentage shown on the progress bar with a fixed maximum of 100,
            // and type 3 marks completion. Other types, including -1 for a missing extra, are
            // ignored.
            int type = intent.getIntExtra("type", -1);
            String path = intent.getStringExtra("url");
            switch (type) {
                case 2:
                    // 下载进度
                    int progress = intent.getIntExtra("process_progress", 0);
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.setMax(100);
                    mProgress.setProgress(progress);
                    break;
                case 3:
                    // 下载完成
                    mIv_downLoad.setImageResource(R.mipmap.open_bj);
                    // Switching to 1 makes the next download click open the file instead of
                    // starting another download.
                    bt_status = 1;
                    break;
                default:
                    break;
            }
        }
    };

    public void updateState() {
        // Refreshes the download button only while ResourceOrderActivity.flag is set.
        if (ResourceOrderActivity.flag) {
            updateOfferList();
        }
    }

    public void updateOfferList() {
        // 判断是否下载过此文件
        String path = "";
        // Takes only the first offer's url; a missing or empty offer list leaves the path empty.
        if (dataBean.item.offerMap != null && dataBean.item.offerMap.size() != 0) {
            path = dataBean.item.offerMap.get(0).url;
        }
        //判断是否存在
        if (!TextUtils.isEmpty(path)) {
            fileUrl = "https://www.shop.example" + path;
            String[] split = fileUrl.split("/");
            // The file is looked up by the last url segment, the same name the open branch of
            // onClick builds from fileUrl.
            hasFile = DownloadManager.getInstance(mContext).isFileDownload(split[split.length - 1]);
            if (hasFile == 0) {
                mIv_downLoad.setImageResource(R.mipmap.open_bj);
                bt_status = 1;
            } else {
                mIv_downLoad.setImageResource(R.mipmap.download_bj);
                bt_status = 0;
            }
        } else {
            // With no attachment the button shows the in-progress icon and is disabled, so onClick
            // never reaches the download branch.
            mIv_downLoad.setImageResource(R.mipmap.download_bj_on);
            mIv_downLoad.setEnabled(false);
        }
        // The progress bar is hidden on each refresh and appears again only when a progress
        // broadcast arrives.
        mProgress.setVisibility(View.GONE);
    }
}
