/*
 * Runs the invite-friends page: it inflates the page views, fetches invitation statistics for the
 * logged-in user's session key, and shows the direct-invite count, the indirect-invite count and
 * the coupon total. Clicking an invite button opens a share sheet whose link carries the user's
 * ids and a type code, and clicking the rules text opens a rules dialog. bindDataToSuccessView
 * needs both the views from initSuccessView and the bean filled by loadPagerData. initEvent should
 * run after binding, because the team button only gets a listener when it is currently shown.
 */
package com.dorroro.controller;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.InviteFriendsActivity;
import com.dorroro.base.BaseController;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.InviteStatProtocal;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ShareUtils;
import com.dorroro.views.CustomDialog;

import java.util.HashMap;

public class InviteFriendsController extends BaseController implements View.OnClickListener{
    private static final String TAG = "InviteFriendsController";
    private final InviteFriendsActivity mActivity;
    private final InviteStatProtocal mInviteStatProtocal;
    private View mRootView;
    private RelativeLayout mInviteRl;
    private RelativeLayout mIndirectRl;
    private RelativeLayout mCouponRl;
    private TextView mGetMoney;
    private TextView mIndirectNum;
    private TextView mInviteNum;
    private ImageButton mInviteTeamIb;
    private ImageButton mInviteFriendsIb;
    private TextView mInviteRules;


    private InviteStatProtocal.InviteStatBean mInviteStatBean;
    private static final String SHARE_TITLE = "注册领取新用户礼包";
    private static final String SHARE_TEXT = "送你快销优惠券，光省钱还不够？大家快销帮你赚大钱！";
    private static final String IMAGE_URL = "https://www.shopsite.example/files/adv/banner.png";
    /**
     * Built once in the constructor and reused on every rules click, so it keeps its state between
     * openings.
     */
    private final Dialog mInviteRuleDialog;

    public InviteFriendsController(Context context)
    {
        super(context);
        // The context must be an InviteFriendsActivity; any other context throws
        // ClassCastException here.
        mActivity = (InviteFriendsActivity) context;
        mInviteStatProtocal = new InviteStatProtocal(context);
        mInviteRuleDialog = new CustomDialog(mContext,mLayoutInflater.inflate(R.layout.dialog_rules_view,null),R.style.
                customDialogTheme);
    }
    @Override
    public View initSuccessView()
    {
        mRootView = mLayoutInflater.inflate(R.layout.controller_invite_friends_view, null);
        mInviteRl = (RelativeLayout) mRootView.findViewById(R.id.invite_rela);
        mIndirectRl = (RelativeLayout) mRootView.findViewById(R.id.indirect_invited_rela);
        mCouponRl = (RelativeLayout) mRootView.findViewById(R.id.get_coupon_rela);
        mGetMoney = (TextView)mRootView.findViewById(R.id.get_coupon_money);
        mIndirectNum = (TextView)mRootView.findViewById(R.id.indirect_invited_number);
        mInviteNum = (TextView)mRootView.findViewById(R.id.invite_number);
        mInviteTeamIb = (ImageButton) mRootView.findViewById(R.id.invite_team);
        mInviteFriendsIb = (ImageButton) mRootView.findViewById(R.id.invite_friends);
        mInviteRules = (TextView)mRootView.findViewById(R.id.invite_friends_reward_rules);
        return mRootView;
    }

    @Override
    public int loadPagerData()
    {
        int result;
        HashMap<String, String> map = new HashMap<>();
        map.put("sessionKey", UserBean.getInstance().getSessionKey());
        try
        {
            // Any exception, including a parse or network error, is caught and reported as a
            // failed load, and the bean keeps its previous value.
            mInviteStatBean = mInviteStatProtocal.loadDataFromNetWork(map);
            result = STATE_PAGER_LOAD_SUCCESS;
        } catch (Exception e)
        {
            e.printStackTrace();
            result = STATE_PAGER_LOAD_FAILED;
        }
        return result;
    }

    @Override
    public void bindDataToSuccessView()
    {
        String isMaster = UserBean.getInstance().getIsMaster();
        // The constant is compared first, so a null isMaster counts as non-master and the team
        // button is removed from layout.
        if ("1".equals(isMaster)) {
            mInviteTeamIb.setVisibility(View.VISIBLE);
        }else {
            mInviteTeamIb.setVisibility(View.GONE);
        }
        mInviteFriendsIb.setVisibility(View.VISIBLE);
        // A unit suffix is appended to the raw server value, so an inviteNum of 3 is shown as "3"
        // followed by the suffix.
        mInviteNum.setText(mInviteStatBean.item.inviteNum + "人");
        mIndirectNum.setText(mInviteStatBean.item.indirectNum + "人");
        mGetMoney.setText(mInviteStatBean.item.totalCoupons + "元");
    }

    @Override
    public void initEvent()
    {
        mInviteRules.setOnClickListener(this);
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window, so the team button gets no listener if it is GONE or the page is not yet
        // attached.
        if (mInviteTeamIb.isShown()){
            mInviteTeamIb.setOnClickListener(this);
        }
        mInviteFriendsIb.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        // The ids are read at click time, so a change to the user singleton after binding is
        // reflected in the shared link.
        String salerIds = UserBean.getInstance().getIds();
        String type;
        String myUrl;
        String mySite = "https://www.shopsite.example";
        switch(v.getId()){
            case R.id.invite_team:
            // Type "0" marks a team invitation; for ids "12" the query becomes salerIds=12&type=0.
            type = "0";
            myUrl = "https://www.shopsite.example/wap/?salerIds="+ salerIds +"&type=" + type;
            LogUtils.d("####","邀请加入团队：" + myUrl);
            ShareUtils.showShare(mActivity,SHARE_TITLE,SHARE_TEXT,myUrl,IMAGE_URL,myUrl,SHARE_TITLE, "示例商城",mySite);

            break;
            case R.id.invite_friends:
            // Type "1" marks a registration invitation and differs from the team link only in this
            // query value.
            type = "1";
            myUrl = "https://www.shopsite.example/wap/?salerIds="+  salerIds +"&type=" + type;
            LogUtils.d("####","邀请注册：" + myUrl);
            ShareUtils.showShare(mActivity,SHARE_TITLE,SHARE_TEXT,myUrl,IMAGE_URL,myUrl,SHARE_TITLE,"示例商城",mySite);

            break;
            case R.id.invite_friends_reward_rules:
            showInviteRules();
            break;
            default:
            break;
        }



    }

    private void showInviteRules()
    {
        // Set before each show so that tapping outside the dialog closes it.
        mInviteRuleDialog.setCanceledOnTouchOutside(true);
        mInviteRuleDialog.show();
    }
    /**
     * hide keeps the dialog instance alive rather than dismissing it, matching its single
     * construction.
     */
    private void cancelInviteRules(){
        if(mInviteRuleDialog.isShowing())
            mInviteRuleDialog.hide();
    }
}
