/*
 * An Activity base class that lays out a shared shell, a title container above a content
 * container, and inflates a default title bar into it. onCreate fixes the order init,
 * initTitleBar, initView, initEvent, initData, so subclasses can use the containers and title
 * views from initView onward. The back view finishes the activity, the extra view forwards clicks
 * to onClick, and tapping the main layout hides the soft keyboard.
 */
package com.dorroro.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.utils.HideInputMethod;

public abstract class SelfBaseActivity extends AppCompatActivity {
    protected Handler mMainThreadHandler;
    protected LayoutInflater mLayoutInflater;
    protected TextView mTitleBack;
    protected FrameLayout mTitleContainer;
    protected FrameLayout mContentContainer;
    protected LinearLayout mainLayout;
    private TextView mTitleContent;
    private TextView mExtraTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        initTitleBar();
        initView();
        initEvent();
        initData();
    }

    /**
     * Must run before everything else: it sets the layout and finds the containers that
     * initTitleBar and subclasses add views into.
     */
    private void init() {
        setContentView(R.layout.strategy_details);

        mainLayout = (LinearLayout) findViewById(R.id.base_activity_main_layout);
        mTitleContainer = (FrameLayout) findViewById(R.id.base_activity_title);
        mContentContainer = (FrameLayout) findViewById(R.id.base_activity_content);

        mMainThreadHandler = MyApplication.getMainHandler();
        mLayoutInflater = LayoutInflater.from(this);
    }

    public TextView getTitleBack() {
        return mTitleBack;
    }



    /**
     * An override that skips these lookups leaves the title fields null; initEvent and
     * setTitleBarContent check for null, but setShareTvEnable and getmExtraTv rely on mExtraTv
     * being set.
     */
    public void initTitleBar() {
        View defaultTitle = mLayoutInflater.inflate(R.layout.base_activity_defult_title, null);

        mTitleContent = (TextView) defaultTitle.findViewById(R.id.self_base_activity_title_content);
        mTitleBack = (TextView) defaultTitle.findViewById(R.id.strategy_activity_txt_back);
        mExtraTv = (TextView) defaultTitle.findViewById(R.id.extra_tv);
        mTitleContainer.addView(defaultTitle);
    }

    /**
     * Each call with true installs a fresh listener that routes clicks to onClick. false uses
     * GONE, so the view takes no space in the title bar.
     */
    public void setShareTvEnable(boolean isEnable) {
        if (isEnable) {
            mExtraTv.setVisibility(View.VISIBLE);
            mExtraTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelfBaseActivity.this.onClick(v);
                }
            });
        } else {
            mExtraTv.setVisibility(View.GONE);
        }
    }

    public TextView getmExtraTv() {
        return mExtraTv;
    }

    public void setShareTvContent(String contentName) {
        if (mExtraTv != null) {
            mExtraTv.setText(contentName);
        }
    }

    // 标题栏右侧按钮被点击时回调
    public void onClick(View v){

    }

    /**
     * A subclass that overrides this must call super to keep back-to-finish and keyboard hiding.
     */
    public void initEvent() {
        if (mTitleBack != null) {
            mTitleBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (mainLayout != null) {
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HideInputMethod.hide(v);
                }
            });
        }
    }

    public void setTitleBarContent(String titleName) {
        if (mTitleContent != null) {
            mTitleContent.setText(titleName);
        }
    }

    public abstract void initView();

    public abstract void initData();


    /**
     * Takes View visibility constants, for example View.GONE to hide the whole title container.
     */
    public void setmActionBarVisible(int visibility) {
        mTitleContainer.setVisibility(visibility);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);


    }

    /**
     * Same unchecked cast helper as in BaseController: T comes from the assignment target, and a
     * wrong type throws ClassCastException there.
     */
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

}
