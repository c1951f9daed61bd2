/*
 * Static seller application screen: onCreate sets the layout, finds the back text view and makes
 * it finish the activity. initData is empty.
 */
package com.dorroro.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorroro.R;

/**
 *
 * @ClassName: SellerEnterActivity
 * @Description:申请上驻界面
 */
public class SellerEnterActivity extends BaseActivity {
    private TextView txtBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_enter);
        // initView must run before setListener, because setListener uses txtBack, which is null
        // until initView assigns it.
        initView();
        initData();
        setListener();
    }

    private void initView() {
        txtBack = (TextView) findViewById(R.id.seller_enter_activity_txt_back);
    }

    private void initData() {

    }

    private void setListener() {
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
