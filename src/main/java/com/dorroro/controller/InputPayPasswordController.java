/*
 * Collects a six-digit pay password in up to three steps and submits it. When constructed with
 * true, the user first enters the current password, then the new one, then confirms it; with
 * false, the first step is skipped. The password view's text listener stores each entry in the
 * field for the current step, and the Next button checks its length and moves between steps using
 * mIsOldPassword and isFirstInput. Once both new entries match, reportServer sends MD5 hashes to
 * the server and reacts to the code it returns.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.MD5Utils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;
import com.dorroro.views.gridpassward.GridPasswordView;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来输入支付密码
 */
public class InputPayPasswordController extends BaseController {
    private GridPasswordView mGridPassword;
    private TextView mDesc;
    private Button mNext;
    private String mFirstNumber;//第一次的密码
    private String mTwoNumber;
    private String mOldPassword;
    private final Activity mActivity;
    /**
     * Becomes true once the first new entry has been accepted, after which typed text goes to
     * mTwoNumber.
     */
    private boolean isFirstInput;       //用来标识是否是首次输入
    private boolean mIsSetting;        //是否是设置密码
    private boolean mIsOldPassword;   //为true表示输入的是原来的支付密码
    private LoadingDialog mLoadingDialog;

    public InputPayPasswordController(Context context, boolean isResetPayPassword) {
        super(context);
        mActivity = (Activity) context;
        // True means an existing password is being changed: the old password is asked for first
        // and sent hashed, and the success toast says the password was changed.
        mIsSetting = isResetPayPassword;
    }

    @Override
    public View initSuccessView() {
        View contentView = mLayoutInflater.inflate(R.layout.input_pay_password_controller,null);
        mGridPassword = (GridPasswordView) contentView.findViewById(R.id.pay_password_gpv);
        mDesc = (TextView) contentView.findViewById(R.id.pay_password_desc);
        mNext = (Button) contentView.findViewById(R.id.set_pay_password_next);
        mLoadingDialog = new LoadingDialog(mContext);

        if(mIsSetting){
            // The old-password step comes first only in this mode; otherwise both flags are false
            // and typed text goes to mFirstNumber.
            mDesc.setText(getResources().getString(R.string.input_old_pay_password));
            mIsOldPassword = true;
        }

        return contentView;
    }

    @Override
    public int loadPagerData() {
        // Returns 0 without making any network call; nothing is fetched until the password is
        // submitted.
        return 0;
    }

    @Override
    public void initEvent() {
        mGridPassword.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // The order of checks matters here: the old-password step takes priority, and only
                // after it is left does isFirstInput choose between the first entry and the
                // confirming one.
                if(mIsOldPassword){
                    mOldPassword = psw;
                }else if(!isFirstInput){
                    mFirstNumber = psw;
                }else{
                    mTwoNumber = psw;
                }
            }

            @Override
            public void onInputFinish(String psw) {

            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsOldPassword){
                    // An entry shorter than 6 is rejected, and null means nothing has been typed
                    // in this step yet.
                    if(mOldPassword == null || mOldPassword.length() < 6){
                        ToastUtils.showToast("请确保旧支付密码为6位数", mContext);
                    }else{
                        // Leaving this step keeps mOldPassword for reportServer and clears the
                        // grid for the new password.
                        mIsOldPassword = false;
                        mDesc.setText(getResources().getString(R.string.input_pay_password_desc));
                        mGridPassword.clearPassword();
                    }
                }else{
                    if(!isFirstInput){
                        if(mFirstNumber == null || mFirstNumber.length() < 6){
                            ToastUtils.showToast("请确保支付密码为6位数", mContext);
                        }else{
                            mDesc.setText(getResources().getString(R.string.input_pay_password_desc_1));
                            mNext.setText(getResources().getString(R.string.complete));
                            mGridPassword.clearPassword();
                            // From here on, typed text goes to mTwoNumber and the button shows the
                            // complete label.
                            isFirstInput = true;
                        }
                    }else{
                        if(mTwoNumber == null || mTwoNumber.length() < 6){
                            ToastUtils.showToast("请确保支付密码为6位数", mContext);
                        }else{
                            // On a mismatch only the new-password steps restart, so an old
                            // password that was already accepted is kept and not asked for again.
                            if(!mFirstNumber.equals(mTwoNumber)){
                                ToastUtils.showToast("两次密码不一致",mContext);
                                mDesc.setText(getResources().getString(R.string.input_pay_password_desc));
                                mNext.setText(getResources().getString(R.string.input_pay_password_next));
                                mGridPassword.clearPassword();
                                isFirstInput = false;
                            }else{
                                //向服务器提交支付密码
                                reportServer();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 向服务器提交支付密码
     */
    private void reportServer(){
        // Shows the loading dialog, which both callbacks dismiss when the request ends.
        mLoadingDialog.freedomShow();

        MD5Utils md5Utils = new MD5Utils();
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("sessionKey", UserBean.getInstance().getSessionKey());

        // oldPassWord is empty when nothing was typed or when mIsSetting is false; otherwise it is
        // the lowercased MD5 string of the old password.
        String oldMD5 = "";
        if (!TextUtils.isEmpty(mOldPassword)) {
            oldMD5 = md5Utils.getMD5ofStr(mOldPassword).toLowerCase();
        }

        if (!mIsSetting) {
            oldMD5 = "";
        }

        map.put("oldPassWord", oldMD5);

        // mTwoNumber is non-null here, because reportServer is only called after it has passed the
        // length check and matched mFirstNumber.
        String newMD5 = md5Utils.getMD5ofStr(mTwoNumber).toLowerCase();
        map.put("newPassWord", newMD5);

        final GeneralProtocol protocol = new GeneralProtocol(mContext, "https://www.market.example/api/user/savePayPassWord");
        protocol.executeAsyncNetworkToJson(map, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when code or msg is missing, which lands in the catch block
                    // and shows the failure toast.
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Code "0" closes the activity. Code "1" shows the server message and, in
                    // change mode, sends the user back to the old-password step with both flags
                    // reset. Any other code hands msg to protocol.relogin.
                    if("0".equals(code)){//修改成功
                        if (!mIsSetting) {
                            ToastUtils.showToast("支付密码设置成功", mContext);
                        } else {
                            ToastUtils.showToast("支付密码修改成功", mContext);
                        }
                        mActivity.finish();
                    }else if("1".equals(code)){//密码错误
                        ToastUtils.showToast(msg, mContext);
                        if (mIsSetting) {
                            mDesc.setText(getResources().getString(R.string.input_old_pay_password));
                            mNext.setText(getResources().getString(R.string.input_pay_password_next));
                            mGridPassword.clearPassword();
                            mIsOldPassword = true;
                            isFirstInput = false;
                        }
                    }else{//需要重新登陆
                        protocol.relogin(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("支付密码设置失败", mContext);
                }
                // The dialog is dismissed after every outcome of onSuccess, including a parse
                // failure, because this call sits after the try block.
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFails(IOException e) {
                // A network failure leaves every step and entry as it was, so pressing complete
                // again resubmits the same passwords.
                ToastUtils.showToast("支付密码设置失败", mContext);
                mLoadingDialog.dismiss();
            }
        });
    }
}
