/*
 * Help-center menu with three entries: the usage guide and legal support open WebViewActivity with
 * a title and a page path as extras, and seller entry opens SellerEnterActivity. initView makes
 * this activity the click listener of all three rows, so onClick routes by view id. Every entry
 * first checks LoginUtils.isLogin. When the user is not logged in, it opens LoginActivity for a
 * result with LOGIN_REQUEST_CODE instead of the target screen.
 */
package com.dorroro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dorroro.R;
import com.dorroro.utils.LoginUtils;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseUI implements View.OnClickListener{

    private LinearLayout mLay_guide;
    private LinearLayout mLay_law;
    private LinearLayout mLay_seller;
    /**
     * Request code sent with each login launch from this screen, so that result can be told apart
     * from other requests.
     */
    private static final int LOGIN_REQUEST_CODE = 1507;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);
        setTitle(getResources().getString(R.string.title_help));

        initView();
    }

    private void initView() {

        mLay_guide = $(R.id.help_ll_guide);
        mLay_law = $(R.id.help_ll_law);
        mLay_seller = $(R.id.help_ll_seller);

        mLay_guide.setOnClickListener(this);
        mLay_law.setOnClickListener(this);
        mLay_seller.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.help_ll_guide:
                if (LoginUtils.isLogin()) {
                    String path = "https://www.shop.example"
                            +"/wap/viewUseHelp";
                    // WebViewActivity receives the page through the "title" and "path" extras; the
                    // legal entry below uses the same keys with its own title and path.
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("title", "使用指南");
                    intent.putExtra("path", path);
                    startActivity(intent);

                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
                }
                break;
            case R.id.help_ll_law:

                if (LoginUtils.isLogin()) {
                    String law_path = "https://www.shop.example"
                            +"/wap/viewAuthAgreement";
                    Intent law_intent = new Intent(this, WebViewActivity.class);
                    law_intent.putExtra("title", "法律支持");
                    law_intent.putExtra("path", law_path);
                    startActivity(law_intent);

                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
                }
                break;
            case R.id.help_ll_seller:
                if (LoginUtils.isLogin()) {

                    Intent sellerIntent = new Intent(this, SellerEnterActivity.class);
                    startActivity(sellerIntent);

                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
                }
                break;
        }
    }
}
