/*
 * Builds the account screen and keeps it in step with the login state held in the shared UserBean
 * singleton. onCreateView creates the user-info protocol, binds views, registers two broadcast
 * receivers and wires the click handlers. On each onResume with a session key, a background task
 * fetches user info into UserBean and initData then redraws the name, avatar and badges, while
 * LoginUtils delivers the balance through the handler. Without a session key the screen resets.
 * The "new_msg" preference and the isNewVersion flag drive the highlighted message and setting
 * icons, and onActivityResult reacts to the login and message screens it launched.
 */
package com.dorroro.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.AuthenticationActivity;
import com.dorroro.activities.CouponActivity;
import com.dorroro.activities.CustomerManagerActivity;
import com.dorroro.activities.InviteFriendsActivity;
import com.dorroro.activities.LoginActivity;
import com.dorroro.activities.MyFolderActivity;
import com.dorroro.activities.MyMessageActivity;
import com.dorroro.activities.MyOrderActivity;
import com.dorroro.activities.MyTeamActivity;
import com.dorroro.activities.MyWalletActivity;
import com.dorroro.activities.PersonnelDetailActivity;
import com.dorroro.activities.SettingActivity;
import com.dorroro.base.MyApplication;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GetUserInfoProtocol;
import com.dorroro.utils.DensityUtils;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.RoundImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户
 *
 */
public class MyAccountFragment extends Fragment {

    /**
     * Request code for every LoginActivity launch; onActivityResult matches it to rebuild the name
     * and badges after a successful login.
     */
    private static final int LOGIN_REQUEST_CODE = 1507;
    /**
     * Request code for MyMessageActivity; a RESULT_OK reply with it clears the unread-message
     * state.
     */
    public static final int MSG_REQUEST_CODE = 4387;
    private RelativeLayout relativeWallet;
    private LinearLayout linearMyOrder;
    private LinearLayout mCustomerManager;
    private LinearLayout linearMyFolder;
    private LinearLayout lineReturnOfGood;
    private LinearLayout linearMyAward;
    private ImageView imgMessage;
    private ImageView imgSetting;
    private TextView txtUserName;
    private TextView txtMyBalance;
    private TextView txtPhoneNumber;
    private LinearLayout lineBadge;
    private RoundImageView imgUserIcon;
    private LinearLayout lineCoupon;
    /**
     * Number of badges added in the current badge rebuild. It is reset to 0 before each rebuild,
     * and a value above 1 gives the auth badge a 24dp left margin so it sits apart from the team
     * badge.
     */
    private int count;
    /**
     * Created in onCreateView and used from the background thread of updateUserInfo.
     */
    private GetUserInfoProtocol protocol;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    /**
     * Built once by initAuthDialog and shown when the wallet is tapped while isAuth is "0".
     */
    private AlertDialog mAlertDialog;

    public MyAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        // Must exist before onResume runs, because that is where updateUserInfo first calls into
        // it.
        protocol =  new GetUserInfoProtocol(getContext());
        // initView must run before setListener: the listeners attach to the fields it assigns,
        // including the dialog buttons created inside initAuthDialog, and would hit null fields
        // otherwise.
        initView(view);
        initBroadcast();
        setListener();
        return view;
    }

    /**
     * Both receivers are registered on the context here and stay active until onDetach, so they
     * can still fire after the view is gone, which is why their handlers null-check the icons.
     */
    private void initBroadcast() {
        IntentFilter versionFilter = new IntentFilter();
        versionFilter.addAction("com.dorroro.find.new.version");
        getContext().registerReceiver(receiverVersion,versionFilter);

        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction("com.dorroro.find.new.meassge");
        getContext().registerReceiver(receiverMessage,msgFilter);
    }

    /**
     * 监听到有新消息宣布了
     */
    private BroadcastReceiver receiverMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("收到新消息广播");
            // The icon is only swapped if it has been bound. The preference below is written in
            // every case, so the next initView still shows the highlighted icon.
            if (imgMessage != null) {
                imgMessage.setImageResource(R.drawable.my_account_fragment_message_on_selector);
            }
            // Persisting the flag lets the unread state survive the fragment being recreated;
            // onActivityResult clears it after the message screen returns RESULT_OK.
            SharePrefUtil.writeBoolean(context, "new_msg", true);
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the two registrations made in initBroadcast.
        getContext().unregisterReceiver(receiverVersion);
        getContext().unregisterReceiver(receiverMessage);
    }

    /**
     * 当监听到有新版本广播的时候会调用这个方法
     */
    private boolean isNewVersion;
    private BroadcastReceiver receiverVersion = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("收到新版本广播");
            if (imgSetting != null) {
                imgSetting.setImageResource(R.drawable.my_account_fragment_setting_on_selector);
            }
            // Held in memory only, unlike "new_msg", so a new fragment instance starts with the
            // plain setting icon and false again.
            isNewVersion = true;
        }
    };

    private void initView(View view) {
        relativeWallet = (RelativeLayout) view.findViewById(R.id.fragment_account_relative_my_wallet);
        lineReturnOfGood = (LinearLayout) view.findViewById(R.id.fragment_account_line_returned_of_good);
        linearMyOrder = (LinearLayout) view.findViewById(R.id.fragment_account_line_my_order);
        lineBadge = (LinearLayout) view.findViewById(R.id.fragment_account_line_badge);
        lineCoupon = (LinearLayout) view.findViewById(R.id.fragment_account_line_my_coupon);
        linearMyFolder = (LinearLayout) view.findViewById(R.id.fragment_account_line_my_folder);
        linearMyAward = (LinearLayout) view.findViewById(R.id.fragment_account_line_my_award);
        imgMessage = (ImageView) view.findViewById(R.id.fragment_account_img_news);
        // Reads the persisted unread flag so the icon shows the right state on every view
        // creation, not just after a live broadcast.
        boolean newMsg = SharePrefUtil.readBoolean(MyApplication.getContext(), "new_msg", false);
        if (newMsg) {
            imgMessage.setImageResource(R.drawable.my_account_fragment_message_on_selector);
        } else {
            imgMessage.setImageResource(R.drawable.my_account_fragment_news_selector);
        }
        imgSetting = (ImageView) view.findViewById(R.id.fragment_account_img_setting);
        txtUserName = (TextView) view.findViewById(R.id.fragment_account_txt_user_name);
        txtMyBalance = (TextView) view.findViewById(R.id.fragment_account_txt_balance);
        txtPhoneNumber = (TextView) view.findViewById(R.id.fragment_account_txt_phone_number);
        imgUserIcon = (RoundImageView) view.findViewById(R.id.fragment_account_img_user_icon);
        // Creates mBtnConfirm and mBtnCancel, which setListener needs to exist.
        initAuthDialog();
        mCustomerManager = (LinearLayout) view.findViewById(R.id.fragment_account_line_my_customer_manage);
    }

    private void setListener() {
        //客户管理
        mCustomerManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CustomerManagerActivity.class));
            }
        });
        relativeWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wallet gating by isAuth: "2" blocks with a toast, and "0" shows the
                // authentication dialog. Any other value, including null, falls through to the
                // login check, so for example "1" while logged in opens MyWalletActivity.
                if ("2".equals(UserBean.getInstance().getIsAuth())) {
                    ToastUtils.showToast("您的认证正在审核，暂时无法进入钱包！",getContext());
                } else {
                    if ("0".equals(UserBean.getInstance().getIsAuth())) {
                        mAlertDialog.show();
                    } else {
                        if (LoginUtils.isLogin()) {
                            // 已经登录/
                            Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // Started for a result so that a successful login rebuilds the name
                            // and badges in onActivityResult.
                            startActivityForResult(intent, LOGIN_REQUEST_CODE);
                        }
                    }
                }

            }
        });

        //我的订单
        linearMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginUtils.isLogin()) {
                    Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    startActivityForResult(intent,LOGIN_REQUEST_CODE);
                }
            }
        });

        //我的消息
        imgMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginUtils.isLogin()) {
                    Intent intent = new Intent(getActivity(),MyMessageActivity.class);
                    // Started for a result so that a RESULT_OK return clears the unread icon and
                    // preference.
                    startActivityForResult(intent,MSG_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    startActivityForResult(intent,LOGIN_REQUEST_CODE);
                }
            }
        });

        //系统设置
        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SettingActivity.class);
                // Hands the in-memory update flag to the settings screen.
                intent.putExtra("isNewVersion",isNewVersion);
                startActivity(intent);
            }
        });

        //点击用户
        imgUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginUtils.isLogin()) {
                    Intent intent = new Intent(getActivity(), PersonnelDetailActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    startActivityForResult(intent,LOGIN_REQUEST_CODE);
                }
            }
        });

        //我的文件夹
        linearMyFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginUtils.isLogin()) {
                    Intent intent = new Intent(getActivity(), MyFolderActivity.class);
                    startActivity(intent);
                } else {
                    // Unlike the other entries, the folder shows a toast instead of opening the
                    // login screen.
                    ToastUtils.showToast("您目前尚未登录不能查看",getActivity());
                }
            }
        });

        //拨打电话
        lineReturnOfGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeACall();
            }
        });

        //邀请有奖
        linearMyAward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginUtils.isLogin()) {
                    Intent intent = new Intent(getActivity(),InviteFriendsActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),LoginActivity.class);
                    startActivityForResult(intent,LOGIN_REQUEST_CODE);
                }

            }
        });

        //我的优惠卷
        lineCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not logged in, tapping the coupon row does nothing.
                if (LoginUtils.isLogin()) {
                    Intent intent = new Intent(getContext(),CouponActivity.class);
                    startActivity(intent);
                }
            }
        });


        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转认证页面
                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                // Opens authentication and then dismisses the dialog so it is not left behind on
                // return.
                getActivity().startActivity(intent);
                mAlertDialog.cancel();
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.cancel();
            }
        });
    }

    /**
     * 打电话方法
     */
    private void makeACall() {
        // Without CALL_PHONE the permission is requested with code 115 and no call is placed. This
        // class handles no permission result, so the call happens only on a later tap once the
        // permission is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {//没有获取到权限，先申请

            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CALL_PHONE},115);
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            // Dials whatever text the phone-number view currently shows.
            intent.setData(Uri.parse("tel:" + txtPhoneNumber.getText()));
            startActivity(intent);
        }
    }

    /**
     * Reuses the exit-dialog layout, replacing its text and colours, to build the authentication
     * prompt once per view.
     */
    private void initAuthDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View contentView = View.inflate(getActivity(), R.layout.exit_dailog_view,null);

        TextView detailTv = (TextView) contentView.findViewById(R.id.exit_dialog_content_tv);
        detailTv.setText("您还没有认证，是否进行认证？");
        detailTv.setTextColor(Color.parseColor("#333333"));

        mBtnConfirm = (Button) contentView.findViewById(R.id.exit_dialog_btn_confirm);
        mBtnConfirm.setTextColor(Color.parseColor("#333333"));

        mBtnCancel = (Button) contentView.findViewById(R.id.exit_dialog_btn_cancel);
        mBtnCancel.setTextColor(Color.parseColor("#333333"));

        builder.setView(contentView);
        mAlertDialog = builder.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK clears the unread state; any other result leaves the highlighted icon and
        // the stored flag as they were.
        if (requestCode == MSG_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            LogUtils.d("拿到消息中心的回调了...");
            if (imgMessage != null) {
                imgMessage.setImageResource(R.drawable.my_account_fragment_news_selector);
            }
            SharePrefUtil.writeBoolean(MyApplication.getContext(), "new_msg", false);
        }

        // Only a RESULT_OK login rebuilds the name and badges; a cancelled login changes nothing
        // here.
        if (requestCode == LOGIN_REQUEST_CODE) {
            FragmentActivity activity = getActivity();
            if (Activity.RESULT_OK == resultCode) {
                //把username设置上
                String userName = UserBean.getInstance().getName();
                if (userName != null) {
                    txtUserName.setText(userName);
                }

                //把team和isAuth放在lineBadge控件上
                String isMaster = UserBean.getInstance().getIsMaster();
                // Clearing the container and resetting count first keeps repeated logins from
                // stacking duplicate badges.
                lineBadge.removeAllViews();
                count = 0;
                if (isMaster != null && "1".equals(isMaster)) {
                    //主管
                    count ++;
                    ImageView imgMaster = new ImageView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0,0,0,0);
                    imgMaster.setLayoutParams(params);
                    imgMaster.setImageResource(R.mipmap.team);
                    lineBadge.addView(imgMaster,params);
                    imgMaster.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),MyTeamActivity.class);
                            startActivity(intent);
                        }
                    });
                }

                String isAuth = UserBean.getInstance().getIsAuth();
                // A null isAuth adds no auth badge. A value other than "0", "1" or "2" still adds
                // an ImageView, but with no image set.
                if (isAuth != null) {
                    count ++;
                    ImageView imgAuth = new ImageView(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Example: isMaster "1" with isAuth "1" gives count 2, so the auth badge gets
                    // a 24dp left margin. A non-master gives count 1 and a zero margin.
                    if (count > 1) {
                        params.setMargins(DensityUtils.dp2px(getContext(), 24),0,0,0);
                    } else {
                        params.setMargins(0,0,0,0);
                    }

                    if ("0".equals(isAuth)) {
                        imgAuth.setImageResource(R.mipmap.auth3);
                        imgAuth.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else if ("1".equals(isAuth)) {
                        imgAuth.setImageResource(R.mipmap.auth1);
                    } else if ("2".equals(isAuth)) {
                        imgAuth.setImageResource(R.mipmap.auth2);
                    }
                    imgAuth.setLayoutParams(params);
                    lineBadge.addView(imgAuth);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The session key decides the mode. If one is present, user info and balance are
        // refreshed. If it is null or empty, the screen shows logged-out defaults and
        // LoginUtils.clear() runs.
        if (!TextUtils.isEmpty(UserBean.getInstance().getSessionKey())) {
            updateUserInfo(UserBean.getInstance().getSessionKey());
            // The balance arrives later through handler as a message with what 17.
            LoginUtils.requestBalance(handler);
        } else {
            lineBadge.removeAllViews();
            txtMyBalance.setText("0");
            txtUserName.setText("用户名");
            LoginUtils.clear();
        }
    }

    /**
     * Fetches on a background thread and parses on the main thread. Any exception or a non-"0"
     * code leaves UserBean and the screen unchanged.
     */
    private void updateUserInfo(String sessionKey) {
        HashMap<String, String> param = new HashMap<>();
        param.put("sessionKey", sessionKey);
        new AsyncTask<HashMap<String, String>, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(HashMap<String, String>... params) {
                JSONObject object = null;
                try {
                    object = protocol.loadDataFromNetWork(params[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return object;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null) {
                    try {
                        String code = jsonObject.getString("code");
                        // Only code "0" counts as success, and the payload is then expected at
                        // item.userInfos. A missing key throws JSONException, which is caught and
                        // printed.
                        if ("0".equals(code)) {
                            //{item:{userInfos:{...}}}
                            JSONObject user = jsonObject.getJSONObject("item").getJSONObject("userInfos");
                            UserBean.getInstance().parseLoginJson(user);
                            //刷新UI
                            if (getActivity() != null) {
                                initData();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute(param);
    }

    private void initData() {

        // Re-checks the session key because it may have been cleared while the request was in
        // flight.
        if (TextUtils.isEmpty(UserBean.getInstance().getSessionKey())) {
            lineBadge.removeAllViews();
            txtUserName.setText("用户名");
            txtMyBalance.setText("");
        } else {

            // Shows the default avatar first. Picasso then replaces it, resized to 100dp square,
            // or falls back to the same default on error.
            imgUserIcon.setImageResource(R.mipmap.user);
            txtUserName.setText(UserBean.getInstance().getName());
            String imgUrl = UserBean.getInstance().getImgUrl();
            Picasso.with(getActivity()).load(imgUrl).error(R.mipmap.user).resize(DensityUtils.dp2px(MyApplication.getContext(),100),DensityUtils.dp2px(MyApplication.getContext(),100)).into(imgUserIcon);

        }
        //把team和isAuth放在lineBadge控件上
        lineBadge.removeAllViews();
        // Same badge rebuild as in onActivityResult, reset first so repeated resumes do not stack
        // badges.
        count = 0;
        String isMaster = UserBean.getInstance().getIsMaster();
        if (isMaster != null) {
            if ("1".equals(isMaster)) {
                count ++;
                ImageView imgMaster = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(DensityUtils.dp2px(getContext(), 0),DensityUtils.dp2px(getContext(), 0),DensityUtils.dp2px(getContext(), 0),DensityUtils.dp2px(getContext(), 0));
                imgMaster.setImageResource(R.mipmap.team);
                lineBadge.addView(imgMaster,params);
                imgMaster.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),MyTeamActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }

        String isAuth = UserBean.getInstance().getIsAuth();
        FragmentActivity activity = getActivity();
        // The auth badge needs an activity to build its ImageView, so it is skipped while
        // detached.
        if (isAuth != null && activity != null) {
            count ++;
            ImageView imgAuth = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (count > 1) {
                params.setMargins(DensityUtils.dp2px(getContext(), 24),DensityUtils.dp2px(getContext(), 0),DensityUtils.dp2px(getContext(), 0),DensityUtils.dp2px(getContext(), 0));
            } else {
                params.setMargins(DensityUtils.dp2px(getContext(), 0),DensityUtils.dp2px(getContext(), 0),DensityUtils.dp2px(getContext(), 0),DensityUtils.dp2px(getContext(), 0));
            }

            if ("0".equals(isAuth)) {
                imgAuth.setImageResource(R.mipmap.auth3);
                imgAuth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
                        startActivity(intent);
                    }
                });
            } else if ("1".equals(isAuth)) {
                imgAuth.setImageResource(R.mipmap.auth1);
            } else if ("2".equals(isAuth)) {
                imgAuth.setImageResource(R.mipmap.auth2);
            }
            imgAuth.setLayoutParams(params);
            lineBadge.addView(imgAuth);
        }
    }
    
    
    /**
     * Receives the balance requested in onResume. Only what 17 is handled, and its obj must be a
     * String or the cast throws; other messages are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 17: //余额获取成功
                        String balance = (String) msg.obj;
                        txtMyBalance.setText(balance);
                        break;
                }
            }
        }
    };
}
