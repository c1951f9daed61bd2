/*
 * Lets the user choose between online payment and cash on delivery. The current choice arrives as
 * the isOnlinePay extra and decides which icon shows the choice image. Tapping a row swaps the
 * icons, posts a PayTypeBean on the default EventBus (type 0 for online, 1 for delivery) and
 * closes the screen. The caller therefore learns the choice through its subscriber, not through an
 * activity result.
 */
package com.dorroro.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.beans.PayTypeBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 付款方式选择 界面
 */
public class PayTypeSelectActivity extends AppCompatActivity {

    private TextView txtBack;
    private ImageView imgCOD; //货到付款
    private ImageView imgOnline; //在线支付
    private LinearLayout linearCOD;
    private LinearLayout linePayOnline;
    //是否在线支付--- 默认是
    private boolean isOnlinePay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_type_select);
        // initData must run before initView, because initView reads isOnlinePay to decide which
        // icon starts selected.
        initData();
        initView();
        initEvent();
    }

    private void initView() {
        txtBack = (TextView) findViewById(R.id.activity_pay_type_select_txt_back);
        imgCOD = (ImageView) findViewById(R.id.activity_pay_type_select_img_cod);
        imgOnline = (ImageView) findViewById(R.id.activity_pay_type_select_img_pay_online);
        linearCOD = (LinearLayout) findViewById(R.id.activity_pay_type_select_line_cod);
        linePayOnline = (LinearLayout) findViewById(R.id.activity_pay_type_select_line_pay_online);
        // Exactly one of the two icons gets the choice image. For example, isOnlinePay false marks
        // the cash on delivery icon.
        imgOnline.setImageResource(isOnlinePay ? R.mipmap.choice: R.mipmap.white1);
        imgCOD.setImageResource(isOnlinePay ? R.mipmap.white1: R.mipmap.choice);

    }

    private void initData() {
        // When the extra is absent the value falls back to true, so online payment starts
        // selected.
        isOnlinePay = getIntent().getBooleanExtra("isOnlinePay",true);
    }

    private void initEvent() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back this way posts nothing, so the caller's existing choice is left as it
                // was.
                finish();
            }
        });
        // The bean is posted before finish, so a subscriber receives it while this screen is
        // closing. The pay type numbers 0 and 1 are the only values set here.
        linePayOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgOnline.setImageResource(R.mipmap.choice);
                imgCOD.setImageResource(R.mipmap.white1);
                PayTypeBean bean = new PayTypeBean();
                bean.setPayType(0);
                bean.setPayTyeName("在线支付");
                EventBus.getDefault().post(bean);
                finish();
            }
        });
        linearCOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgOnline.setImageResource(R.mipmap.white1);
                imgCOD.setImageResource(R.mipmap.choice);
                PayTypeBean bean = new PayTypeBean();
                bean.setPayType(1);
                bean.setPayTyeName("货到付款");
                EventBus.getDefault().post(bean);
                finish();
            }
        });
    }
}
