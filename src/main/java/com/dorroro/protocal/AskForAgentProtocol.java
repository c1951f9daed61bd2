/*
 * Fetches product details for two id strings given at construction. loadDataFromNetWork builds the
 * request parameters: both id strings and, when a user is logged in, that user's session key. It
 * passes them to the base class's parameterized load, and processJson logs the reply and parses it
 * into a BPDetailBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.BPDetailBean;
import com.dorroro.beans.UserBean;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;

import java.util.HashMap;

public class AskForAgentProtocol extends BaseProtocal<BPDetailBean> {

    private String productIds;
    private String productDIds;

    public AskForAgentProtocol(Context context, String productIds,
            String productDIds) {
        super(context);
        this.productIds = productIds;
        this.productDIds = productDIds;
    }

    @Override
    public String protocalUrl() {
        return  "https://www.store.example"+"/api/product/ProductDetails";
    }

    /** 请求网络数据并自动解析 */
    @Override
    public BPDetailBean loadDataFromNetWork() throws Exception {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("productDIds", productDIds);
        parameters.put("productIds", productIds);
        
        // Anonymous requests leave out sessionKey entirely instead of sending an empty value.
        if (LoginUtils.isLogin()) {
            parameters.put("sessionKey", UserBean.getInstance().getSessionKey());
        }
        return super.loadDataFromNetWork(parameters);
    }

    @Override
    public BPDetailBean processJson(String jsonStr) {
        LogUtils.d("----- jsonString == " + jsonStr);
        return mGson.fromJson(jsonStr, BPDetailBean.class);
    }
}
