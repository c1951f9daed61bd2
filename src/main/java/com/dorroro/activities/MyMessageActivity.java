/*
 * Shows the message centre by placing a MyMessageController in the content container. Both exits,
 * the title back button and the system back key, follow the same steps: return to the main screen
 * when the app-wide MyApplication.type says the screen was opened from a notification, reset that
 * type, report RESULT_OK, and store false under new_msg. Tapping the main layout hides the soft
 * keyboard.
 */
package com.dorroro.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorroro.MainActivity;
import com.dorroro.base.MyApplication;
import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.MyMessageController;
import com.dorroro.utils.HideInputMethod;
import com.dorroro.utils.SharePrefUtil;

public class MyMessageActivity extends SelfBaseActivity {

    private MyMessageController controller;

    //这里是我的消息的activity
    @Override
    public void initView() {
        controller = new MyMessageController(this);
        // 消息中心Activity不需要在标题中添加“编辑"
        setTitleBarContent("消息中心");
        // Hides the title-bar action, because this screen offers no edit action.
        setShareTvEnable(false);
        mContentContainer.addView(controller);
    }

    @Override
    public void initData() {

        controller.triggerLoadData();

    }

    @Override
    public void initEvent() {
        // Both views come from the base class; the null checks skip listeners for layouts that
        // lack them.
        if (mTitleBack != null) {
            mTitleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // MyApplication.type is shared across the app. Resetting it after the jump
                    // keeps later visits from also returning to the main screen.
                    if (MyApplication.type.equals("notify")) {
                        //从通知进入时，跳转回首页
                        Intent it = new Intent(MyMessageActivity.this, MainActivity.class);
                        startActivity(it);
                        //type 恢复初始化
                        MyApplication.type = "";
                    }
                    setResult(Activity.RESULT_OK);
                    // Cleared on every exit from this screen, whether or not any message was
                    // opened.
                    SharePrefUtil.writeBoolean(MyApplication.getContext(), "new_msg", false);
                    finish();
                }
            });
        }

        if (mainLayout != null) {
            // Tapping anywhere on the main layout hides the soft keyboard if it is showing.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果输入法处显示的话，就隐藏
                    HideInputMethod.hide(v);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Repeats the title back button's steps so that both ways of leaving behave the same.
        if (MyApplication.type.equals("notify")) {
            //从通知进入时，跳转回首页
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
            //type 恢复初始化
            MyApplication.type = "";
        }
        setResult(Activity.RESULT_OK);
        SharePrefUtil.writeBoolean(MyApplication.getContext(), "new_msg", false);
        finish();
    }
}
