/*
 * Loads and shows the details of one shared strategy, chosen by the ids passed in, and offers
 * calling and sharing from that screen. An anonymous BaseProtocal sends the fixed "ids" map and
 * parses the JSON into ShareInfoBean, which loadPagerData stores in mInfoBean.
 * bindDataToSuccessView copies its fields into the views: it replaces missing text with "none",
 * grows the idea box to fit, and renders the description and details as HTML. The call buttons
 * dial the number shown on screen once CALL_PHONE is granted, and onClick opens a share dialog
 * built from the same loaded item.
 */
package com.dorroro.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.SharedOpinionActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.ShareInfoBean;
import com.dorroro.beans.UserBean;
import com.dorroro.utils.DensityUtils;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ShareUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharedOpinionController extends BaseController {

    private View mRootView;
    private final BaseProtocal<ShareInfoBean> mProtocal;
    private ShareInfoBean mInfoBean;
    private static final String TAG = "SharedOpinionController";
    private ImageView mImage;
    private TextView mOpinionShow;
    private TextView mUser;
    private ImageView mCall;
    private TextView mShow;
    private final String mIds;
    private TextView mAuthod;
    private TextView mDate;
    private TextView mContent1;
    private TextView mContent2;
    private TextView mUserBottom;
    private TextView mCallNumber;
    private RelativeLayout mShowRl;
    private RelativeLayout mCallBottom;
    private View.OnClickListener mListener;
    /**
     * Built once in the constructor and sent unchanged on every load.
     */
    private final Map<String,String > mMap;
    private SharedOpinionActivity mActivity;
    /**
     * Used only in the share page URL built in onClick.
     */
    private String mSellerids;

    private String mUserName;
    private String mUserMobile;
    private  TextView mText;

    public SharedOpinionController(Context context, String ids,String sellerids) {
        super(context);
        mIds = ids;
        mSellerids = sellerids;

        mMap = new HashMap<>();
        mMap.put("ids",mIds);

        // Throws ClassCastException unless the context is a SharedOpinionActivity. The activity is
        // needed for permission requests and for starting the call.
        mActivity  = (SharedOpinionActivity) context;
        // Fixed endpoint; processJson parses the raw response with the inherited mGson.
        mProtocal = new BaseProtocal<ShareInfoBean>(context) {



            @Override
            public String protocalUrl() {
                return "https://www.shop.example/api/market/getProgramShareInfo";
            }

            @Override
            public ShareInfoBean processJson(String jsonString) {
                LogUtils.d("jsonString+++++"+jsonString);
                return mGson.fromJson(jsonString,ShareInfoBean.class);
            }
        };

        //初始化sharesdk
       ShareSDK.initSDK(mContext);
    }

    @Override
    public View initSuccessView() {

        mRootView = mLayoutInflater.inflate(R.layout.controller_opinion_finish_strategy_details, null);
        mImage = (ImageView) mRootView.findViewById(R.id.share_strategy_iv);
        mOpinionShow = (TextView) mRootView.findViewById(R.id.share_strategy_tv);
        mUser = (TextView) mRootView.findViewById(R.id.share_controller_user_tv);
        mCall = (ImageView) mRootView.findViewById(R.id.share_call_iv);
        mShow = (TextView) mRootView.findViewById(R.id.share_input_show_tv);
        mAuthod = (TextView) mRootView.findViewById(R.id.share_created_authod);
        mDate = (TextView) mRootView.findViewById(R.id.share_created_date);
        mContent1 = (TextView) mRootView.findViewById(R.id.share_strategy_content1);
        mContent2 = (TextView) mRootView.findViewById(R.id.share_strategy_content2);
        mUserBottom = (TextView) mRootView.findViewById(R.id.share_strategy_user);
        mCallNumber = (TextView) mRootView.findViewById(R.id.share_strategy_call);
        mCallBottom = (RelativeLayout) mRootView.findViewById(R.id.call);
        mShowRl = (RelativeLayout) mRootView.findViewById(R.id.share_input_show_rl);



        return mRootView;
    }

    @Override
    public int loadPagerData() {
        // Only a null bean counts as empty, so a bean with no item still reports success, and the
        // binding code then relies on getItem being non-null.
        try {
            mInfoBean = mProtocal.loadDataFromNetWork(mMap);
            if (mInfoBean == null) {
                return STATE_PAGER_LOAD_EMPTY;
            }
           return STATE_PAGER_LOAD_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return STATE_PAGER_LOAD_FAILED;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        mUserName = UserBean.getInstance().getName();
        mUserMobile =UserBean.getInstance().getMobile();

        Picasso.with(getContext()).load("https://www.shop.example"+mInfoBean.getItem().getPicPath()).error(R.mipmap.picture_4).into(mImage);
       String title=mInfoBean.getItem().getTitle();
        // The literal string "null" is treated like an empty value and shown as "none"; the same
        // rule applies to the share user, author and date below.
        if(TextUtils.isEmpty(title) || "null".equals(title) ){
            title="none";
        }
        mOpinionShow.setText(title);
        String shareUser=mInfoBean.getItem().getShareUser();
        if(TextUtils.isEmpty(shareUser) || "null".equals(shareUser)){
            shareUser="none";
        }
        mUser.setText(shareUser);
        String idea =mInfoBean.getItem().getIdea();

        ViewGroup.LayoutParams layoutParams = mShowRl.getLayoutParams();
        int ideaLength = 0;
        // A null or empty idea counts as length 0, which leaves the box at its 90dp base height.
        if(!TextUtils.isEmpty(idea)) {
            ideaLength = idea.length();
        }
        // Rounds length/20 to the nearest whole number of lines. For example, 45 characters give
        // 2.25+0.5, which truncates to 2, and 50 characters give 3. The height is then 90dp plus
        // 20dp per line, converted to pixels.
        int lineCount = (int) (ideaLength/20.0f+0.5f);
        layoutParams.height= DensityUtils.dp2px(mContext,90)+DensityUtils.dp2px(mContext,lineCount*20);
        mShowRl.setLayoutParams(layoutParams);
        mShow.setText(idea);

        String author =mInfoBean.getItem().getAuthor();
        if(TextUtils.isEmpty(author) || "null".equals(author)   ){
            author="none";
        }
        mAuthod.setText("发布者:"+author);
        String createDate = mInfoBean.getItem().getCreateDate();
        if(TextUtils.isEmpty(createDate) || "null".equals(createDate) )
        {
            createDate="none";
        }
        mDate.setText(createDate);

        // Two tabs are prepended before HTML parsing. Because of string concatenation, a null desc
        // becomes the visible text "null".
        String desc_content  = "\t\t"+mInfoBean.getItem().getDesc();
        mContent1.setText(Html.fromHtml(desc_content));
        //设置富文本显示

        mContent2.setText(Html.fromHtml("\t\t" + mInfoBean.getItem().getDetails()));
        // These bottom fields use the raw values, without the "none" fallback used above.
        mUserBottom.setText(mInfoBean.getItem().getShareUser());  
        mCallNumber.setText(mInfoBean.getItem().getMobile());
    }

    @Override
    public void initEvent() {
        // Created once and shared by both call views, so repeated initEvent calls reuse the same
        // listener.
        if (mListener == null) {
            mListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    //这里是拨打电话
                    callPhone(""+mCallNumber.getText());
                }
            };
        }

        mCallBottom.setOnClickListener(mListener);
        mCall.setOnClickListener(mListener);

    }

    private void callPhone(String mobile) {
        // Without the permission it only asks for it, and this method places no call on that tap.
        if(ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(mActivity,new String[]{Manifest.permission.CALL_PHONE},115);
        }else{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            // ACTION_CALL with a tel: URI starts the call directly instead of opening the dialer.
            intent.setData(Uri.parse("tel:"+mobile));
            mActivity.startActivity(intent);
        }

    }


    private boolean isChinese(String str) {
        // find() is true if any character falls in the range U+4E00 to U+9FA5, so a mixed string
        // such as "abc中" also returns true. The pattern is compiled again on every call.
        String regEx = "[\\u4e00-\\u9fa5]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if (m.find())
            return true;
        else
            return false;
    }

    public void onClick(View view) {

        // Does nothing until a bean with an item has loaded.
        if(mInfoBean ==null || mInfoBean.getItem()==null){
            return ;
        }
        //转换为统一的路径
        String strategyUrl = "https://www.shop.example/zcst/wap/share/marketProgram?sallerIds="+mSellerids+"&marketIds="+mInfoBean.getItem().getMarketIds();
        ShareUtils shareUtils = new ShareUtils(mContext);
        // The idea is passed twice and the page URL twice; the image URL is built the same way as
        // the one Picasso loads.
        shareUtils.showCustomDialog(mInfoBean.getItem().getIdea(),
                mInfoBean.getItem().getTitle(),
                "https://www.shop.example"+mInfoBean.getItem().getPicPath(),
                 strategyUrl,
                mInfoBean.getItem().getIdea(),
                "大加快销",
                strategyUrl);
    }

}
