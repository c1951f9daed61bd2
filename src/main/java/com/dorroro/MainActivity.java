/*
 * Hosts the app's three-tab main screen, keeping a RadioGroup of tabs and a ViewPager of home,
 * strategy and account fragments in sync in both directions, and toggling the strategy tab's
 * separate icon and label as it is selected. onCreate marks the app state in MyApplication and
 * registers a connectivity receiver, which onDestroy unregisters. It then initialises Vitamio,
 * builds views, fragments and listeners in that order, and installs a custom push notification
 * builder. Push registration for the current user's ids runs on every onResume. Two back presses
 * are needed to finish the activity.
 */
package com.dorroro;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.dorroro.activities.BaseActivity;
import com.dorroro.adapters.MainFragmentAdapter;
import com.dorroro.base.MyApplication;
import com.dorroro.beans.UserBean;
import com.dorroro.broadcast.NetStateReceiver;
import com.dorroro.fragments.HomeFragment;
import com.dorroro.fragments.MyAccountFragment;
import com.dorroro.fragments.StrategyHomeFragment;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.StringUtils;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;

/**
 * 项月的主界面
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    private RadioGroup tabGroup;

    private ViewPager vpContainer;
    private FragmentManager manager;
    private ArrayList<Fragment> fragments;
    private ImageView mStrageIv;
    private TextView mStrageTv;

    /**
     * Counts back presses: the first shows a prompt toast and the second finishes the activity.
     * The count drops back to zero when the toast's view detaches.
     */
    private int backCount; // 退出操作
    //表示是否注册成功
    private static boolean isRegister;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so the two calls always
     * pair on the same instance.
     */
    private NetStateReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 当到达主界面后界面的状态为从桌面进入，已经登录过，此时未退出
        MyApplication.type = "desk";
        // Set back to "out" by the second back press in onBackPressed, just before finish.
        MyApplication.state = "in";

        IntentFilter mFilter = new IntentFilter();
        // The connectivity change action is matched as a literal string, so the receiver hears
        // each network state change while this activity exists.
        mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        receiver = new NetStateReceiver();
        registerReceiver(receiver,mFilter);
        Vitamio.initialize(this);
        // initView must run before initData and setListener, since both use the tabGroup and
        // vpContainer found there.
        initView();
        initData();
        setListener();
        initCustomPushNotificationBuilder(getApplicationContext());
        // Runs after setContentView, so the content frame already has the child whose
        // fitsSystemWindows is cleared.
        initWindowState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the intent that brought
        // this existing instance forward, not the first one.
        setIntent(intent);

    }

    /**
     * Makes the status bar translucent and lets the layout draw beneath it by turning off
     * fitsSystemWindows on the content frame's first child. The null check covers an empty content
     * frame.
     */
    private void initWindowState() {

        Window window = getWindow();
        // Translucent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        ViewGroup mContentView = (ViewGroup) findViewById(android.R.id.content);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
        }

    }

    /**
     * Registers for push under the current user's ids, but only when the "isReceiverPush"
     * preference is true, which is the default when it is unset. Empty ids skip registration and
     * store false under "isRegisterPush". The callback records the outcome in the static
     * isRegister.
     */
    private void initXGPush() {

        boolean isReceiver = SharePrefUtil.readBoolean(this, "isReceiverPush", true);

        if (isReceiver) {

            // 注册信鸽服务的接口
            String ids = UserBean.getInstance().getIds();
            LogUtils.d("ids == " + ids);
            if (!StringUtils.isEmpty(ids)) {
                XGPushManager.registerPush(getApplicationContext(), ids, new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        LogUtils.w("TPush", "+++ register push sucess. token:" + data);
                        isRegister = true;
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        LogUtils.w("TPush", "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:"
                                + msg);
                        isRegister = false;
                    }
                });
            } else {
                SharePrefUtil.writeBoolean(this, "isRegisterPush", false);
            }

        }
    }

    /**
     * 添加自定义通知
     */
    @SuppressWarnings("deprecation")
    private void initCustomPushNotificationBuilder(Context context) {
        // Configures a notification style with the alarm ringtone as sound, default vibration and
        // the no-clear flag, then registers it with XGPushManager under builder id 1. The
        // Notification built here only has its iconLevel set and is not posted by this method.
        XGCustomPushNotificationBuilder build = new XGCustomPushNotificationBuilder();
        build.setSound(RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM))
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setFlags(Notification.FLAG_NO_CLEAR);

        build.setNotificationLargeIcon(R.mipmap.icon);
        Notification notification = build.buildNotification(context);

        notification.iconLevel = 0;
        XGPushManager.setPushNotificationBuilder(this, 1, build);

    }

    private void initView() {
        tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        mStrageIv = (ImageView) findViewById(R.id.activity_main_strategy_iv);
        mStrageTv = (TextView) findViewById(R.id.activity_main_strategy_tv);

        vpContainer = (ViewPager) findViewById(R.id.activity_main_view_pager);

    }

    private void initData() {

        // List order fixes the page indices: 0 is home, 1 is strategy and 2 is account. These
        // match the indices in onCheckedChanged and the tab order onPageSelected relies on.
        fragments = new ArrayList<>();

        HomeFragment homeFragment = new HomeFragment();
        fragments.add(homeFragment);

        StrategyHomeFragment strategyHomeFragment = new StrategyHomeFragment();
        fragments.add(strategyHomeFragment);

        MyAccountFragment myAccountFragment = new MyAccountFragment();
        fragments.add(myAccountFragment);

        MainFragmentAdapter adapter = new MainFragmentAdapter(getSupportFragmentManager(), fragments);
        vpContainer.setAdapter(adapter);

        // With three pages, a limit of 2 keeps every fragment alive, so switching tabs rebuilds
        // none of them.
        vpContainer.setOffscreenPageLimit(2);

        // Checks the first tab. Because setListener runs afterwards, this initial check does not
        // reach onCheckedChanged.
        int id = ((RadioButton) tabGroup.getChildAt(0)).getId();
        tabGroup.check(id);
    }

    private void setListener() {

        tabGroup.setOnCheckedChangeListener(this);
        vpContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Assumes the tab group's child at each page index is a RadioButton in fragment
                // order. Checking it fires onCheckedChanged, which sets the same page again.
                RadioButton radioButton = (RadioButton) tabGroup.getChildAt(position);
                radioButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each tab id to its page index. Only the strategy tab marks its separate icon and
        // label as selected, keeping them in step with the active tab; an unknown id changes
        // nothing.
        switch (checkedId) {
            case R.id.tab_home:
                vpContainer.setCurrentItem(0, true); // 第二个参数为是否有平滑效果
                mStrageIv.setSelected(false);
                mStrageTv.setSelected(false);
                break;
            case R.id.tab_strategy:
                vpContainer.setCurrentItem(1, true);
                mStrageIv.setSelected(true);
                mStrageTv.setSelected(true);
                break;
            case R.id.tab_account:
                vpContainer.setCurrentItem(2, true);
                mStrageIv.setSelected(false);
                mStrageTv.setSelected(false);
                break;

        }
    }


    @Override
    public void onBackPressed() {
        // Example: the first press sets backCount to 1 and shows the toast. A second press before
        // the toast's view detaches makes it 2, marks the state "out" and finishes. If the view
        // detaches first, the count returns to 0 and the next press starts over.
        backCount++;
        if (backCount == 1) {
            Toast toast = Toast.makeText(MainActivity.this, "再按一次退出大加快销", Toast.LENGTH_SHORT);
            // a text toast has no view on Android 11+ (targetSdkVersion 30+)
            if (toast.getView() != null) toast.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                    backCount = 0;
                }
            });
            toast.show();
        } else if (backCount == 2) {
            // 退出操作时的状态为退出的状态
            MyApplication.state = "out";
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because these steps run on each resume, a returning user or a notification tap is
        // handled without recreating the activity.
        initXGPush();

        // A non-null result means the activity was opened by tapping a push notification; here it
        // is only logged.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        LogUtils.d("TPush", "onResumeXGPushClickedResult:" + click);
        if (click != null) { // 判断是否来自信鸽的打开方式
            LogUtils.d("TPush", "通知被点击:");

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The home key moves the task to the back instead of finishing, and the key is reported as
        // handled. Every other key is passed to the superclass.
        boolean ret = true;
        switch (keyCode) {

            case KeyEvent.KEYCODE_HOME:
                Log.i(TAG, "KeyEvent.KEYCODE_HOME");
                moveTaskToBack(true);
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
