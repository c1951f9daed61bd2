/*
 * Shows one product's detail page and turns the user's quantity and price choices into an order or
 * resource-confirm request. loadPagerData fetches a ProductDetailBean with the two product id
 * strings, plus the session key when logged in, and reports success only when the bean has at
 * least one item and one price entry. bindDataToSuccessView fills the views from item 0 and price
 * 0 and switches the layout between a resource-confirm mode (resourcesVerify "1") and a
 * negotiated-price mode. initEvent wires the quantity buttons, two text watchers that keep the
 * amount and total labels in step, the call-supplier popup and the purchase button. The views set
 * up in initSuccessView and the loaded bean are read by every later step, and showingPrice links
 * binding to the purchase check.
 */
package com.dorroro.controller;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.ConfirmOrderActivity;
import com.dorroro.activities.ProductExpActivity;
import com.dorroro.adapters.SimilarProductAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.PricesBaseBean;
import com.dorroro.beans.ProductDetailBean;
import com.dorroro.beans.ProductDetailItem;
import com.dorroro.beans.SimilarProductBean;
import com.dorroro.beans.TestProductBean;
import com.dorroro.beans.UserBean;
import com.dorroro.fragments.GoodFragment;
import com.dorroro.protocal.GoodFragmentProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.StringUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.BannerView;
import com.dorroro.views.CustomListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the inflated views, the loaded bean and showingPrice, all shared between binding and the
 * click and text listeners.
 */
public class GoodFragmentController extends BaseController {
    private static final String TAG = "GoodFragmentTemplate";
    /**
     * Sent as the productDIds request parameter and passed on unchanged to ConfirmOrderActivity.
     */
    private String productDIds;
    /**
     * Sent as the productIds request parameter and passed on unchanged to ConfirmOrderActivity.
     */
    private String productIds;
    /**
     * Performs the network request and parsing in loadPagerData; created once per controller in
     * the constructor.
     */
    private GoodFragmentProtocol protocol;
    /**
     * 自定义的轮播图control
     */
    private BannerView bannerView;
    /**
     * 货物名称
     */
    private TextView txtProductName;
    /**
     * 货物介绍
     */
    private WebView txtIntroduce;
    /**
     * 货物的价格
     */
    private TextView txtPrices;
    /**
     * 货物的产放地
     */
    private TextView txtHome;
    /**
     * 货物的描述
     */
    private TextView txtDesc;

    /**
     * 数量减号
     */
    private TextView txtMinus;
    /**
     * 数量加号
     */
    private TextView txtPlus;
    /**
     * 数量输入框
     */
    private EditText edAmount;
    /**
     * 根据加减号变化的数量
     */
    private TextView txtHintAmount;

    /**
     * Shows item 0's market area, or is cleared when the area is empty.
     */
    private TextView txtDistrict;


    /**
     * 服务器返回的数据
     */
    private ProductDetailBean bean;


    private GoodFragment mFragment;


    /**
     * Shows the detailName of price entry 0.
     */
    private TextView txtProductNameHint;

    /**
     * Running total (amount times unit price); its current text is what the purchase flows send as
     * totalPrice.
     */
    private TextView txtHintPrice;

    /**
     * Shows the commission ratio in resource-confirm mode, or the suggested platform-to-market
     * price range in negotiated mode.
     */
    private TextView txtRetailPrices;
    /**
     * Price typed by the user in negotiated mode; the purchase button accepts it only between the
     * platform and market prices, inclusive.
     */
    private EditText edSellingPrice;
    private ImageView imgCallSupplier;
    private Button btnPurchaseImmediately;

    /**
     * These four labels frame the quantity and total; only mTv_total and mTv_num stay visible in
     * resource-confirm mode.
     */
    private TextView mTv_total;
    private TextView mTv_num;
    private TextView mTv_all;
    private TextView mTv_price;

    private ScrollView mSv;
    /**
     * Lists similar products when the bean has any.
     */
    private CustomListView mLv;

    private TextView mTv_similar;
    private ScrollView mSv_more;

    /**
     * Only stores the ids and the fragment and creates the protocol; no network work happens here.
     */
    public GoodFragmentController(Context context, String productDIds, String productIds, GoodFragment fragment) {
        super(context);
        this.productDIds = productDIds;
        this.productIds = productIds;
        //创建协议对象
        protocol = new GoodFragmentProtocol(context);
        mFragment = fragment;
    }


    @Override
    public View initSuccessView() {
        // Inflated with no parent, so the caller must attach the returned view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_goods, null, false);
        bannerView = (BannerView) view.findViewById(R.id.good_fragment_banner_products);


        txtProductNameHint = (TextView) view.findViewById(R.id.good_fragment_txt_product_name_hint);


        txtProductName = (TextView) view.findViewById(R.id.good_fragment_txt_product_name);
        txtIntroduce = (WebView) view.findViewById(R.id.good_fragment_txt_product_introduce);//货物介绍

        txtPrices = (TextView) view.findViewById(R.id.good_fragment_txt_prices);//货物的价格
        txtHome = (TextView) view.findViewById(R.id.good_fragment_txt_home);//货物的产地
        txtDesc = (TextView) view.findViewById(R.id.good_fragment_txt_desc);//货物的描述
        txtMinus = (TextView) view.findViewById(R.id.fragment_good_txt_minus);//数量减号
        txtPlus = (TextView) view.findViewById(R.id.fragment_good_txt_plus);//数量加号
        edAmount = (EditText) view.findViewById(R.id.fragment_good_txt_amount);//数量输入框
        txtHintAmount = (TextView) view.findViewById(R.id.fragment_good_txt_hint_amount);//数量汇总显示框
        txtHintPrice = (TextView) view.findViewById(R.id.fragment_good_txt_hint_price);//价格汇总显示框
        txtDistrict = (TextView) view.findViewById(R.id.good_fragment_txt_district);//地区


        txtRetailPrices = (TextView) view.findViewById(R.id.good_fragment_txt_retail_prices);
        edSellingPrice = (EditText) view.findViewById(R.id.fragment_good_ed_selling_price);
        imgCallSupplier = (ImageView) view.findViewById(R.id.fragment_good_img_call_supplier);
        btnPurchaseImmediately = (Button) view.findViewById(R.id.fragment_good_btn_purchase_immediately);

        mTv_total = (TextView) view.findViewById(R.id.goods_tv_total);
        mTv_num = (TextView) view.findViewById(R.id.goods_tv_num);
        mTv_all = (TextView) view.findViewById(R.id.goods_tv_all);
        mTv_price = (TextView) view.findViewById(R.id.goods_tv_price);

        // These fields are declared further down the class, next to showingPrice.
        mExperienceTv = (TextView)view.findViewById(R.id.fragment_good_ed_selling_experience);
        mDetailsArrowIv  = (ImageView)view.findViewById(R.id.fragment_good_ed_selling_details);
        mExperienLl = (RelativeLayout)view.findViewById(R.id.fragment_good_ed_selling_ll);

        mLv = (CustomListView)view.findViewById(R.id.good_lv);
        mSv = (ScrollView)view.findViewById(R.id.good_sv);

        mTv_similar = (TextView)view.findViewById(R.id.good_tv_similar);
        mSv_more = (ScrollView)view.findViewById(R.id.good_sv_more);

        priceDesc = (TextView)view.findViewById(R.id.good_fragment_txt_price_desc);

        line01 = (TextView)view.findViewById(R.id.dividing_line_01);
        line02 = (TextView)view.findViewById(R.id.dividing_line_02);
        line03 = (TextView)view.findViewById(R.id.dividing_line_03);
        line04 = (TextView)view.findViewById(R.id.dividing_line_04);

        // Container hidden in resource-confirm mode and shown in negotiated mode.
        priceSale = (LinearLayout)view.findViewById(R.id.fragment_good_sale_price);
        return view;
    }

    /**
     * 从网络加载数据，将网络中获得了JSON数据，转发成javabean
     */
    @Override
    public int loadPagerData() {
        // The two ids are always sent; the session key is added only for a logged-in user.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("productDIds", productDIds);
        parameters.put("productIds", productIds);
        if (LoginUtils.isLogin()) {
            parameters.put("sessionKey", UserBean.getInstance().getSessionKey());
        }
        int state;
        try {
            // Any exception thrown while loading or parsing lands in the catch below and yields
            // STATE_PAGER_LOAD_FAILED.
            bean = protocol.loadDataFromNetWork(parameters);
            if (bean == null) {
                state = STATE_PAGER_LOAD_EMPTY;
            } else {
                // Binding reads index 0 of both items and prices, so a bean missing either is
                // reported as empty rather than success.
                if (bean.getItems().size() < 1 || bean.getPrices().size() < 1) {
                    state = STATE_PAGER_LOAD_EMPTY;
                } else {
                    state = STATE_PAGER_LOAD_SUCCESS;
                }
            }
        } catch (Exception e) {
            state = STATE_PAGER_LOAD_FAILED;

            e.printStackTrace();
        }
        return state;
    }


    /**
     * 为Activity绑定数据，将数据bean中的数据显示在UI上
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        // Safe to index 0 only because loadPagerData reports success only when items is non-empty.
        String icons = (bean.getItems()).get(0).getIcons();
        if (!TextUtils.isEmpty(icons)) {
            // Icons are comma-separated relative paths; each is prefixed with the shop host, so
            // "/a.jpg,/b.jpg" gives two full banner URLs.
            String[] imgPath = icons.split(",");
            String[] path = new String[imgPath.length];
            for (int i = 0; i < imgPath.length; i++) {
                path[i] = new StringBuffer().append("https://www.shop.example").append(imgPath[i]).toString();
                LogUtils.d(TAG,path[i]+"得到的每一个地址是");
            }
            bannerView.setData(path);
        }
        String resourcesVerify = bean.getPrices().get(0).getResourcesVerify();
        // "1" selects resource-confirm mode with a fixed price and commission; any other value,
        // including null, selects negotiated mode.
        if ("1".equals(resourcesVerify)) {//需要资源确认，不需要议价

            priceDesc.setVisibility(View.VISIBLE);
            // An empty ratio shows as 0, so "5" becomes "佣金比例：5%" and "" becomes "佣金比例：0%".
            String ratioCommi = bean.getPrices().get(0).getRatioCommi();
            if(StringUtils.isEmpty(ratioCommi)){
                ratioCommi ="0";
            }
            String suggest = "佣金比例：" +ratioCommi+"%";
            txtRetailPrices.setText(suggest);

            // Hides the price input, the experience row and the dividing lines because no price is
            // negotiated in this mode.
            priceSale.setVisibility(View.GONE);
            edSellingPrice.setVisibility(View.GONE);

            mExperienLl.setVisibility(View.GONE);
            btnPurchaseImmediately.setText("资源确认");

            line01.setVisibility(View.GONE);
            line02.setVisibility(View.GONE);
            line03.setVisibility(View.GONE);
            line04.setVisibility(View.GONE);

            mTv_total.setVisibility(View.VISIBLE);
            mTv_num.setVisibility(View.VISIBLE);
            mTv_all.setVisibility(View.GONE);
            mTv_price.setVisibility(View.GONE);

            txtHintPrice.setVisibility(View.INVISIBLE);
            txtHintAmount.setVisibility(View.VISIBLE);

            // The total is hidden in this layout, but its text is still set to the unit price
            // because the order screen receives it as totalPrice; an empty or "null" price counts as 0.
            txtHintPrice.setText(String.format("%.2f", priceOrZero(bean.getPrices().get(0).getPrice())));

        } else {//需要议价

            // Negotiated mode shows every label, line and the total so the user can set a price
            // and see the resulting sum.
            line01.setVisibility(View.VISIBLE);
            line02.setVisibility(View.VISIBLE);
            line03.setVisibility(View.VISIBLE);
            line04.setVisibility(View.VISIBLE);

            mTv_total.setVisibility(View.VISIBLE);
            mTv_num.setVisibility(View.VISIBLE);
            mTv_all.setVisibility(View.VISIBLE);
            mTv_price.setVisibility(View.VISIBLE);

            txtHintPrice.setVisibility(View.VISIBLE);
            txtHintAmount.setVisibility(View.VISIBLE);


            priceDesc.setVisibility(View.GONE);
            priceSale.setVisibility(View.VISIBLE);
            // For a platform price of 8 and a market price of 10 this reads "建议销售价格：￥8--￥10".
            String suggest = "建议销售价格：￥" + bean.getPrices().get(0).getPlatformPrice() + "--￥"+bean.getPrices().get(0).getMarketPrice();
            txtRetailPrices.setText(suggest);
            edSellingPrice.setVisibility(View.VISIBLE);
            // Pre-fills the market price, the upper end of the allowed range, so a default price
            // is in place before any edit.
            edSellingPrice.setText(bean.getPrices().get(0).getMarketPrice());
            edSellingPrice.setHint("(请输入￥" + bean.getPrices().get(0).getPlatformPrice() + "--￥"+bean.getPrices().get(0).getMarketPrice()+"之间的价格)");

            // A missing or non-numeric market price makes parseFloat throw here; a valid one such
            // as "10" shows "10.00" for one unit.
            txtHintPrice.setText(String.format("%.2f", Float.parseFloat(bean.getPrices().get(0).getMarketPrice())));
            mExperienLl.setVisibility(View.VISIBLE);



            // isTest "1" makes the experience row open ProductExpActivity; "0" shows the plain
            // label and leaves the row inert, and an empty or null list is treated like "0".
            final ArrayList<TestProductBean> testProduct = bean.getTestProductBeans();
            LogUtils.d(TAG,"testProduct : " + testProduct);
            if(testProduct!= null && testProduct.size()>0){
                String isTest = testProduct.get(0).isTest;
                if("0".equals(isTest)){
                    mDetailsArrowIv.setVisibility(View.GONE);
                    mExperienceTv.setVisibility(View.VISIBLE);
                    mExperienLl.setClickable(false);
                }else if("1".equals(isTest)){
                    mDetailsArrowIv.setVisibility(View.VISIBLE);
                    mExperienceTv.setVisibility(View.GONE);
                    mExperienLl.setClickable(true);
                    // The listener reads the final testProduct list, so it always forwards the
                    // first entry's four fields as loaded at bind time.
                    mExperienLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext,ProductExpActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("isTest",testProduct.get(0).isTest);
                            bundle.putString("needInstall",testProduct.get(0).needInstall);
                            bundle.putString("needMoney",testProduct.get(0).needMoney);
                            bundle.putString("pType",testProduct.get(0).pType);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }else{
                mDetailsArrowIv.setVisibility(View.GONE);
                mExperienceTv.setVisibility(View.VISIBLE);
                mExperienLl.setClickable(false);
            }

            btnPurchaseImmediately.setText("立即下单");
        }

        // An empty description clears the view instead of leaving any earlier text in it.
        String desc = bean.getPrices().get(0).getDesc();
        if (TextUtils.isEmpty(desc)) {
            txtDesc.setText("");

        } else {
            txtDesc.setText(desc);
        }
        String area = bean.getItems().get(0).getMarketArea();
        if (!TextUtils.isEmpty(area)) {
            txtDistrict.setText(area);
        } else {
            txtDistrict.setText("");
        }
        txtHome.setText((bean.getItems()).get(0).getSp_name());
        txtProductNameHint.setText(bean.getPrices().get(0).getDetailName());
        // User type "0" is shown the plain price and every other type the team price; showingPrice
        // is set only when that value is non-empty and not the string "null".
        if ("0".equals(UserBean.getInstance().getType())) {
            String price = bean.getPrices().get(0).getPrice();
            if (!TextUtils.isEmpty(price) && !"null".equals(price)) {

                txtPrices.setText("￥" + price);
                showingPrice = price;
            } else {
                txtPrices.setText("￥-");
            }
        } else {
            String prices = bean.getPrices().get(0).getTeamPrice();
            if (!TextUtils.isEmpty(prices) && !"null".equals(prices)) {
                txtPrices.setText("￥" + prices);
                showingPrice = prices;
            } else {
                txtPrices.setText("￥-");
            }


        }
        ArrayList<ProductDetailItem> items = bean.getItems();
        if (items.size() > 0) {
            String name = items.get(0).getName();
            if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
                txtProductName.setText(name);
            }

            String functionsNew = items.get(0).getFunctionsNew();
            if (!TextUtils.isEmpty(functionsNew) && !"null".equals(functionsNew)) {
                // The introduction is HTML rendered with no base URL; without it the web view is
                // hidden.
                txtIntroduce.loadDataWithBaseURL(null, functionsNew, "text/html", "utf-8", null);
            } else {
                txtIntroduce.setVisibility(View.GONE);
            }

        }

        // With no similar products the heading is hidden; the list keeps no adapter.
        ArrayList<SimilarProductBean> similars = bean.getSimilars();
        if (similars != null && similars.size() != 0) {
            mLv.setAdapter(new SimilarProductAdapter(mContext, similars));
        } else {
            mTv_similar.setVisibility(View.GONE);
        }
    }

    /** A price as a number; an empty or "null" price counts as 0. */
    private static float priceOrZero(String price) {
        // For example "12.5" gives 12.5, while "" or "null" gives 0; any other non-numeric text
        // throws NumberFormatException.
        return TextUtils.isEmpty(price) || "null".equals(price) ? 0 : Float.parseFloat(price);
    }

    /**
     * URL-encodes a string as UTF-8, for example "a b" becomes "a+b"; if encoding fails it returns
     * an empty string.
     */
    private String fmtString(String str) {
        String notice = "";
        try {
            notice = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return notice;

    }

    /**
     * Unit price displayed in txtPrices, passed as settlePrice; stays null when no usable price
     * was shown, which the purchase button uses to refuse the order.
     */
    private String showingPrice;
    private TextView priceDesc;
    private TextView line01,line02,line03,line04;

    /**
     * Experience row; only clickable when the first test product has isTest "1".
     */
    private RelativeLayout mExperienLl;
    private TextView mExperienceTv;
    private ImageView mDetailsArrowIv;
    private LinearLayout priceSale;
    /**
     * 事件的监听
     */
    @Override
    public void initEvent() {
        super.initEvent();

        // Relies on the amount watcher below, which turns empty input into "0" so this parse finds
        // a number.
        txtPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int amount = Integer.parseInt(edAmount.getText().toString().trim());
                // This setText also fires the amount watcher, which recomputes the total; the
                // lines after it then replace that total with a two-decimal string.
                edAmount.setText("" + ++amount);
                txtHintAmount.setText("" + amount);
                //汇总
                String p = edSellingPrice.getText().toString().trim();
                // With price "10.5" and amount going from 2 to 3, the total becomes "31.50"; a
                // lone "." counts as no price.
                if(!TextUtils.isEmpty(p) && !".".equals(p)){
                    float price = Float.parseFloat(p)*amount;
                    String formatPrice = String.format("%.2f", price);
                    txtHintPrice.setText(formatPrice);
                }else{
                    // With no typed price, resource-confirm mode totals the fixed unit price, for
                    // example 4 × 3 = "12.00", and negotiated mode shows "0".
                    if("1".equals(bean.getPrices().get(0).getResourcesVerify())){//需要资源确认，不需要议价
                        String price = bean.getPrices().get(0).getPrice();

                        float myPrice = priceOrZero(price);

                        float totalPrice = myPrice * amount;
                        txtHintPrice.setText(String.format("%.2f", totalPrice));
                    }else{
                        txtHintPrice.setText("0");
                    }
                }
            }
        });
        // Decrements only from a positive amount, so the quantity never goes below zero; at zero
        // both the amount and total are reset to "0".
        txtMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int amount = Integer.parseInt(edAmount.getText().toString().trim());
                if (amount > 0) {
                    edAmount.setText("" + --amount);
                    txtHintAmount.setText("" + amount);
                    //汇总
                    String p = edSellingPrice.getText().toString().trim();
                    if(!TextUtils.isEmpty(p) && !".".equals(p)){
                        float price = Float.parseFloat(p) * amount;
                        // This branch writes the raw float, so 10.5 × 2 shows "21.0", unlike the
                        // two-decimal text the plus button writes.
                        txtHintPrice.setText("" + price);
                    }else{
                        if("1".equals(bean.getPrices().get(0).getResourcesVerify())){//需要资源确认，不需要议价
                            String price = bean.getPrices().get(0).getPrice();

                            float myPrice = priceOrZero(price);

                            float totalPrice = myPrice * amount;

                            txtHintPrice.setText(String.format("%.2f", totalPrice));
                        }else{
                            txtHintPrice.setText("0");
                        }
                    }
                } else {
                    edAmount.setText("0");
                    txtHintPrice.setText("0");
                }

            }


        });
        // Checks run in order: logged in, then mode, then a price is present, then a settle price
        // exists, then the price is in range, and finally the amount is at least one.
        btnPurchaseImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (LoginUtils.isLogin()) {//用户已登录
                    // Resource-confirm mode skips the price and amount checks and goes straight to
                    // the confirm screen.
                    if("1".equals(bean.getPrices().get(0).getResourcesVerify())){
                        resourcesVerify();
                    }else{
                        String str = edSellingPrice.getText().toString();
                        if (TextUtils.isEmpty(str) || ".".equals(str)) {
                            ToastUtils.showToast("您目前尚未定价", mContext);

                        } else {
                            float price = Float.parseFloat(str);
                            // showingPrice is null when bindDataToSuccessView found no usable
                            // price, so such products cannot be ordered here.
                            if (bean.getPrices().size() > 0 && showingPrice != null) {//规格prices 的size一定要>0 否则数组越界
                                float marketPrice = Float.parseFloat(bean.getPrices().get(0).getMarketPrice());
                                float platform = Float.parseFloat(bean.getPrices().get(0).getPlatformPrice());

                                // The range is inclusive: with a platform price of 8 and a market
                                // price of 10, 8 and 10 are accepted while 7.99 and 10.01 are
                                // refused.
                                if (price < platform || price > marketPrice) {
                                    ToastUtils.showToast("定价不能高于市场价，也不能低于平台价！", mContext);
                                } else {
                                    // Reads the raw text without trim, unlike the plus and minus
                                    // buttons.
                                    int amount = Integer.parseInt(edAmount.getText().toString());


                                    if (amount > 0) {


                                        Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
                                        intent.putExtra("path", bean.getItems().get(0).getIcon1());
                                        intent.putExtra("name", bean.getItems().get(0).getName());
                                        intent.putExtra("productIds", productIds);
                                        intent.putExtra("productDIds", productDIds);//产品detail id
                                        intent.putExtra("num", edAmount.getText().toString());
                                        // Sends the total label's current text as a CharSequence
                                        // extra, not a number.
                                        intent.putExtra("totalPrice", txtHintPrice.getText());
                                        // showingPrice is set in bindDataToSuccessView only when
                                        // the displayed price is present; without it the order is
                                        // refused above.
                                        intent.putExtra("settlePrice", showingPrice);
                                        // Only the order path sends detailIds; resourcesVerify
                                        // does not.
                                        intent.putExtra("detailIds", bean.getPrices().get(0).getDetailId());//detail——id
                                        intent.putExtra("showType", ConfirmOrderActivity.ORDER_CONFIRM);
                                        mContext.startActivity(intent);


                                    } else {
                                        ToastUtils.showToast("购买数量不少于一个", mContext);
                                    }
                                }
                            } else {
                                ToastUtils.showToast("该产品没有结算价格", mContext);
                            }

                        }
                    }

                } else {
                    ToastUtils.showToast("您目前尚未登录！", mContext);
                }
            }
        });
        imgCallSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is anchored to the tapped icon's window and shown at the bottom of the
                // screen.
                showCallSupplierWindow(v);


            }
        });

        // Recomputes the total as typed price times current amount on every edit, without
        // two-decimal formatting, so "2.5" with amount 2 shows "5.0".
        edSellingPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();

                int posDot = temp.indexOf(".");
                // A dot at position 0, as in ".5", falls through to the plain branch, where it
                // parses as 0.5; a lone "." counts as empty.
                if (posDot > 0) {
                    // Digits after the dot are length − dot index − 1; "12.345" gives 6 − 2 − 1 =
                    // 3, so a toast appears and the total keeps its old value.
                    if (temp.length() - posDot - 1 > 2) {
                        ToastUtils.showToast("销售价格不支持超过两位小数！", mContext);
                    }else{
                        if (!TextUtils.isEmpty(s)) {

                            float price = Float.parseFloat(s + "");
                            int amount = Integer.parseInt(edAmount.getText().toString());
                            txtHintPrice.setText((amount * price) + "");
                        } else {
                            txtHintPrice.setText("0");
                        }
                    }
                }else {
                    if (!TextUtils.isEmpty(s) && !".".equals(s + "")) {

                        float price = Float.parseFloat(s + "");
                        int amount = Integer.parseInt(edAmount.getText().toString());
                        txtHintPrice.setText((amount * price) + "");
                    } else {
                        txtHintPrice.setText("0");
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Keeps the amount label and total in step with typed quantities and turns empty input
        // back into "0".
        edAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if(!TextUtils.isEmpty(s)){
                    // Setting edAmount's text inside this callback fires the watcher again with
                    // "0", which then refreshes the labels for zero.
                    int amount = Integer.parseInt(s + "");
                    if(amount>=0){
                        txtHintAmount.setText(amount+"");
                        //汇总
                        String myPrice = edSellingPrice.getText().toString().trim();
                        // With a typed price of "4" and amount 3 the total becomes "12.0"; without
                        // a price the resource-confirm fallback gives a two-decimal total.
                        if(!TextUtils.isEmpty(myPrice) && !".".equals(myPrice)){
                            float price = Float.parseFloat(myPrice);
                            txtHintPrice.setText((amount*price)+"");
                        }else if("1".equals(bean.getPrices().get(0).getResourcesVerify())){//需要资源确认，不需要议价
                            txtHintPrice.setText(String.format("%.2f", priceOrZero(bean.getPrices().get(0).getPrice()) * amount));
                        }else{
                            txtHintPrice.setText("0");
                        }
                    }else{
                        txtHintAmount.setText("0");
                        edAmount.setText("0");
                    }
                }else{
                    // Clearing the field sets it back to "0", so the button handlers that parse
                    // edAmount find a number.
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
     * Opens the confirm screen in RESOURCE_CONFIRM mode with the current amount and total; the
     * caller has already checked login, and no amount or price check happens here.
     */
    private void resourcesVerify(){
        Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
        intent.putExtra("path", bean.getItems().get(0).getIcon1());
        intent.putExtra("name", bean.getItems().get(0).getName());
        intent.putExtra("productIds", productIds);
        intent.putExtra("productDIds", productDIds);//产品detail id
        intent.putExtra("num", edAmount.getText().toString());
        intent.putExtra("totalPrice", txtHintPrice.getText());
        intent.putExtra("settlePrice", showingPrice);
        intent.putExtra("showType", ConfirmOrderActivity.RESOURCE_CONFIRM);
        mContext.startActivity(intent);
    }
    /**
     * Shows item 0's service phone in a bottom popup, dims the activity window to 0.4 while it is
     * open and restores full opacity when it is dismissed.
     */
    private void showCallSupplierWindow(View v) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.call_windows, null);
        final TextView txtCall = (TextView) contentView.findViewById(R.id.call_windows_phone_number);
        txtCall.setText(bean.getItems().get(0).getServicePhone());
        final PopupWindow callWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        callWindow.setFocusable(true);
        callWindow.setBackgroundDrawable(new BitmapDrawable());
        callWindow.setContentView(contentView);
        backgroundAlpha(0.4f);
        callWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        callWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        txtCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//具体确认打电话的事件

                // The dial uses the CALL action, which needs the CALL_PHONE permission checked
                // below.
                Intent phoneIntent = new Intent("android.intent.action.CALL");
                phoneIntent.setData(Uri.parse("tel:" + bean.getItems().get(0).getServicePhone()));
                //开启系统拨号器
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // When the permission is missing, this tap only requests it with code 110 and
                    // leaves the popup open, so a later tap after the grant places the call.
                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CALL_PHONE}, 110);
                } else {
                    mContext.startActivity(phoneIntent);
                    callWindow.dismiss();
                }

            }
        });
    }


    /**
     * Sets the alpha of the hosting activity's whole window, from 0.0 to 1.0; mContext must be an
     * Activity or the cast throws.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) mContext).getWindow().setAttributes(lp);
    }


}
