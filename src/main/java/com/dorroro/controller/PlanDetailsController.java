/*
 * Shows one supplier plan's details and lets the user collect or uncollect it, or email it to an
 * address. The host passes the plan id and session key through setExtraData. loadPagerData then
 * fetches the details bean synchronously, initSuccessView builds the views, bindDataToSuccessView
 * fills them from the bean, and initEvent wires the two icons. The collect icon and the email
 * dialog send async requests whose callbacks run off the main thread, so every UI change is posted
 * to mMainHandler. The shared loadingDialog is shown before each request and dismissed on every
 * outcome, and mIsCollect mirrors the collect icon's selected state throughout.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.PlanDetailsActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.SupplierPlanDetailsBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.CollectProtocal;
import com.dorroro.protocal.SavePlanProtocal;
import com.dorroro.protocal.SupplierPlanDetailsProtocal;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.StringUtils;
import com.dorroro.utils.ThreadPoolUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;
import com.dorroro.views.RoundImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Class explain: 方案详情Controller类
 */
public class PlanDetailsController extends BaseController implements View.OnClickListener {

    public static final String TAG = "PlanDetailsController";

    private ImageView mColletsIv;
    private ImageView mSendsIv;
    private TextView mTitleTv;
    private TextView mTv_detail;
    private TextView mSubtitleTv;
    private TextView mPnameTv;
    private TextView mCreateDateTv;
    private RoundImageView mRoundIv;
    private WebView productWebView;
    private Button mSendBtn;
    private EditText mEmailEt;
    private SupplierPlanDetailsBean mSupplierPlanDetailsBean;

    /** 判断该计划是否收藏 ：true 收藏 ， false 未收藏*/
    private boolean mIsCollect;

    /**
     * Parameters for the collect/uncollect request; cleared and refilled before every request, so
     * no key carries over from an earlier call.
     */
    private final Map<String, String> mCollectParamsMap = new HashMap<>();
    /**
     * Parameters for the email request; never cleared, but each send overwrites the same four
     * keys.
     */
    private final Map<String, String> mParamsMap = new HashMap<>();
    private LoadingDialog loadingDialog;

    /**
     * The cast runs at construction, so building this controller with an mContext that is not a
     * PlanDetailsActivity throws ClassCastException.
     */
    private final PlanDetailsActivity mActivity = (PlanDetailsActivity) mContext;

    /**
     * Plan id and session key stored by setExtraData; loadPagerData sends them as they are, so
     * they are null if setExtraData was not called first.
     */
    private String ids;
    private String sessionKey;
    /** 邮箱校验 */
    public static final String EMAIL_REGEX = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
    private View mRootView;

    /** 底部提交邮箱弹出dialog */
    private final Dialog mDialog = new Dialog(mContext, R.style.EmailDialogTheme);

    /** 发送邮箱protocal */
    private final SavePlanProtocal mSavePlanProtocal;
    /** 收藏protocal */
    private final BaseProtocal mCollectProtocal;
    /**
     * Protocol for the synchronous details fetch in loadPagerData.
     */
    private SupplierPlanDetailsProtocal mProtocal;

    /**
     * Sizes the email dialog, creates the three protocols and the loading dialog, and records the
     * screen width used later to size detail images.
     */
    public PlanDetailsController(Context context){
        super(context);
        final Window window = mDialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();

        // Fixed pixel size for the email dialog window, independent of screen density.
        lp.width = 503;
        lp.height = 231;

        // setAttributes pushes the changed width and height to the dialog's window.
        mDialog.getWindow().setAttributes(lp);
        mSavePlanProtocal = new SavePlanProtocal(context);
        mProtocal = new SupplierPlanDetailsProtocal(context);
        mCollectProtocal = new CollectProtocal(context);
        loadingDialog = new LoadingDialog(mContext);
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
         // Default display width in pixels, stored in the width field declared at the end of the
         // class.
         width = wm.getDefaultDisplay().getWidth();
    }

    /**
     * Must be called before loadPagerData, which copies these two values into its request map.
     */
    public void setExtraData(String ids, String sessionKey){
        this.ids = ids;
        this.sessionKey = sessionKey;
    }

    @Override
    public View initSuccessView() {
        // Inflated with no parent; every view field assigned below is valid only after this method
        // has run.
        mRootView = mLayoutInflater.inflate(R.layout.controller_plan_details, null);
        mCreateDateTv = (TextView) mRootView.findViewById(R.id.plan_details_createDate);
        mSubtitleTv = (TextView) mRootView.findViewById(R.id.plan_details_subtitle);
        mTitleTv = (TextView) mRootView.findViewById(R.id.plan_details_title);
        mPnameTv = (TextView) mRootView.findViewById(R.id.plandetails_pName);
        mRoundIv = (RoundImageView) mRootView.findViewById(R.id.plan_details_iv);
        mColletsIv = (ImageView) mRootView.findViewById(R.id.plan_details_collets);
        mSendsIv = (ImageView) mRootView.findViewById(R.id.plan_details_sends);
        productWebView = (WebView)mRootView.findViewById(R.id.plan_details_webview);
        mTv_detail = (TextView) mRootView.findViewById(R.id.plan_tv_detail);
        return mRootView;
    }

    /**
     * Blocks on loadDataFromNetWork with ids and sessionKey. Any exception, network or parsing,
     * becomes STATE_PAGER_LOAD_FAILED, and on failure mSupplierPlanDetailsBean keeps whatever
     * value it had before.
     */
    @Override
    public int loadPagerData() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("ids", ids);
        map.put("sessionKey", sessionKey);
        int state;
        try {
            mSupplierPlanDetailsBean = mProtocal
                    .loadDataFromNetWork(map);
            state = STATE_PAGER_LOAD_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            state = STATE_PAGER_LOAD_FAILED;
        }
        return state;
    }

    /**
     * Only the send and collect icons get listeners, and both are handled by onClick below.
     */
    @Override
    public void initEvent() {
        mSendsIv.setOnClickListener(this);
        mColletsIv.setOnClickListener(this);
    }

    //显示Dialog
    private void showDialog(){
        // A fresh content view is inflated on every call, so mSendBtn and mEmailEt always refer to
        // the dialog content currently shown.
        final View convertView = mLayoutInflater.inflate(R.layout.dialog_content_view, null);
        mSendBtn = (Button) convertView.findViewById(R.id.dialog_send);
        mEmailEt = (EditText) convertView.findViewById(R.id.email_et);
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before validation, so leading or trailing spaces do not make the regex
                // fail.
                final String email = mEmailEt.getText().toString().trim();
                sendEmail(email);
            }
        });

        //获取用户邮箱地址，将用户邮箱地址进行展示并设置光标选中编辑框最后一个
        final String email = UserBean.getInstance().getEmail();
        // Prefills only when a stored email exists; setting the selection to the text length
        // places the cursor after the last character.
        if(!StringUtils.isEmpty(email)){
            mEmailEt.clearComposingText();
            mEmailEt.setText(email);
            mEmailEt.setSelection(email.length());
        }

        mDialog.setContentView(convertView);
        // Touching outside closes the dialog without sending; no request has started at that
        // point.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    // 发送邮箱
    private void sendEmail(String email){
        // The loading dialog appears before validation, so the invalid branch has to dismiss it
        // itself.
        loadingDialog.freedomShow();
        final Pattern regex = Pattern.compile(EMAIL_REGEX);
        final Matcher matcher = regex.matcher(email);
        boolean isMatched = matcher.matches();
        if(!isMatched){
            loadingDialog.dismiss();
            ToastUtils.showToast("您输入的邮箱地址格式错误", mContext);
        }else {
            // Valid input closes the email dialog at once; the loading dialog stays up until a
            // callback dismisses it.
            mDialog.dismiss();
            mParamsMap.put("sessionKey", UserBean.getInstance().getSessionKey());
            // Needs the bean from a successful load; the plan sent is identified by the bean's
            // ids, not by the ids passed to setExtraData.
            mParamsMap.put("ids", mSupplierPlanDetailsBean.item.ids);
            mParamsMap.put("isSendEmail", "1");
            mParamsMap.put("sendEmail", email);
            LogUtils.d("xxx", "extra_ids : " + mSupplierPlanDetailsBean.item.ids);
            // okhttp3 callbacks run on a background thread, so each outcome posts its UI work to
            // mMainHandler.
            mSavePlanProtocal.executeAsyncNetwork(mParamsMap, "post", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            ToastUtils.showToast("发送失败", mContext);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Only a successful HTTP response is parsed; the body is read once into
                    // SavePlanBean, and its code picks the outcome.
                    if (response.isSuccessful()) {
                        final SavePlanProtocal.SavePlanBean savePlanBean =
                                mSavePlanProtocal.processJson(response.body().string());

                        // Code -1 passes the server message to relogin, 0 reports success, and any
                        // other code is reported as a send failure.
                        switch (savePlanBean.code) {
                            case -1:
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        mSavePlanProtocal.relogin(savePlanBean.msg);
                                    }
                                });
                                break;
                            case 0:
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        ToastUtils.showToast("发送成功", mContext);
                                    }
                                });
                                break;
                            default:
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        ToastUtils.showToast("发送失败", mContext);
                                    }
                                });
                                break;
                        }
                    } else {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                ToastUtils.showToast("发送失败", mContext);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Reads mSupplierPlanDetailsBean, so it must run after a successful loadPagerData; every value
     * shown comes from the bean's item.
     */
    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        //设置收藏的样式
        switch (mSupplierPlanDetailsBean.item.iscollect) {
            // iscollect 1 selects the icon and 0 clears it; any other value leaves both the icon
            // and mIsCollect unchanged, with mIsCollect starting as false.
            case 0:
                mColletsIv.setSelected(false);
                mIsCollect = false;
                break;
            case 1:
                mColletsIv.setSelected(true);
                mIsCollect = true;
                break;
        }

        //title
        mTitleTv.setText(Html.fromHtml(mSupplierPlanDetailsBean.item.title));
        //subTitle
        mSubtitleTv.setText(Html.fromHtml(mSupplierPlanDetailsBean.item.subTitle));
        //名称
        mPnameTv.setText(Html.fromHtml("名称:\t"+mSupplierPlanDetailsBean.item.title));
        //创建时间
        mCreateDateTv.setText(Html.fromHtml("创建时间:\t"+mSupplierPlanDetailsBean.item.createDate));
        //详情
        WebSettings mWebSettings= productWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The raw details markup is wrapped in an html/body shell, and both rendering paths below
        // use the same string.
        final String html="<html><body>"+mSupplierPlanDetailsBean.item.details+"</body></html>";
        // On one specific device model, the details are rendered into mTv_detail instead of the
        // WebView.
        if(Build.MODEL.equals("MI 2S")){
            // 该机型用TextView显示详情，图片在后台线程加载
            ThreadPoolUtils.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    Html.ImageGetter ig = new Html.ImageGetter() {
                        public Drawable getDrawable(String source) {
                            Drawable drawable;
                            try {
                                // Fetches the img src URL directly; any exception, such as a bad
                                // URL, an I/O error or an undecodable image, yields null for that
                                // image.
                                InputStream inputStream = (InputStream) new URL(source).getContent();
                                drawable = Drawable.createFromStream(inputStream, "src");
                                // Bounds are the screen width minus 30 by the intrinsic height
                                // plus 200. For example, a width of 720 and an image 400 high give
                                // bounds of 690 by 600.
                                drawable.setBounds(0, 0, width - 30, drawable.getIntrinsicHeight() + 200);
                                inputStream.close();
                            } catch (Exception e) {
                                drawable = null;
                            }
                            return drawable;
                        }
                    };
                    final Spanned sp = Html.fromHtml(html , ig, null);
                    mTv_detail.post(new Runnable() {
                        @Override
                        public void run() {
                            mTv_detail.setVisibility(View.VISIBLE);
                            mTv_detail.setText(sp);
                        }
                    });
                }
            });
        }else{
            // Other models render the same markup in the WebView as UTF-8 HTML, with the literal
            // string "null" as the base URL.
            productWebView.loadDataWithBaseURL("null",html,"text/html","utf-8",null);
        }
        // Picasso prefixes picPath with a fixed host and loads asynchronously into mRoundIv,
        // showing picture2 if the load fails.
        Picasso.with(mContext).load("https://www.shop.example" + mSupplierPlanDetailsBean.item.picPath)
                .error(R.mipmap.picture2).into(mRoundIv);
    }

    /**
     * The collect case flips mIsCollect before the request, so collectPlan receives the desired
     * new state; its failure paths restore the previous state.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.plan_details_collets:
                mIsCollect = !mIsCollect;
                collectPlan(mIsCollect);

                break;
            case R.id.plan_details_sends:
                showDialog();
                break;
        }
    }

    /** 收藏的请求 */
    private void collectPlan(boolean isCollect){
        // Shown for both branches and dismissed in every callback path.
        loadingDialog.freedomShow();
        // true means collect and sends opType 1, while false means uncollect and sends opType 2.
        // Both send the bean's ids and the current user's session key.
        if(isCollect){
            // Cleared first, so the map holds only this request's three keys.
            mCollectParamsMap.clear();
            mCollectParamsMap.put("sessionKey", UserBean.getInstance().getSessionKey());
            mCollectParamsMap.put("opType", "1");
            mCollectParamsMap.put("ids", mSupplierPlanDetailsBean.item.ids);
            mCollectProtocal.executeAsyncNetwork(mCollectParamsMap, "post", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            ToastUtils.showToast("收藏失败", mContext);
                            // Failure reverts the earlier toggle, so the icon and mIsCollect show
                            // uncollected again.
                            mColletsIv.setSelected(false);
                            mIsCollect = false;
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final CollectProtocal.CollectBean bean =
                                (CollectProtocal.CollectBean) mCollectProtocal.processJson(response.body().string());
                        // Code 0 confirms and -1 calls relogin with the server message, leaving
                        // the toggled state as it is. Any other code reverts like a failure.
                        // Placing default before case -1 does not change which case matches.
                        switch (bean.code){
                            case 0:
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        ToastUtils.showToast("收藏成功", mContext);
                                        mColletsIv.setSelected(true);
                                        mIsCollect = true;
                                        // When the activity's extra equals
                                        // MyCollectController.EXTRA_INTENT, a successful collect
                                        // sets RESULT_CANCELED and a successful uncollect sets
                                        // RESULT_OK, so the last successful action decides the
                                        // result.
                                        if(!TextUtils.isEmpty(mActivity.getMyCollectExtra())
                                                && mActivity.getMyCollectExtra().equals(MyCollectController.EXTRA_INTENT)){
                                            mActivity.setResult(Activity.RESULT_CANCELED);
                                        }
                                    }
                                });
                                break;
                            default:
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        ToastUtils.showToast("收藏失败", mContext);
                                        mColletsIv.setSelected(false);
                                        mIsCollect = false;
                                    }
                                });
                                break;
                            case -1:
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        mCollectProtocal.relogin(bean.msg);
                                    }
                                });
                                break;
                        }
                    } else {
                        // A non-successful HTTP response is routed into onFailure with the HTTP
                        // message, so it reverts exactly like a network error.
                        onFailure(call, new IOException(response.message()));
                    }
                }
            });
        }else {
            // The uncollect branch mirrors the collect branch with opType 2, but its failure paths
            // restore the collected state.
            mCollectParamsMap.clear();
            mCollectParamsMap.put("sessionKey", UserBean.getInstance().getSessionKey());
            mCollectParamsMap.put("opType", "2");
            mCollectParamsMap.put("ids", mSupplierPlanDetailsBean.item.ids);
            mCollectProtocal.executeAsyncNetwork(mCollectParamsMap, "post", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            ToastUtils.showToast("取消收藏失败", mContext);
                            // Reverting here means selected again, the opposite of the collect
                            // branch.
                            mColletsIv.setSelected(true);
                            mIsCollect = true;
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        final CollectProtocal.CollectBean bean =
                                (CollectProtocal.CollectBean) mCollectProtocal.processJson(response.body().string());
                        switch (bean.code){
                            case 0:
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        ToastUtils.showToast("取消收藏成功", mContext);
                                        mColletsIv.setSelected(false);
                                        mIsCollect = false;
                                        if(!TextUtils.isEmpty(mActivity.getMyCollectExtra())
                                                && mActivity.getMyCollectExtra().equals(MyCollectController.EXTRA_INTENT)){
                                            // RESULT_OK is set only after a successful uncollect,
                                            // and only when the activity carries the
                                            // collection-list extra.
                                            mActivity.setResult(Activity.RESULT_OK);
                                        }
                                    }
                                });
                                break;
                            default:
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        ToastUtils.showToast("取消收藏失败", mContext);
                                        mColletsIv.setSelected(true);
                                        mIsCollect = true;
                                    }
                                });
                                break;
                            case -1:
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        mCollectProtocal.relogin(bean.msg);
                                    }
                                });
                                break;
                        }
                    } else {
                        onFailure(call, new IOException(response.message()));
                    }
                }
            });
        }
    }
    /**
     * Screen width in pixels, set in the constructor and read by the image getter in
     * bindDataToSuccessView.
     */
    private int width;
}
