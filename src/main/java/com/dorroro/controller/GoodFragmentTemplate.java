/*
 * Builds a product detail screen as a BaseController: it fetches one product's data, fills a
 * banner, prices, HTML description and free-trial entry, and keeps a purchase quantity, a
 * seller-entered price and their running total in step. loadPagerData stores the response in the
 * shared field bean and turns it into a load state. bindDataToSuccessView, the purchase handler
 * and the supplier popup read only the first item and first price entry of bean, which the success
 * state guarantees exist. The view fields are assigned in initSuccessView, so binding and event
 * wiring depend on it having run. The purchase button checks login, the entered price and the
 * quantity, then opens the order confirmation page with the ids, amount, total and showingPrice.
 */
package com.dorroro.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.ConfirmOrderActivity;
import com.dorroro.activities.ProductExpActivity;
import com.dorroro.base.BaseController;
import com.dorroro.beans.PricesBaseBean;
import com.dorroro.beans.ProductDetailBean;
import com.dorroro.beans.ProductDetailItem;
import com.dorroro.beans.TestProductBean;
import com.dorroro.beans.UserBean;
import com.dorroro.fragments.GoodFragment;
import com.dorroro.protocal.GoodFragmentProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.BannerView;
import com.dorroro.views.FlowLayout;
import com.dorroro.views.TagAdapter;
import com.dorroro.views.TagFlowLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**产品详情界面*/
public class GoodFragmentTemplate extends BaseController {
    private static final String TAG = "GoodFragmentTemplate";
    //轮播图
    private BannerView bannerView;
    //轮播图下面的介绍
    private TextView txtProductNameHint;
    //产品名
    private TextView txtProductName;
    //产品介绍
    private WebView txtIntroduce;
    //产品价格
    private TextView txtPrices;
    //供应商
    private TextView txtHome;
    //计算结算价格属性
    private TextView txtDesc;
    //减法按钮
    private TextView txtMinus;
    //加法按钮
    private TextView txtPlus;
    //采购数量
    private EditText edAmount;
    //动态修改采购数量
    private TextView txtHintAmount;
    //动态修改采购总价
    private TextView txtHintPrice;
    //所属地区
    private TextView txtDistrict;
    //建议零售价格
    private TextView txtRetailPrices;
    //销售价
    private EditText edSellingPrice;
    //供应商电话图标
    private ImageView imgCallSupplier;
    //立即采购按钮
    private Button btnPurchaseImmediately;
    /**
     * Network client built from the context in the constructor; loadPagerData hands it the two ids
     * and, when logged in, the session key.
     */
    private GoodFragmentProtocol protocol;
    /**
     * Sent unchanged as a request parameter and again as an extra to the order confirmation page.
     */
    private String productDIds;
    /**
     * Like productDIds, passed through to both the request and the order page.
     */
    private String productIds;
    private GoodFragment mFragment;
    /**
     * Result of the last load; it stays null until loadPagerData runs, and it is replaced even
     * when the new result counts as empty.
     */
    private ProductDetailBean bean;
/**
 * 此处添加新需求加入的View以及属性
 * */
    private TextView mExperienceTv; //不支持免费体验
    private ImageView mDetailsArrowIv; //支持免费体验
    private ScrollView mSv;
    private ScrollView mSv_more;
    /**
     * Free-trial row; it is clickable and gets a click listener only when the first trial entry
     * says "1".
     */
    private RelativeLayout mExperienLl;
    /**
     * Shows the mVals labels as tags; a tag click only shows its label in a toast.
     */
    private TagFlowLayout mFlowLayout;
    /**
     * Fixed tag labels; onTagClick looks them up by position, so the adapter order and this
     * array's order must stay the same.
     */
    private String[] mVals = new String[]{
            "和家庭138全国套餐",
            "和家庭168全国套餐",
            "光宽带和家庭248全国套餐",
            "光宽带+2个360度全景摄像头"
    };
    /**当前显示的结算价*/
    private String showingPrice;
    /**
     * Only stores the ids and fragment and builds the protocol; no request is made until
     * loadPagerData.
     */
    public GoodFragmentTemplate(Context context, String productDIds, String productIds, GoodFragment goodFragment) {
        super(context);
        this.productDIds=productDIds;
        this.productIds=productIds;
        protocol=new GoodFragmentProtocol(context);
        mFragment=goodFragment;
    }

    @Override
    public View initSuccessView() {
        // Inflated with no parent and not attached; the base controller receives the returned view
        // and places it.
        View view= LayoutInflater.from(mContext).inflate(R.layout.fragment_goods_template,null,false);
        bannerView= (BannerView) view.findViewById(R.id.good_fragment_banner_products);
        txtProductNameHint= (TextView) view.findViewById(R.id.good_fragment_txt_product_name_hint);
        txtProductName= (TextView) view.findViewById(R.id.good_fragment_txt_product_name);
        txtIntroduce= (WebView)view.findViewById(R.id.good_fragment_txt_product_introduce);
        txtPrices= (TextView) view.findViewById(R.id.good_fragment_txt_prices);
        txtHome= (TextView) view.findViewById(R.id.good_fragment_txt_home);
        txtDesc= (TextView) view.findViewById(R.id.good_fragment_txt_desc);
        txtMinus= (TextView) view.findViewById(R.id.fragment_good_txt_minus);
        txtPlus= (TextView) view.findViewById(R.id.fragment_good_txt_plus);
        edAmount= (EditText) view.findViewById(R.id.fragment_good_txt_amount);
        txtHintAmount= (TextView) view.findViewById(R.id.fragment_good_txt_hint_amount);
        txtHintPrice= (TextView) view.findViewById(R.id.fragment_good_txt_hint_price);
        txtDistrict= (TextView) view.findViewById(R.id.good_fragment_txt_district);
        txtRetailPrices= (TextView) view.findViewById(R.id.good_fragment_txt_retail_prices);
        edSellingPrice= (EditText) view.findViewById(R.id.fragment_good_ed_selling_price);
        imgCallSupplier= (ImageView) view.findViewById(R.id.fragment_good_img_call_supplier);
        btnPurchaseImmediately= (Button)view.findViewById(R.id.fragment_good_btn_purchase_immediately);
        mExperienceTv = (TextView) view.findViewById(R.id.fragment_good_ed_selling_experience);
        mDetailsArrowIv = (ImageView) view.findViewById(R.id.fragment_good_ed_selling_details);
        mExperienLl = (RelativeLayout) view.findViewById(R.id.fragment_good_ed_selling_ll);
        mSv = (ScrollView) view.findViewById(R.id.good_sv);
        mSv_more = (ScrollView) view.findViewById(R.id.good_sv_more);
        mFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);
        return view;
    }

    @Override
    public int loadPagerData() {
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("productDIds",productDIds);
        params.put("productIds",productIds);
        // Anonymous requests carry only the two ids.
        if(LoginUtils.isLogin()){
            params.put("sessionKey",UserBean.getInstance().getSessionKey());
        }
          // The starting 0 is always overwritten by one of the three branches.
          int status=0;
        try {
              bean=protocol.loadDataFromNetWork(params);
            if(bean== null ||bean.getItems().size()<1 || bean.getPrices().size()<1){
                status=STATE_PAGER_LOAD_EMPTY;
            }else {
                status=STATE_PAGER_LOAD_SUCCESS;
            }
        }catch (Exception e) {
            e.printStackTrace();
            status=STATE_PAGER_LOAD_FAILED;
        }
        return status;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        // Icons are a comma-separated list of relative paths; each gets the fixed site prefix, so
        // "a.jpg,b.jpg" yields two banner URLs. An empty string leaves the banner without new
        // data.
        String icons=bean.getItems().get(0).getIcons();
        if(!TextUtils.isEmpty(icons)) {
            String[] imgPath=icons.split(",");
            String[] path=new String[imgPath.length];
            for(int i=0;i<imgPath.length;i++){
                path[i]=new StringBuffer().append("https://www.shop.example").append(imgPath[i]).toString();
                LogUtils.d(TAG,path[i]+"得到的每一个地址是");
            }
            bannerView.setData(path);
        }
        // Description and market area fall back to empty text instead of keeping older text.
        String desc=bean.getPrices().get(0).getDesc();
        if(TextUtils.isEmpty(desc)){
            txtDesc.setText("");
        }else {
            txtDesc.setText(desc);
        }
        String area=bean.getItems().get(0).getMarketArea();
        if(TextUtils.isEmpty(area)){
            txtDistrict.setText("");
        }else {
            txtDistrict.setText(area);
        }
        txtHome.setText(bean.getItems().get(0).getSp_name());
        //设置推荐的零售商价格
        String suggest=(new StringBuffer()).append("建议销售价格：￥").append(bean.getPrices().get(0).getPlatformPrice()).append("--").append("￥").append(bean.getPrices().get(0).getMarketPrice()).toString();
        txtRetailPrices.setText(suggest);
        String sellingPrice="(请输入￥"+bean.getPrices().get(0).getPlatformPrice()+"--￥"+bean.getPrices().get(0).getMarketPrice()+"之间的价格)";
        edSellingPrice.setHint(sellingPrice);
        txtProductNameHint.setText(bean.getPrices().get(0).getDetailName());
        // A user of type "0" sees the plain price and everyone else sees the team price.
        // showingPrice is only assigned when that value is present, so otherwise it keeps its
        // earlier value, which is null on first bind. That value is later sent as settlePrice, and
        // a null one keeps the order page closed.
        if("0".equals(UserBean.getInstance().getType())){
            String price=bean.getPrices().get(0).getPrice();
            // A literal "null" string is treated the same as a missing price, and the display then
            // shows "￥-".
            if(!TextUtils.isEmpty(price)&&!"null".equals(price)){
                txtPrices.setText("￥"+price);
                showingPrice = price;
            }else {
                txtPrices.setText("￥-");
            }
        }else {
            String prices=bean.getPrices().get(0).getTeamPrice();
            if(!TextUtils.isEmpty(prices)&&!"null".equals(prices)){
                txtPrices.setText("￥"+prices);
                showingPrice = prices;
            }else {
                txtPrices.setText("￥-");
            }
        }

        // Past a success load this list always has at least one entry, so the size check always
        // passes here.
        ArrayList<ProductDetailItem> items=bean.getItems();
        if(items.size()>0){
            String name=items.get(0).getName();
            if(!TextUtils.isEmpty(name)&&!"null".equals(name)){
                txtProductName.setText(name);
            }
            String functionsNew=items.get(0).getFunctionsNew();
            if(!TextUtils.isEmpty(functionsNew)&&!"null".equals(functionsNew)){
                // The HTML is loaded with no base URL. When it is missing, the WebView is hidden,
                // and nothing in this class makes it visible again on a later bind.
                txtIntroduce.loadDataWithBaseURL(null,functionsNew,"text/html","utf-8",null);
            }else {
                txtIntroduce.setVisibility(View.GONE);
            }

        }
       /**
        * 免费体验入口
        * */
        final ArrayList<TestProductBean> testProduct = bean.getTestProductBeans();
        LogUtils.d(TAG, "testProduct : "+testProduct);
        if(testProduct != null && testProduct.size() > 0){
            String isTest = testProduct.get(0).isTest;
            if("0".equals(isTest)){
                //不支持免费体验
                mDetailsArrowIv.setVisibility(View.GONE);
                mExperienceTv.setVisibility(View.VISIBLE);
                mExperienLl.setClickable(false);
            }else if("1".equals(isTest)){
                //支持免费体验
                mDetailsArrowIv.setVisibility(View.VISIBLE);
                mExperienceTv.setVisibility(View.GONE);
                mExperienLl.setClickable(true);

                // The listener reads the first trial entry at click time; testProduct is final so
                // it can be captured here.
                mExperienLl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the four trial flags as string extras; ProductExpActivity gets no
                        // product ids.
                        Intent intent = new Intent(mContext, ProductExpActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("isTest",testProduct.get(0).isTest);
                        bundle.putString("needInstall", testProduct.get(0).needInstall);
                        bundle.putString("needMoney", testProduct.get(0).needMoney);
                        bundle.putString("pType", testProduct.get(0).pType);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                });
            }
        }else{
            //不支持免费体验
            mDetailsArrowIv.setVisibility(View.GONE);
            mExperienceTv.setVisibility(View.VISIBLE);
            mExperienLl.setClickable(false);
        }
        //设置流式布局
           mFlowLayout.setAdapter(new TagAdapter<String>(mVals)
            {
                @Override
                public View getView(FlowLayout parent, int position, String s)
                {
                    // Inflated with mFlowLayout as parent only for layout params and not attached;
                    // the flow layout adds the returned view itself.
                    TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_tag_flow,
                            mFlowLayout, false);
                    tv.setText(s);
                    return tv;
                }
            });
    }

    private String fmtString(String text) {
        String notice = "";
        try {
            notice = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
        }
        return notice;
    }

    @Override
    public void initEvent() {
        super.initEvent();
//设置标签的监听
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
        {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent)
            {
                ToastUtils.showToast(mVals[position], mContext);
                return true;
            }
        });
        txtPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the amount field holds an integer.
                int amount=Integer.parseInt(edAmount.getText().toString().trim());
                // This setText fires the amount watcher, which already updates the hint amount and
                // total, and then the lines below overwrite the total with two decimals. With
                // amount 2 and price 9.5, the watcher writes "28.5", then this handler writes
                // "28.50".
                edAmount.setText(""+(amount+1));
                txtHintAmount.setText((amount+1)+"");
                String mySellingPrice=edSellingPrice.getText().toString().trim();
                if(!TextUtils.isEmpty(mySellingPrice) && !".".equals(mySellingPrice)){
                    float myPrice=Float.parseFloat(mySellingPrice);
                    float hintPrice=(amount+1)*myPrice;
                    String currentPrice=String.format("%.2f",hintPrice);
                    txtHintPrice.setText(currentPrice);
                }else {
                    txtHintPrice.setText("0");
                }
            }
        });
        txtMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At zero the amount stays "0" and the total is forced to "0" without reading the
                // price.
                int amount=Integer.parseInt(edAmount.getText().toString().trim());
                if (amount>0){
                    // With amount 3 and price 10, the result is "2" and a total of "20.0". The
                    // total here is the plain float string, not two-decimal formatted.
                    edAmount.setText((amount-1)+"");
                    txtHintAmount.setText((amount-1)+"");
                    String price=edSellingPrice.getText().toString().trim();
                    if(!TextUtils.isEmpty(price) && !".".equals(price)){
                        float myPrice=Float.parseFloat(price);
                        float hintPrice=myPrice*(amount-1);
                        txtHintPrice.setText(hintPrice+"");
                    }else {
                        txtHintPrice.setText("0");
                    }
                }else{
                    edAmount.setText("0");
                    txtHintPrice.setText("0");
                }
            }
        });
        btnPurchaseImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order of checks: login, price entered, settlement price present, price within
                // range, and quantity at least one. Only when all pass does the order page open.
                if(LoginUtils.isLogin()) {
                    // The empty check comes before parsing; a lone "." counts as empty. Any other
                    // non-numeric text would make parseFloat throw.
                    String price=edSellingPrice.getText().toString();
                    if(TextUtils.isEmpty(price) || ".".equals(price)){
                        ToastUtils.showToast("您目前尚未定价",mContext);
                        return;
                    }
                    float sellingPrice=Float.parseFloat(price);
                    // This branch gives a toast and does not open the order page, also when no
                    // settlement price is shown.
                    if(bean.getPrices().size()<=0 || showingPrice == null){
                        ToastUtils.showToast("该产品没有结算价格",mContext);
                }else {
                    // Both bounds are parsed from the first price entry and are inclusive. With
                    // platform 10 and market 20, prices of 10 and 20 pass, while 9.99 and 20.01
                    // show the toast.
                    float marketPrice=Float.parseFloat(bean.getPrices().get(0).getMarketPrice());
                    float platformPrice=Float.parseFloat(bean.getPrices().get(0).getPlatformPrice());
                    //低于平台价或高于市场价时提示
                    if(sellingPrice<platformPrice || sellingPrice>marketPrice){
                        ToastUtils.showToast("定价不能高于市场价，也不能低于平台价！",mContext);
                        return;
                    }
                    int amount=Integer.parseInt(edAmount.getText().toString());
                    if(amount<=0){
                        ToastUtils.showToast("购买数量不少于一个",mContext);
                        return;
                    }
                    //跳到确认订单页面
                    Intent intent=new Intent(mContext, ConfirmOrderActivity.class);
                    intent.putExtra("path",bean.getItems().get(0).getIcon1());
                    intent.putExtra("name",bean.getItems().get(0).getName());
                    intent.putExtra("productIds",productIds);
                    intent.putExtra("productDIds",productDIds);
                    intent.putExtra("num",edAmount.getText().toString());
                    // The total is taken from the hint view as displayed text, so it carries
                    // whichever format the last update wrote ("28.50" or "28.5").
                    intent.putExtra("totalPrice",txtHintPrice.getText());
                    // The settlement price sent is the value shown in the price field, chosen by
                    // user type in bindDataToSuccessView.
                    intent.putExtra("settlePrice",showingPrice);
                    mContext.startActivity(intent);
                }
             }else {
                    ToastUtils.showToast("您目前尚未登录！",mContext);
                }
            }
        });
        imgCallSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallSupplierWindow(v);
            }
        });
        // Recomputes the total as amount times price on every edit to the selling price field.
        edSellingPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float myPrice;
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // This counts the digits after the first dot. For "3.456", posDot is 1 and
                // 5-1-1=3, so the toast shows and the total is left unchanged. A dot in first
                // position is not counted, so ".123" passes this check; a lone "." counts as empty.
                if (posDot > 0 && temp.length() - posDot - 1 > 2){
                    ToastUtils.showToast("销售价格不支持超过两位小数！",mContext);
                } else {
                    if (!TextUtils.isEmpty(s) && !".".equals(""+s)) {
                     myPrice=Float.parseFloat(""+s);
                    int amount=Integer.parseInt(edAmount.getText().toString());
                    // The total is written as a raw float string, with no rounding to two
                    // decimals.
                    txtHintPrice.setText((amount*myPrice)+"");
                    }else {
                        txtHintPrice.setText("0");
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Keeps the hint amount and total in step with the amount field, however it was changed:
        // by typing, plus, or minus.
        edAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                float price;
                int amount;
                if(!TextUtils.isEmpty(s)) {
                    // Assumes the text is an integer.
                    amount= Integer.parseInt(""+s);
                    if (amount >=0) {
                        txtHintAmount.setText("" + amount);
                        String myPrice=edSellingPrice.getText().toString().trim();
                        if(!TextUtils.isEmpty(myPrice) && !".".equals(myPrice)) {
                            price= Float.parseFloat(myPrice);
                            txtHintPrice.setText("" + amount * price);
                        }else {
                            txtHintPrice.setText("0");
                        }
                    }else{
                        txtHintAmount.setText("0");
                        // Writing "0" here re-enters this watcher once with "0", which then
                        // recomputes the total from the current price.
                        edAmount.setText("0");
                    }
                }else{
                    // Clearing the field puts "0" back. The re-entry that follows sets the total
                    // from the price, because this branch does not touch the total itself.
                    edAmount.setText("0");
                    txtHintAmount.setText("0");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Shows the service phone in a full-width popup at the bottom of the screen and dims the
     * window to 0.4 until the popup is dismissed.
     */
    private void showCallSupplierWindow(View view) {
        View inflate=LayoutInflater.from(mContext).inflate(R.layout.call_windows,null);
        TextView txtCall= (TextView) inflate.findViewById(R.id.call_windows_phone_number);
        txtCall.setText(bean.getItems().get(0).getServicePhone());
        final PopupWindow callWindow=new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        callWindow.setFocusable(true);
        // A background drawable together with focusable lets an outside touch or back press
        // dismiss the popup, which in turn runs the dismiss listener that restores the alpha.
        callWindow.setBackgroundDrawable(new BitmapDrawable());
        callWindow.setContentView(inflate);
        backgroundAlpha(0.4f);
        callWindow.showAtLocation(view, Gravity.BOTTOM,0,0);
        callWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        txtCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(Intent.ACTION_CALL);
                // The number is read from bean again at click time rather than from the text
                // shown.
                Uri data=Uri.parse("tel:"+bean.getItems().get(0).getServicePhone());
                intent.setData(data);
                //动态检测和申请拨号权限
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // The casts here and in backgroundAlpha require mContext to be an Activity.
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE},110);
                    return;
                }else {
                    mContext.startActivity(intent);
                    callWindow.dismiss();
                }

            }
        });
    }
    /**
     * Sets the alpha of the whole activity window. A value of 0.4 dims everything behind the
     * popup, and 1f restores it to fully opaque.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity)mContext).getWindow().setAttributes(lp);
    }
}
