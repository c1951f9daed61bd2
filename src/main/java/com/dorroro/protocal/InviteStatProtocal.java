/*
 * Fetches invite statistics from a fixed endpoint and parses the reply with the inherited mGson
 * into InviteStatBean. Its nested InviteItem holds invite counts, rank, coupon total and the
 * current invite code, all as strings.
 */
package com.dorroro.protocal;

import android.content.Context;

import com.dorroro.base.BaseProtocal;

/**
 * 邀请统计
 *
 */
public class InviteStatProtocal extends BaseProtocal<InviteStatProtocal.InviteStatBean> {

    public InviteStatProtocal(Context context) {
        super(context);
    }

    @Override
    public String protocalUrl() {
        return "https://www.shop.example/api/invite/getMyInviteStat";
    }

    @Override
    public InviteStatBean processJson(String jsonString) {
        return mGson.fromJson(jsonString, InviteStatBean.class);
    }

    /**
     * The reply has a numeric code and one item object; Gson fills each public field whose name
     * matches a JSON key.
     */
    public class InviteStatBean {
        public int code;
        public InviteItem item;

        public class InviteItem {
            public String inviteNum;
            public String indirectNum;
            //排名
            public String rank;
            //卡券总数
            public String totalCoupons;
            //当前可邀请码
            public String inviteCode;
        }

    }
}
