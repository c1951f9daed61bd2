/*
 * Saves or submits a marketing plan to a fixed endpoint and decodes the server's reply into the
 * nested SavePlanBean.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;
import com.dorroro.utils.LogUtils;

/**
 * 
 * 保存/提交策划方案
 *
 */
public class SavePlanProtocal extends BaseProtocal<SavePlanProtocal.SavePlanBean> {

    public SavePlanProtocal(Context context) {
        super(context);
    }

    @Override
    public String protocalUrl() {
        return "https://www.shop.example/api/market/saveMyMarketPlanInfo";
    }

    @Override
    public SavePlanBean processJson(String jsonString) {
        LogUtils.d("xxx", jsonString);
        return mGson.fromJson(jsonString, SavePlanBean.class);
    }

    /**
     * The reply keeps only a numeric code and a message string; Gson ignores any other JSON keys.
     */
    public class SavePlanBean {
        public int code;
        public String msg;
    }
}
