/*
 * Requests one supplier marketing plan's details and parses them into SupplierPlanDetailsBean,
 * logging the raw reply first.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.SupplierPlanDetailsBean;
import com.dorroro.utils.LogUtils;

/**
 *供应商策划方案详情的请求协议
 *
 */
public class SupplierPlanDetailsProtocal extends BaseProtocal<SupplierPlanDetailsBean> {

    private static final String TAG = "PlanDetailsProtocal";

    public SupplierPlanDetailsProtocal(Context context) {
        super(context);
    }

    @Override
    public String protocalUrl() {
        return "https://www.shop.example/api/market/getMarketPlanInfo";
    }

    @Override
    public SupplierPlanDetailsBean processJson(
            String jsonString) throws JsonSyntaxException {

        // JsonSyntaxException is unchecked, so the throws clause only records that a malformed
        // reply surfaces from fromJson. Callers are not forced to catch it, and nothing here
        // catches it.
        LogUtils.d(TAG, "**jsonStrng** " + jsonString);
        return mGson.fromJson(jsonString, SupplierPlanDetailsBean.class);
    }

}
