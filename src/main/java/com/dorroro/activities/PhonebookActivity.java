/*
 * Lets the user select phone contacts and import them into the customer list on the server.
 * PhonebookController supplies the contact rows and a map of checked positions. The title bar's
 * extra text view acts as the confirm button. onClick joins the checked names and numbers into
 * comma-separated strings and posts them with the session key. On success it marks each number as
 * imported in shared preferences and returns RESULT_OK. A loading dialog covers the request and is
 * dismissed in both callbacks.
 */
package com.dorroro.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dorroro.base.BaseProtocal;
import com.dorroro.base.SelfBaseActivity;
import com.dorroro.beans.ReportResultBean;
import com.dorroro.beans.UserBean;
import com.dorroro.controller.PhonebookController;
import com.dorroro.protocal.ReportServerProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 导入通讯录的界面
 */
public class PhonebookActivity extends SelfBaseActivity {

    private PhonebookController mController;
    private LoadingDialog loadingDialog;

    @Override
    public void initView() {
        setTitleBarContent("选择联系人");
        setShareTvEnable(true);
        TextView confirmTv = getmExtraTv();
        confirmTv.setText("确定");
        confirmTv.setTextColor(Color.parseColor("#ffffff"));
        TextView titleBack = getTitleBack();
        titleBack.setText("取消");
        // Removing the compound drawables leaves the back view as plain text, which now reads
        // cancel.
        titleBack.setCompoundDrawables(null, null, null, null);

        mController = new PhonebookController(this);
        mContentContainer.addView(mController);

        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void initData() {
        mController.triggerLoadData(false);
    }

    @Override
    public void onClick(View v) {
        // This returns early if a click arrives before initView has built the controller.
        if (mController == null) {
            return;
        }
        //批量添加联系人到客户库
        Map<Integer, Boolean> checkMaps = mController.getCheckMaps();
        // Only the number of entries is checked, and their Boolean values are never read. Any
        // position present in the map is treated as selected.
        if (checkMaps.size() == 0) {
            ToastUtils.showToast("请选择需要导入的联系人", PhonebookActivity.this);
            return;
        }
            LogUtils.d("onClick,选中的联系人个数： " + checkMaps.size());
        Iterator<Map.Entry<Integer, Boolean>> iterator = checkMaps.entrySet().iterator();

        final HashMap<String, String> params = new HashMap<>();
        StringBuffer userNamesBuf = new StringBuffer();
        StringBuffer mobilesBuf = new StringBuffer();

        while (iterator.hasNext()) {
            Map.Entry<Integer, Boolean> next = iterator.next();
            Integer position = next.getKey();
            ArrayList<Map<String, Object>> items = mController.getItems();
            // Each name and each number is followed by a comma. Two checked contacts therefore
            // give strings such as a,b, with a trailing comma. Values are looked up in the
            // controller's item maps by the checked position.
            userNamesBuf.append(items.get(position)
                    .get("name") + ",");
            mobilesBuf.append(items.get(position)
                    .get("phone_number") + ",");
            LogUtils.d("phoneNumber == " + items.get(position).get("phone_number") + ","
                    + "Name == " + items.get(position).get("name"));
        }

        LogUtils.d("联系人名称：" + userNamesBuf.toString());
        LogUtils.d("联系人名称：" + mobilesBuf.toString());
        params.put("userNames", userNamesBuf.toString());
        params.put("mobiles", mobilesBuf.toString());
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        // The dialog is shown before the request starts, and each callback dismisses it first, so
        // it never stays up after an answer or a failure.
        loadingDialog.freedomShow();

        final ReportServerProtocol protocol = new ReportServerProtocol(this);
        protocol.setUrl("https://www.shop.example/api/customer/saveContactForBatch");
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                loadingDialog.dismiss();
                ReportResultBean bean = protocol.processJson(jsonString);

                if (bean != null) {
                    String code = bean.getCode();
                    String msg = bean.getMsg();
                    if ("0".equals(code)) {
                        LogUtils.d("批量添加联系人成功！");
                        // The split uses the same mobiles string that was sent. String.split drops
                        // trailing empty strings, so a,b, yields exactly two keys, a and b, each
                        // stored as true.
                        String[] split = params.get("mobiles").split(",");
                        for (int i = 0; i < split.length; i++) {
                            LogUtils.d("split == " + split[i]);
                            //标记该手机号已导入
                            SharePrefUtil.getInstance(PhonebookActivity.this)
                                    .putBoolean(split[i], true);
                        }
                        // This intent only carries the RESULT_OK result back to the caller. It
                        // does not start CustomerManagerActivity.
                        Intent intent = new Intent(PhonebookActivity.this, CustomerManagerActivity.class);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else if ("1".equals(code)) {  //导入联系人失败
                        ToastUtils.showToast(msg, PhonebookActivity.this);
                    }  else if ("-1".equals(code)) {  //其他设备登录的情况
                        // Code -1 passes the message to relogin. Any code other than 0, 1 or -1
                        // leaves the screen open and shows nothing.
                        protocol.relogin(msg);
                    }
                } else {
                    // A null bean from processJson gets the same failure toast as a network
                    // failure in onFails.
                    ToastUtils.showToast("导入联系人失败", PhonebookActivity.this);
                }
            }

            @Override
            public void onFails(IOException e) {
                loadingDialog.dismiss();
                ToastUtils.showToast("导入联系人失败", PhonebookActivity.this);
            }
        });
    }
}
