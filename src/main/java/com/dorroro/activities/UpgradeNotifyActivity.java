/*
 * Shows an update prompt as a centered, dialog-like window that is 80% of the screen width. It
 * fills the window from the publishDate, versionCode, remark and url extras of the launching
 * Intent. Choosing update appends the url extra to the server's base address, starts UpdateService
 * with the result under the path extra, and closes the window. Cancel, or a touch outside the
 * window, simply closes it.
 */
package com.dorroro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.services.UpdateService;
import com.dorroro.utils.LogUtils;

/**
 * @Description: 升级提示窗口的Activity
 */
public class UpgradeNotifyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_update_notify_window);
        //点击窗口外部时关闭Activity
        setFinishOnTouchOutside(true);
        //获取显示控件的大小,设置Window的大小
        WindowManager m = this.getWindowManager();        //为获取屏幕宽、高
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;   //高度自适应
        // The width is 80% of the display width in pixels; for example, a 1080-pixel screen gives
        // an 864-pixel window. The height follows the content.
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        p.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(p);     //设置生效
        //获取数据
        final String date = getIntent().getStringExtra("publishDate");
        final String version = getIntent().getStringExtra("versionCode");
        String instruction = getIntent().getStringExtra("remark");
        final String url = getIntent().getStringExtra("url");
        //View
        TextView btnUpdate = (TextView)findViewById(R.id.version_update_window_txt_update);
        TextView btnCancel = (TextView)findViewById(R.id.version_update_window_txt_cancel);
        TextView txtDate = (TextView)findViewById(R.id.version_update_window_txt_date);
        TextView txtVersionCode = (TextView)findViewById(R.id.version_update_window_txt_version);
        TextView txtInstruction = (TextView)findViewById(R.id.version_update_window_txt_instruction);
        //为控件赋值
        txtDate.setText("("+date+")");
        txtVersionCode.setText(version);
        txtInstruction.setText(instruction);
        //点击事件：更新
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no url extra, the tap only writes a log line and the window stays open.
                if(TextUtils.isEmpty(url)) {
                    LogUtils.d("downloadUrl","下载链接为空！！");
                    return;
                }
                // The url extra is appended unchanged to the base address, so it must be a path
                // that continues right after the host.
                StringBuffer sb = new StringBuffer("https://www.shop-service.example");
                //下载路径
                String downloadUrl = sb.append(url).toString();
                //通过服务开启下载
                Intent intent = new Intent(UpgradeNotifyActivity.this,UpdateService.class);
                intent.putExtra("path",downloadUrl);
                // The download runs in UpdateService, which receives the full address under the
                // path extra. That started service keeps running after this window finishes.
                startService(intent);
                //finsh自己
                finish();
            }
        });
        //点击事件：取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


}
