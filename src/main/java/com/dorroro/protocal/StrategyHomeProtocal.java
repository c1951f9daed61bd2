/*
 * Fetches the strategy list shown on the strategy home page and parses it into StrategyHomeBean.
 */
package com.dorroro.protocal;

import android.content.Context;
import android.util.Log;

import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.StrategyHomeBean;

/**
 * 攻略首页的协议
 *
 */
public class StrategyHomeProtocal extends
		BaseProtocal<StrategyHomeBean> {

    private static final String TAG = "StrategyHomeProtocal";

    public StrategyHomeProtocal(Context context) {
        super(context);
    }

    @Override
    public String protocalUrl() {
        return "https://www.shop.example/api/market/getMarketProgramsList";
    }

    @Override
    public StrategyHomeBean processJson(String jsonString) {
        // Debug-logs the full response under TAG before Gson parses it, so the raw payload is in
        // logcat even if parsing then fails.
        Log.d(TAG, "攻略首页展示的jsonString == " + jsonString);
        return mGson.fromJson(jsonString, StrategyHomeBean.class);
    }

}
