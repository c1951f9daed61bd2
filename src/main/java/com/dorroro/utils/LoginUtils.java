/*
 * Handles the account endpoints. login and getUserInfo post form fields through GeneralProtocol,
 * then parse a JSON reply whose code field picks the branch. They fill the shared UserBean
 * singleton and report a boolean to SuccessCallBack. Replies arrive asynchronously, so every
 * method returns before any state changes. The session key stored by login is what isLogin checks
 * and what getUserInfo and requestBalance send, so login must succeed first. clear blanks the
 * singleton and also runs when the server answers "-1".
 */
package com.dorroro.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorroro.MainActivity;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.MyApplication;
import com.dorroro.beans.UserBean;
import com.dorroro.interfaces.SuccessCallBack;
import com.dorroro.protocal.GeneralProtocol;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：登录的工具类
 */

public class LoginUtils {

    /**
     * 登录，返回是否请求成功
     * @param mContext
     * @param url
     * @param userName 用户名
     * @param pwd 密码
     * @param successCallBack
     */
    public static void login(final Context mContext,String url ,final String userName, final String pwd, final SuccessCallBack successCallBack) {
        // An empty or null url falls back to the fixed login endpoint; any other value is used
        // unchanged.
        if(TextUtils.isEmpty(url)){
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("https://www.market.example")
                    .append("/api/user/login");

            url = stringBuffer.toString();
        }
        LogUtils.d("path",url);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userName", userName);
        paramMap.put("passWord", pwd);
        GeneralProtocol protocol = new GeneralProtocol(mContext,url);
        protocol.executeAsyncNetworkToJson(paramMap,"post",new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    UserBean userBean = UserBean.getInstance();
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing code field throws JSONException into the catch below, and no
                    // callback fires.
                    String stateCode = jsonObject.getString("code");
                    // Code "1" means the login was rejected: the server's msg is toasted and the
                    // caller gets false.
                    if ("1".equals(stateCode)) {
                        String errormsg = jsonObject.getString("msg");
                        ToastUtils.showToast(errormsg, mContext);
                        if(successCallBack != null){
                            successCallBack.onSuccess(false);
                        }
					}else if("-1".equals(stateCode)){
						// Code "-1" clears the user and restarts at MainActivity; the two flags
						// let a non-Activity Context start it and drop the existing back stack.
						// The callback is not called on this path.
						String errormsg = jsonObject.getString("msg");
						ToastUtils.showToast(errormsg, mContext);
						clear();
						Intent intent = new Intent(mContext, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						mContext.startActivity(intent);
					} else {
                        // Any other code, such as "0", counts as success: sessionKey, the
                        // loginUser fields and the password are stored in UserBean before true is
                        // reported.
                        JSONObject item = jsonObject.getJSONObject("item");
                        userBean.setSessionKey(item.getString("sessionKey"));
                        JSONObject loginuser = item.getJSONObject("loginUser");
                        UserBean.getInstance().parseLoginJson(loginuser);
                        UserBean.getInstance().setPassword(pwd);
                        if (successCallBack != null) {
                            successCallBack.onSuccess(true);
                        }
                    }

				} catch (JSONException e) {
					// Bad JSON ends here with no callback, and UserBean may be half updated, for
					// example with sessionKey set while loginUser was missing.
					e.printStackTrace();
				}

			}

			@Override
			public void onFails(IOException e) {
				if(successCallBack != null){
					successCallBack.onSuccess(false);
				}
				ToastUtils.showToast("请求失败！", mContext);
				LogUtils.d("error",e.toString());
			}
		});
	}

	/**
	 * 请求用户信息
	 * @param mContext
	 * @param userName
	 * @param pwd
	 * @param successCallBack
     */
	public static void getUserInfo(final Context mContext,final String userName, final String pwd,final SuccessCallBack successCallBack){
		String url = new StringBuffer().append("https://www.market.example").append("/api/user/getUserInfo").toString();
		HashMap<String,String> paramMap = new HashMap<>();
		// Only the session key from a prior login is sent, so this call depends on login having
		// run.
		paramMap.put("sessionKey",UserBean.getInstance().getSessionKey());
		GeneralProtocol protocol = new GeneralProtocol(mContext,url);
		protocol.executeAsyncNetworkToJson(paramMap, "post", new BaseProtocal.NetworkCallback() {
			@Override
			public void onSuccess(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String state = jsonObject.getString("code");
					LogUtils.d("UserInfo",jsonObject.toString());
					// Success is matched explicitly as "0", and item.userInfos goes through the
					// same parser as loginUser, overwriting those fields. "1" yields false, "-1"
					// clears and opens MainActivity without login's task flags, and any other code
					// fires nothing.
					if("0".equals(state)){
						JSONObject item = jsonObject.getJSONObject("item");
						JSONObject userInfo = item.getJSONObject("userInfos");
						UserBean.getInstance().parseLoginJson(userInfo);
						if(successCallBack != null){
							successCallBack.onSuccess(true);
						}
					}else if("1".equals(state)){
						if(successCallBack != null){
							successCallBack.onSuccess(false);
						}
					}
					else if("-1".equals(state)){
						clear();
						Intent intent = new Intent(mContext, MainActivity.class);
						mContext.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFails(IOException e) {
				if(successCallBack != null){
					successCallBack.onSuccess(false);
				}
				ToastUtils.showToast("请求失败！", mContext);
				LogUtils.d("error",e.toString());
			}
		});
	}

	/**
	 * True only while a non-empty session key is held locally; it is set by login and emptied by
	 * clear, with no server check.
	 */
	public static boolean isLogin(){
		String session = UserBean.getInstance().getSessionKey();
		if(TextUtils.isEmpty(session))
			return false;
		return true;
	}

	/**
	 * 清除用户信息
	 */
	public static void clear(){
		// Fields become empty strings, not null, so isLogin is false right after this call.
		UserBean.getInstance().setSessionKey("");
		UserBean.getInstance().setName("");
		UserBean.getInstance().setMobile("");
		UserBean.getInstance().setIsAuth("");
		UserBean.getInstance().setEmail("");
		UserBean.getInstance().setUserIds("");
		UserBean.getInstance().setAddress("");
		UserBean.getInstance().setSex("");
		UserBean.getInstance().setBankAccount("");
		UserBean.getInstance().setBankAccountName("");
		UserBean.getInstance().setIsMaster("");
		UserBean.getInstance().setRemark("");
		UserBean.getInstance().setDomainZhCn("");
		UserBean.getInstance().setDomainCode("");
		UserBean.getInstance().setType("");
		UserBean.getInstance().setBankType("");
		UserBean.getInstance().setUserIds("");
		UserBean.getInstance().setWillField("");
		UserBean.getInstance().setIds("");
		UserBean.getInstance().setStatus("");
		UserBean.getInstance().setLoginName("");
	}

	/**
	 * Delivers the balance to the Handler as a String in obj with what 17, or "0" when the server
	 * answers code "1". The application Context is used, so no caller Context is needed.
	 */
	public static void requestBalance(final Handler handler) {
		String url = new StringBuilder().append("https://www.market.example").append("/api/user/getUserAccountInfo").toString();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("sessionKey", UserBean.getInstance().getSessionKey());

		GeneralProtocol protocol = new GeneralProtocol(MyApplication.getContext(), url);
		protocol.executeAsyncNetworkToJson(paramMap, "post", new BaseProtocal.NetworkCallback() {
			@Override
			public void onSuccess(String json) {
				try {
					// 解析json，把余额发送给handler
					JSONObject jsonObject = new JSONObject(json);
					String stateCode = jsonObject.getString("code");
					// The message is sent only from the two branches below, so bad JSON or a
					// network failure leaves the handler with no message.
					Message msg = Message.obtain();
					if ("1".equals(stateCode)) {
						String errorMessage = jsonObject.getString("msg");
						msg.obj = "0";
						msg.what = 17;
						handler.sendMessage(msg);
					} else {
						JSONObject item = jsonObject.getJSONObject("item");
						LogUtils.d("accountInfo", json);
						String balance = item.getString("balance");
						msg.obj = balance;
						msg.what = 17;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFails(IOException e) {
				LogUtils.d("error", e.toString());
			}
		});
	}
}
