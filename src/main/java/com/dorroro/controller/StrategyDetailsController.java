/*
 * Shows one strategy article fetched with the parameters given to the constructor, and lets a
 * logged-in user with a complete business card share it. loadPagerData stores mDetailsBean, and
 * bindDataToSuccessView and the share flow both read it, so they depend on a successful load
 * having happened first. The article body is rendered either in a WebView or, on one device model,
 * as parsed HTML in a TextView. Sharing first posts to the opinion protocol, and only a reply code
 * of "0" opens the share dialog with a link built from the user's ids and the article's ids.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.BusinessCardSetActivity;
import com.dorroro.activities.LoginActivity;
import com.dorroro.activities.MyOpinionActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.StrategyDetailsBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.StrategyDetailsProtocal;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ShareUtils;
import com.dorroro.utils.ThreadPoolUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class StrategyDetailsController extends BaseController {

    private static final String TAG = StrategyDetailsController.class.getSimpleName();
    private final StrategyDetailsProtocal mDetailsProtocal;
    private View mRootView;
    /**
     * Request parameters passed unchanged to the details protocol on every load.
     */
    private Map<String, String> mMap;
    private StrategyDetailsBean mDetailsBean;
    private ImageView mDetailsIv;
    private TextView mDetailsTitle;
    private TextView mDetailsAuthod;
    private TextView mDetailsDate;
    private RelativeLayout mShare;
    private WebView mDetailsWebView;
    private final Activity mActivity;
    private LoadingDialog loadingDialog;
    /**
     * Screen width in pixels, read once in the constructor; inline images in the TextView path are
     * sized from it.
     */
    private int width;
    /**
     * Fallback text view used instead of the WebView on one device model; it is made visible only
     * when the parsed HTML is posted to it.
     */
    private TextView mTv;

    public StrategyDetailsController(Context context, Map<String, String> map) {
        super(context);
        mDetailsProtocal = new StrategyDetailsProtocal(context);
        mMap = map;
        // The context must be an Activity, because this cast throws for any other Context; the
        // login redirect starts activities through it.
        mActivity = (Activity) context;
        loadingDialog = new LoadingDialog(mContext);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        // The sharing library is initialised here, before checkShareResult can open any share
        // dialog.
        ShareSDK.initSDK(context);
    }

    @Override
    public View initSuccessView() {
        mRootView = mLayoutInflater.inflate(R.layout.controller_strategy_details, null);
        mDetailsIv = (ImageView) mRootView.findViewById(R.id.strategy_details_iv);
        mDetailsWebView = (WebView) mRootView.findViewById(R.id.strategy_details_content1);
        mDetailsAuthod = (TextView) mRootView.findViewById(R.id.created_authod);
        mDetailsDate = (TextView) mRootView.findViewById(R.id.created_date);
        mShare = (RelativeLayout) mRootView.findViewById(R.id.strategy_details_share);
        mDetailsTitle = (TextView) mRootView.findViewById(R.id.strategy_details_tv);
        mTv = (TextView) mRootView.findViewById(R.id.strategy_tv_detail);
        // JavaScript is enabled so that scripts inside the article HTML can run in the WebView.
        mDetailsWebView.getSettings().setJavaScriptEnabled(true);
        return mRootView;
    }

    @Override
    public int loadPagerData() {
        // 1300 成功，1200 数据为空，1100 网络异常
        int state;
        try {
            // A null bean is reported as the empty state, and any exception, including a parse
            // failure, becomes the failed state.
            mDetailsBean = mDetailsProtocal.loadDataFromNetWork(mMap);
            if (mDetailsBean == null){
                state = STATE_PAGER_LOAD_EMPTY;
            }else {
                state = STATE_PAGER_LOAD_SUCCESS;
            }

        } catch (Exception e) {
            e.printStackTrace();
            state = STATE_PAGER_LOAD_FAILED;
        }
        return state;
    }


    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        // picPath is a server-relative path appended to the fixed site root; if the download
        // fails, Picasso shows the bundled placeholder image.
        String url = "https://www.shop.example" + mDetailsBean.item.picPath;
        Picasso.with(getContext())
                .load(url)
                .error(R.mipmap.picture4)
                .into(mDetailsIv);
        mDetailsTitle.setText(mDetailsBean.item.title);
        // The author is shown after a fixed publisher label.
        mDetailsAuthod.setText("发布者:" + mDetailsBean.item.author);
        mDetailsDate.setText(mDetailsBean.item.createDate);

        // The article body is an HTML fragment, so it is wrapped in a minimal document before
        // either render path receives it.
        final String html = "<html><body>" + mDetailsBean.item.details + "</body></html>";

        // Only this one device model takes the TextView branch; every other model loads the HTML
        // into the WebView.
        if (Build.MODEL.equals("MI 2S")){
            // Parsing runs on a pool thread because the image getter below downloads each image
            // synchronously.
            ThreadPoolUtils.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    final Spanned sp = Html.fromHtml(html, new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            Drawable drawable;
                            try {
                                URL url = new URL(source);
                                InputStream is = (InputStream) url.getContent();
                                drawable = Drawable.createFromStream(is, "src");
                                // Each image is stretched to the screen width minus 30 pixels and
                                // made 200 pixels taller than its natural height; for example, a
                                // 1080-pixel-wide screen and a 400-pixel-high image give bounds of
                                // 1050 by 600.
                                drawable.setBounds(0, 0, width - 30, drawable.getIntrinsicHeight() + 200);
                                is.close();
                            }catch (Exception e){
                                drawable = null;
                            }
                            return drawable;
                        }
                    }, null);

                    // The parsed result is handed back through post, so the text view is touched
                    // only on the UI thread.
                    mTv.post(new Runnable() {
                        @Override
                        public void run() {
                            mTv .setVisibility(View.VISIBLE);
                            mTv.setText(sp);
                        }
                    });
                }
            });
        }else{
            mDetailsWebView.loadDataWithBaseURL("null", html, "text/html", "utf-8", null);
        }
    }

    @Override
    public void initEvent() {
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否登录
                String sessionKey = UserBean.getInstance().getSessionKey();
                // A missing session key sends the user to login; otherwise realName, orgName and
                // contractTel must all be non-empty before sharing, or the business card setup
                // screen opens instead.
                if (TextUtils.isEmpty(sessionKey)) {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    //是否存在有效名片
                    String realName = UserBean.getInstance().getRealName();
                    String orgName = UserBean.getInstance().getOrgName();
                    String contractTel = UserBean.getInstance().getContractTel();
                    if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(contractTel)) {
                        // The share button always sends an empty opinion text.
                        processShare("");
                    } else {
                        Intent intent2 = new Intent(mContext, BusinessCardSetActivity.class);
                        mContext.startActivity(intent2);
                    }
                }
            }
        });
    }

    /**
     * Posts the session key, the article ids and the opinion text while a loading dialog is shown;
     * both callbacks dismiss the dialog first, so it closes after either a response or an I/O
     * failure.
     */
    private void processShare(final String idea) {
        loadingDialog.freedomShow();
        HashMap<String, String> params = new HashMap<>();
        String sessionKey = UserBean.getInstance().getSessionKey();
        params.put("sessionKey", sessionKey);
        params.put("ids", mDetailsBean.item.ids);
        params.put("idea", idea);
        final MyOpinionActivity.ShareOpinionProtocal opinionProtocal = new MyOpinionActivity.ShareOpinionProtocal(mContext);
        opinionProtocal.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                loadingDialog.dismiss();
                // Only a successful response is parsed, and its code decides what checkShareResult
                // does.
                MyOpinionActivity.ShareResultBean shareResultBean = opinionProtocal.processJson(jsonString);
                checkShareResult(shareResultBean, idea);
            }

            @Override
            public void onFails(IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showToast("请求分享失败", mContext);
            }
        });
    }

    /**
     * 判断分享请求的结果
     *
     * @param data
     */
    private void checkShareResult(MyOpinionActivity.ShareResultBean data, String idea) {
        // Code "0" opens the share dialog, "1" and "-1" only toast the server message, and any
        // other code does nothing.
        switch (data.code) {
            case "0":

                // The link carries the current user's ids as sallerIds and the article's ids as
                // marketIds; for example, user ids 12 and article ids 34 give
                // sallerIds=12&marketIds=34.
                String strategyUrl = "https://www.shop.example/wap/share/marketProgram?sallerIds=" + UserBean.getInstance().getIds() + "&marketIds=" + mDetailsBean.item.ids;
                LogUtils.d(strategyUrl);
                new ShareUtils(mContext).showCustomDialog(mDetailsBean.item.title,
                           mDetailsBean.item.desc, "https://www.shop.example"+ mDetailsBean.item.picPath, strategyUrl, mDetailsBean.item.title, "优选商城", strategyUrl);

                break;
            case "1":
                ToastUtils.showToast(data.msg, mContext);
                break;
            case "-1":
                ToastUtils.showToast(data.msg, mContext);
                break;
        }
    }


}
