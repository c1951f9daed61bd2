/*
 * Lets the user refuse a quote by giving a reason, then reports that refusal to the server. The
 * order and offer ids arrive as intent extras, and a non-empty trimmed reason is required before
 * anything is sent. The request goes through AcceptOrderProtocol with acceptOffer set to "0". A
 * reply with code "0" closes both the order detail screen and this one, while any other reply, a
 * parse error or a network failure keeps the screen open and shows a toast.
 */
package com.dorroro.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.AcceptOrderProtocol;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拒绝报价
 */
public class RefuseOfferActivity extends BaseUI{
    private EditText mEt_reason;
    private Button mBt;
    private AcceptOrderProtocol protocol;
    private LoadingDialog dialog;
    private String orderIds = "";
    private String offerIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse_offer);

        protocol = new AcceptOrderProtocol(this);
        dialog = new LoadingDialog(this);
        setTitle(getResources().getString(R.string.title_refuse_offer));
        // The starting intent must carry extras, because getExtras() is dereferenced directly.
        orderIds = getIntent().getExtras().getString("orderIds");
        offerIds = getIntent().getExtras().getString("offerIds");
        //findViews
        mEt_reason = (EditText) findViewById(R.id.refuse_reason);
        mBt = (Button) findViewById(R.id.refuse_bt);
        //setListener

        mBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(mEt_reason.getText().toString().trim()))
                    ToastUtils.showToast("请填写拒绝理由",RefuseOfferActivity.this);
                else reportToServer();
            }
        });

    }

    private void reportToServer() {
        // The loading dialog shown here is dismissed on each path below: success, server error,
        // JSON error and network failure.
        dialog.freedomShow();
        HashMap<String, String> param = new HashMap<String,String>();
        param.put("sessionKey", UserBean.getInstance().getSessionKey());
        param.put("orderIds",orderIds);
        param.put("offerIds",offerIds);
        // acceptOffer is always sent as "0" from this screen, with the ids taken unchanged from
        // the intent.
        param.put("acceptOffer","0");
        // The reason is trimmed again, so the server gets the same text that passed the empty
        // check.
        param.put("remark",mEt_reason.getText().toString().trim());

        protocol.executeAsyncNetworkToJson(param, "post",
                new BaseProtocal.NetworkCallback() {
                    @Override
                    public void onSuccess(String jsonString) {
                        try {
                            JSONObject reply = new JSONObject(jsonString);
                            // If code is missing, getString throws JSONException, which is handled
                            // by the generic busy toast below.
                            String code = reply.getString("code");
                            if("0".equals(code)){
                                dialog.dismiss();
                                ToastUtils.showToast("您已成功拒绝报价", RefuseOfferActivity.this);
                                //关闭订单详情页
                                if(ResourceOrderActivity.activity!=null){
                                    ResourceOrderActivity.activity.finish();
                                }
                                finish();
                            }else {
                                // The server's own msg is shown; if it is missing, the
                                // JSONException path shows the generic message instead.
                                String msg = reply.getString("msg");
                                ToastUtils.showToast(msg,RefuseOfferActivity.this);
                                dialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            ToastUtils.showToast("系统繁忙，请稍后重试", RefuseOfferActivity.this);
                        }
                    }

                    @Override
                    public void onFails(IOException e) {
                        // An IOException from the request leaves the screen open so the user can
                        // try again.
                        dialog.dismiss();
                        ToastUtils.showToast("系统繁忙，请稍后重试。", RefuseOfferActivity.this);
                    }
                });
    }
}
