/*
 * Splash screen that decides where the app starts. With no stored session key, it waits
 * WELCOME_TIME and opens LoginActivity. Otherwise it decrypts the key, puts it in UserBean, and
 * checks it with the server on a pool thread. The check measures its own duration and posts the
 * next screen to the main-thread Handler with only the remaining delay, so the splash lasts about
 * WELCOME_TIME either way. A reply with code 0 opens MyMessageActivity when MyApplication.type is
 * "notify", and MainActivity otherwise. Any other code, or any exception, clears the session key
 * and opens LoginActivity.
 */
package com.dorroro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.dorroro.MainActivity;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.MyApplication;
import com.dorroro.beans.UserBean;
import com.dorroro.utils.Encryption;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.ThreadPoolUtils;

import java.util.HashMap;

/**
 * 功能：欢迎页面（闪屏页面）
 * 如果已经登录(本地检查)--校验后跳转到对应界面
 * 如果没有登录(本地检查)--跳转到登录界面
 */
public class WelcomeActivity extends AppCompatActivity {

    private static final String TAG = "WelcomeActivity";
    //闪屏页显示时间
    private static final int WELCOME_TIME = 2500;

    /**
     * The pool thread hands every navigation back to the main thread through this Handler.
     */
    private Handler mHandler;//持有主线程消息处理者

    private BaseProtocal<Bean> mProtocal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
        initData();
    }

    /**初始化 */
    private void init() {
        //获取主线程Handler
        mHandler = MyApplication.getMainHandler();


        //初始化协议
        mProtocal = new BaseProtocal<Bean>(this,WELCOME_TIME) {

            @Override
            public String protocalUrl() {
                return "https://www.shop-service.example/api/user/getUserInfo";
            }

            @Override
            public Bean processJson(String jsonString) {
                // Gson fills Bean by field name, so the reply's fields must be named exactly code
                // and Item; fields it does not know are ignored.
                return mGson.fromJson(jsonString, Bean.class);
            }


        };
    }

    /**根据本地sessionkey 的信息来判断跳转 */
    private void initData() {
        // The null default means a first launch, or a cleared login, takes the login branch below.
        String sessionKey = SharePrefUtil.read(this, "sessionKey",null);
        //如果存在了，说明上次登录过
        if(!TextUtils.isEmpty(sessionKey)) {

            long start = System.currentTimeMillis();
            LogUtils.d("解密前："+start);
            // The stored key is encrypted with LoginActivity.SECRET and must be decrypted before
            // use. The timestamps around this call only log how long decryption takes.
            sessionKey = Encryption.decrypt(LoginActivity.SECRET, sessionKey);
            UserBean.getInstance().setSessionKey(sessionKey);
            long end = System.currentTimeMillis();
            LogUtils.d("解密后："+end + ",共耗时："+(end-start));
            //此时是无法判断sessionkey是否已经过期，则去网络请求json数据，解析json
            checkSessionKeyEffect(sessionKey);

        }else{//如果没有登录过的
            //延迟跳转
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //跳转到登录界面,
                    startActivity(WelcomeActivity.this,LoginActivity.class);
                }
            },WELCOME_TIME);

        }
    }
    /**让线程池去请求网络 */
    private void checkSessionKeyEffect(final String sessionKey) {
        ThreadPoolUtils.getInstance().addTask(new Runnable() {
            // Kept as fields of the task, so the success path and the catch path measure from the
            // same start time.
            long startTime;//请求网络时钟
            long endTime;

            @Override
            public void run() {
                startTime = System.currentTimeMillis();
                HashMap<String,String> params = new HashMap<>();
                params.put("sessionKey",sessionKey);
                Bean bean = null;
                try {
                    // This blocking call runs on the pool thread. If it returns null, reading
                    // bean.code throws, and the catch below sends the user to login.
                    bean = mProtocal.loadDataFromNetWork(params);
                    endTime = System.currentTimeMillis();
                    long useTime = endTime - startTime;
                    //return状态码是0，则进行跳转
                    if(bean.code == 0) {
                        // Worked case: a 900 ms check leaves 2500 - 900 = 1600 ms of delay, so the
                        // splash still totals 2.5 s; a slower check navigates at once.
                        if(useTime < WELCOME_TIME) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(WelcomeActivity.this,"notify".equals(MyApplication.type) ? MyMessageActivity.class: MainActivity.class);
                                    finish();
                                }
                            }, WELCOME_TIME - useTime);
                        }else{
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(WelcomeActivity.this,"notify".equals(MyApplication.type) ? MyMessageActivity.class: MainActivity.class);
                                    finish();
                                }
                            });
                        }

                        //code 不为0 sessionkey 重置 跳转登录
                    }else{
                        UserBean.getInstance().setSessionKey("");
                        // If the check took longer than WELCOME_TIME, this delay is negative,
                        // which Handler treats as no delay.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(WelcomeActivity.this,LoginActivity.class);
                                finish();
                            }
                        },WELCOME_TIME - useTime);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    endTime = System.currentTimeMillis();
                    long useTime = endTime - startTime;

                    // Any failure, whether network or parsing, is treated like an invalid session:
                    // the key is cleared and login follows after the remaining splash time.
                    UserBean.getInstance().setSessionKey("");
                    //延迟跳转
                    if(useTime<WELCOME_TIME) {
                        LogUtils.d("其他的异常----");
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //跳转到登录界面,
                                startActivity(WelcomeActivity.this,LoginActivity.class);
                                finish();
                            }
                        },WELCOME_TIME - useTime);
                    }else{
                        LogUtils.d("网络连接超时----");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //跳转到登录界面,
                                startActivity(WelcomeActivity.this,LoginActivity.class);
                                finish();
                            }
                        });
                    }

                }
            }
        });
    }


    //用于解析JavaBean
    private class Bean {
        /**
         * Reply status: 0 means the session is still valid, and every other value leads to login.
         */
        public int code;
        public Object Item;
    }

    /**跳转封装 */
    private void startActivity(Activity activity, Class clazz) {
        // Every navigation through this helper also finishes the splash, so pressing back on the
        // next screen does not return here.
        Intent intent = new Intent(activity,clazz);
        startActivity(intent);
        finish();
    }
    @Override
    public void onBackPressed() {
        // Back opens the home screen in a new task instead of the default behaviour, so a back
        // press never finishes the splash.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
