/*
 * Shows an about-us page: it inflates a layout with four text fields, fetches a bean over the
 * network with the single parameter type=1, and fills the fields from that bean's item. The
 * fetched bean is kept in a field so that loading and binding can run as separate steps. Binding
 * needs a prior load that returned a non-null bean.
 */
package com.dorroro.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.beans.AboutUsBean;
import com.dorroro.protocal.AboutUsProtocol;

import java.util.HashMap;

public class AboutUsController extends BaseController {

    private TextView txtEmail;
    private TextView txtWeibo;
    private TextView txtWeChat;
    private TextView txtMobile;
    private ImageView mIv_logo;
    private AboutUsProtocol protocol;
    private AboutUsBean aboutUsBean;

    public AboutUsController(Context context) {
        super(context);
        protocol = new AboutUsProtocol(context);
    }

    @Override
    public View initSuccessView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_about, null, false);
        txtEmail = (TextView) view.findViewById(R.id.about_us_activity_txt_email);
        txtMobile = (TextView) view.findViewById(R.id.about_us_activity_txt_mobile);
        txtWeChat = (TextView) view.findViewById(R.id.about_us_activity_txt_wechat);
        txtWeibo = (TextView) view.findViewById(R.id.about_us_activity_txt_weibo);
        return view;
    }

    @Override
    public int loadPagerData() {
        // The request carries only type=1; no session key is sent.
        HashMap<String, String> param = new HashMap<>();
        param.put("type", "1");
        int result;

        try {
            // The call returns the parsed response itself. A null result counts as empty, and any
            // exception counts as a failed load.
            aboutUsBean = protocol.loadDataFromNetWork(param);
            if (aboutUsBean == null) {
                result = STATE_PAGER_LOAD_EMPTY;
            } else {
                result = STATE_PAGER_LOAD_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = STATE_PAGER_LOAD_FAILED;
        }

        return result;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();

        // Assumes aboutUsBean and its item are non-null, as left by a loadPagerData call that
        // returned the success state.
        txtEmail.setText(aboutUsBean.getItem().getEmail());
        txtWeibo.setText(aboutUsBean.getItem().getWeibo());
        txtWeChat.setText(aboutUsBean.getItem().getWeixin());
        txtMobile.setText(aboutUsBean.getItem().getMobile());
    }
}
