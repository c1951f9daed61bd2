/*
 * Shows a QR code fetched from the server in a dialog-like window that closes when the user
 * touches outside it. onCreate sizes the window, then initData posts the session key. On code 0
 * the returned imgpath is joined to the site root and Picasso loads the image, showing the picture
 * placeholder if loading fails. Code 1 shows the server message as a toast. Code -1 clears the
 * login and restarts MainActivity in a fresh task.
 */
package com.dorroro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.dorroro.MainActivity;
import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示二维码的界面
 */
public class QRCodeActivity extends Activity {

    private ImageView imgQRCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        //点击外边 事件 消失
        setFinishOnTouchOutside(true);
        //屏幕缩放
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

        // The window takes half the display height and 80% of its width, and the int cast drops
        // any fraction. For example, a 1080 by 1920 display gives a window 864 wide and 960 high.
        p.height = (int) (d.getHeight() * 0.5);   // 高度设置为屏幕的0.5
        p.width = (int) (d.getWidth() * 0.8);    // 宽度设置为屏幕的0.8
        p.gravity = Gravity.CENTER; //居中放置
        // Changes to the attributes take effect only once they are passed back through
        // setAttributes.
        getWindow().setAttributes(p);
        initView();
        initData();
    }

    private void initView() {
        imgQRCode = (ImageView) findViewById(R.id.qr_code_activity_img_qr_code_img);
    }

    private void initData() {
        String path = new StringBuilder().append("https://www.shop.example")
                .append("/api/invite/getTeamLeaderTwoCode").toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        GeneralProtocol protocol = new GeneralProtocol(this, path);
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                // An empty response is ignored, which leaves the image view blank with no message
                // shown.
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        String code = object.getString("code");
                        if("0".equals(code)) {
                            // imgpath is appended directly after the host, so a value such as
                            // /img/a.png produces the full image address. A missing key throws and
                            // is caught below.
                            String imgPath = object.getString("imgpath");
                            String qrPath = new StringBuffer().append("https://www.shop.example")
                                    .append(imgPath).toString();
                            LogUtils.d("qrPath-->", qrPath);
                            Picasso.with(QRCodeActivity.this)
                                    .load(qrPath)
                                    .error(R.mipmap.picture)
                                    .into(imgQRCode);
                        } else if("1".equals(code)) {
                            String msg = object.getString("msg");
                            Toast.makeText(QRCodeActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                        else if ("-1".equals(code)) {
                            LoginUtils.clear();
                            Intent intent = new Intent(QRCodeActivity.this, MainActivity.class);
                            // NEW_TASK combined with CLEAR_TASK removes every activity in the
                            // task, this one included, so Back cannot return here after logout.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFails(IOException e) {
                // A network failure is only logged, and the window stays open with an empty image.
                LogUtils.e(e.getMessage());
            }
        });
    }
}
