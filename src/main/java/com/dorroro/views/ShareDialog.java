/*
 * A bottom-anchored, full-width share sheet wrapping an AlertDialog with four platform buttons; a
 * click passes one of the PLATFORM_ string constants to an optional PlatformCallBack. The
 * constructor shows the dialog itself, and dismiss and show only forward to the wrapped
 * AlertDialog.
 */
package com.dorroro.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorroro.R;

/**
 * 分享对话框
 */

public class ShareDialog implements View.OnClickListener {

    public static final String PLATFORM_QQ = "qq";
    public static final String PLATFORM_WECHAT = "wechat";
    public static final String PLATFORM_WECHATMOMENTS = "wechatmoments";
    public static final String PLATFORM_QZONE = "qzone";

    private AlertDialog dialog;
    private TextView qq;
    private TextView wechat;
    private TextView wechatMoments;
    private TextView qzone;
    private PlatformCallBack callBack;

    public ShareDialog(Context context) {
        dialog = new AlertDialog.Builder(context, R.style.DialogTheme).create();
        // show() comes before setContentView because an AlertDialog installs its own content when
        // first shown; setting the layout afterwards replaces it, and the buttons can then be
        // found through the window.
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.share_dialog);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Screen width and content height, so with bottom gravity the sheet sits along the lower
        // edge of the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        qq = (TextView) window.findViewById(R.id.share_dialog_qq);
        wechat = (TextView) window.findViewById(R.id.share_dialog_wechat);
        wechatMoments = (TextView) window.findViewById(R.id.share_dialog_wechatmoments);
        qzone = (TextView) window.findViewById(R.id.share_dialog_qzone);
        initEvent();
    }

    public void initEvent() {
        qq.setOnClickListener(this);
        wechat.setOnClickListener(this);
        wechatMoments.setOnClickListener(this);
        qzone.setOnClickListener(this);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Without a callback clicks do nothing; the dialog is also not dismissed here, so the
        // callback must call dismiss if the sheet should close.
        if (callBack != null) {
            switch (v.getId()) {
                case R.id.share_dialog_qq:
                    callBack.onCallBack(PLATFORM_QQ);
                    break;
                case R.id.share_dialog_wechat:
                    callBack.onCallBack(PLATFORM_WECHAT);
                    break;
                case R.id.share_dialog_wechatmoments:
                    callBack.onCallBack(PLATFORM_WECHATMOMENTS);
                    break;
                case R.id.share_dialog_qzone:
                    callBack.onCallBack(PLATFORM_QZONE);
                    break;
            }
        }
    }

    public void setPlatformCallBack(PlatformCallBack callBack) {
        this.callBack = callBack;
    }

    public interface PlatformCallBack {
        void onCallBack(String platform);
    }
}
