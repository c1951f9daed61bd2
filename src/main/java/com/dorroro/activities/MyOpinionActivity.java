/*
 * Lets the user write an opinion on a market program and share it, first to the site through
 * ShareOpinionProtocal and then to outside platforms through ShareUtils. The share click runs on a
 * pool thread, and every UI step is posted back through mMainThreadHandler. oldIdea and
 * isShareSite remember the last text sent and whether the site accepted it, so sharing the same
 * text again skips the site request and goes straight to the platforms. A successful platform
 * share closes the screen.
 */
package com.dorroro.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dorroro.base.BaseProtocal;
import com.dorroro.base.SelfBaseActivity;
import com.dorroro.beans.UserBean;
import com.dorroro.controller.MyOpinionController;
import com.dorroro.utils.ShareUtils;
import com.dorroro.utils.ThreadPoolUtils;
import com.dorroro.utils.ToastUtils;

import java.util.HashMap;

/**
 * 我的主张
 */
public class MyOpinionActivity extends SelfBaseActivity {

    /**
     * Taken from the ids extra; it is sent as ids to the site and used as marketIds in the share
     * link.
     */
    private String mIds;
    /**
     * Reused on every click; the same three keys are overwritten each time.
     */
    private HashMap<String, String> mMap;
    private String mTitle, oldIdea;
    /**
     * Built by joining the site host with the pic_path extra; used as the share image.
     */
    private String mPicPath;
    /**
     * True only after the site answered code 0; codes 1, -1 and any other code set it back to
     * false.
     */
    private boolean isShareSite;
    private ShareOpinionProtocal mShareOpinionProtocal;
    private MyOpinionController mController;

    @Override
    public void initView() {
        mIds = getIntent().getStringExtra("ids");
        mTitle = getIntent().getStringExtra("strategyTitle");
        mPicPath = "https://www.market.example" + getIntent().getStringExtra("pic_path");
        setTitleBarContent("我的主张");
        setShareTvContent("分享");
        setShareTvEnable(true);
        mController = new MyOpinionController(this);
        mContentContainer.addView(mController);

        mShareOpinionProtocal = new ShareOpinionProtocal(this);
        mMap = new HashMap<>();
    }

    @Override
    public void initData() {
        mController.triggerSuccessView();
    }

    @Override
    public void onClick(final View v) {
        // Shown at once, before the work is queued on the pool thread.
        ToastUtils.showToast("处理分享主张", getApplicationContext());
        ThreadPoolUtils.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String idea = mController.getInputContent();
                if (TextUtils.isEmpty(idea)) { //分享主张为空
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast("分享主张不能为空！", MyOpinionActivity.this);
                        }
                    });
                } else if (!TextUtils.isEmpty(oldIdea) && oldIdea.equals(idea) && isShareSite) { //说明已经分享过
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            shareThreeSite();
                        }
                    });
                } else {
                    // Stored before the request, so a failed attempt also updates it; isShareSite
                    // being false then keeps a retry with the same text from skipping the site.
                    oldIdea = idea;
                    String sessionKey = UserBean.getInstance().getSessionKey();
                    mMap.put("sessionKey", sessionKey);
                    mMap.put("ids", mIds);
                    mMap.put("idea", idea);
                    try {
                        // Network call made on the pool thread; its result is handed to the UI
                        // thread for checking.
                        ShareResultBean shareResultBean = mShareOpinionProtocal.loadDataFromNetWork(mMap);
                        if (shareResultBean != null) {
                            //与服务回来的共享结果核对
                            mMainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    checkShareResult(shareResultBean);
                                }
                            });
                        } else { //请求回来的网络数据为空，则分享到站内失败
                            // A null result is treated the same as an exception: only a failure
                            // toast, and isShareSite is left as it was.
                            handleShareFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handleShareFail();
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread; only code 0 moves on to the platform share, and codes 1 and -1 show
     * the server message.
     */
    private void checkShareResult(ShareResultBean data) {
        switch (data.code) {
            case "0":
                ToastUtils.showToast("分享到站内成功", this);
                isShareSite = true;
                //分享到站内成功后分享到三个站点
                shareThreeSite();
                break;
            case "1":
                ToastUtils.showToast(data.msg, this);
                isShareSite = false;
                break;
            case "-1":
                ToastUtils.showToast(data.msg, this);
                isShareSite = false;
                break;
            default:
                isShareSite = false;
                break;
        }
    }

    private void shareThreeSite() {
        // The link combines the current user's ids as sallerIds with mIds as marketIds.
        String strategyUrl = "https://www.market.example/app/wap/share/marketProgram?sallerIds=" + UserBean.getInstance().getIds() + "&marketIds=" + mIds;
        // Reads the editor again, so the text that was shared to the site is the one sent to the
        // platforms.
        String idea = mController.getInputContent();
        ShareUtils.shareRaiders(this, mTitle, idea, strategyUrl, mPicPath, platformListener);
    }

    private void handleShareFail() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast("分享失败", MyOpinionActivity.this);
            }
        });
    }

    private PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ToastUtils.showToast(platform.getName() + "分享成功", MyOpinionActivity.this);
            // Any platform reporting completion closes the screen; errors and cancels only show a
            // toast, leaving the user free to try again.
            finish();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtils.showToast(platform.getName() + "分享失败", MyOpinionActivity.this);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtils.showToast(platform.getName() + "分享取消", MyOpinionActivity.this);
        }
    };

    //分享的协议类
    public static class ShareOpinionProtocal extends BaseProtocal<ShareResultBean> {
        private static final String TAG ="ShareOpinionProtocal";

        public ShareOpinionProtocal(Context context) {
            super(context);
        }

        @Override
        public String protocalUrl() {
            return "https://www.market.example/api/market/shareMarketPrograms";
        }

        @Override
        public ShareResultBean processJson(String data) {
            return mGson.fromJson(data, ShareResultBean.class);
        }
    }

    /**
     * Gson fills these fields by matching the JSON keys code, msg and myIds.
     */
    public class ShareResultBean {
        public String code;
        public String msg;
        public String myIds;
    }
}
