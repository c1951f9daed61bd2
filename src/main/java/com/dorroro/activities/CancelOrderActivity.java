/*
 * Lets the user type a reason and cancel an order through one of two server calls. onCreate binds
 * the views, reads the "orderId" and "isResource" extras, then attaches listeners. The cancel
 * click checks the reason, disables the button, and calls reportServer when isResource is false or
 * cancelOrder when it is true. Both paths turn the button back on when the request ends. The
 * screen closes only when reportServer gets a parsed reply or cancelOrder gets code "0".
 */
package com.dorroro.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.base.MyApplication;
import com.dorroro.beans.ReportResultBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.protocal.ReportServerProtocol;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderActivity extends BaseActivity {

    private TextView txtBack;
    private EditText edReason;
    private Button btnCancel;
    private String orderId;
    /**
     * Comes from the "isResource" extra and defaults to false when that extra is absent; it
     * decides which of the two cancel requests the button sends.
     */
    private boolean isResourceOrder;
    /**
     * Only cancelOrder shows this dialog; the reportServer path gives no loading feedback.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);
        // Order matters: setListener uses the views bound in initView, and the click handler reads
        // orderId set by initData.
        initView();
        initData();
        setListener();
    }

    private void initView() {
        txtBack = (TextView) findViewById(R.id.cancel_order_activity_txt_back);
        edReason = (EditText) findViewById(R.id.cancel_order_activity_ed_cancel_reason);
        btnCancel = (Button) findViewById(R.id.cancel_order_activity_btn_cancel);
        loadingDialog = new LoadingDialog(this);
    }

    private void initData() {
        orderId = getIntent().getStringExtra("orderId");
        isResourceOrder = getIntent().getBooleanExtra("isResource", false);
    }

    private void setListener() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because of the trim, a reason made only of spaces counts as empty; it gets a
                // toast and the button stays enabled.
                final String reason = edReason.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    ToastUtils.showToast("理由不能为空！", CancelOrderActivity.this);
                } else {
                    // Disabled before the request so repeated taps can't send duplicate
                    // cancellations; each request path turns it back on in its result handling.
                    btnCancel.setEnabled(false);
                    if (!isResourceOrder) {
                        reportServer(reason);
                    } else {
                        cancelOrder(orderId, reason);
                    }
                }
            }
        });
    }

    /**
     * Sends the order id, status "5" and the reason to the order-status endpoint on an AsyncTask;
     * the protocol call runs off the UI thread and the result comes back in onPostExecute.
     */
    private void reportServer(String reason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        params.put("orderId", orderId);
        params.put("status", "5");
        params.put("reason", reason);

        new AsyncTask<HashMap<String, String>, Void, ReportResultBean>() {
            @Override
            protected ReportResultBean doInBackground(HashMap<String, String>... maps) {
                StringBuffer stringBuffer = new StringBuffer();
                String url = stringBuffer.append("https://www.market.example").append("/api/order/updateOrderStatus")
                        .toString();
                ReportServerProtocol protocol = new ReportServerProtocol(CancelOrderActivity.this);
                protocol.setUrl(url);
                // Stays null when loadDataFromNetWork throws; the exception is only printed, so
                // onPostExecute treats null as the failure signal.
                ReportResultBean reportResultBean = null;
                try {
                    reportResultBean = protocol.loadDataFromNetWork(maps[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return reportResultBean;
            }

            @Override
            protected void onPostExecute(ReportResultBean reportResultBean) {
                super.onPostExecute(reportResultBean);
                // Runs on the UI thread, so the button can be touched here; it is re-enabled even
                // when the request failed.
                btnCancel.setEnabled(true);
                // A null result means the request threw, so no toast is shown and the user stays
                // on the screen to retry.
                if (reportResultBean != null) {
                    ToastUtils.showToast(reportResultBean.getMsg(), CancelOrderActivity.this);
                    finish();
                }
            }
        }.execute(params);
    }

    /**
     * Sends the reason as "remark" with acceptOffer "2". The loading dialog stays up until one of
     * the two callbacks dismisses it and enables the button again.
     */
    private void cancelOrder(String orderIds, String reason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        // The order id goes out under the plural key "orderIds", unlike the "orderId" key in
        // reportServer.
        params.put("orderIds", orderIds);
        params.put("acceptOffer", "2");
        params.put("remark", reason);
        loadingDialog.freedomShow();
        GeneralProtocol protocol = new GeneralProtocol(this,
                "https://www.market.example/api/intentionOrder/saveOfferAgain");
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // Code "0" closes the screen without a toast, "1" shows the server message,
                    // and "-1" or "2" passes the message to protocol.relogin; any other code only
                    // re-enables the button and hides the dialog.
                    if ("0".equals(code)) {
                        finish();
                    } else if ("1".equals(code)) {
                        ToastUtils.showToast(msg, MyApplication.getContext());
                    } else if ("-1".equals(code) || "2".equals(code)) {
                        protocol.relogin(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast("取消订单失败", MyApplication.getContext());
                }
                // Runs after every branch above, including after finish() for code "0".
                btnCancel.setEnabled(true);
                loadingDialog.dismiss();
            }

            @Override
            public void onFails(IOException e) {
                ToastUtils.showToast("取消订单失败", MyApplication.getContext());
                btnCancel.setEnabled(true);
                loadingDialog.dismiss();
            }
        });
    }
}
