/*
 * Shows one product's details fetched by a POST request, and lets a logged-in user set a quantity
 * and a selling price with a live total, optionally attach a bill, then enter contact details and
 * go on to order confirmation. onCreate reads the two product ids from the arguments, and
 * onCreateView binds the views, sends the request and attaches the listeners. A successful
 * response is parsed into bean and written into the views, and the purchase, call and order
 * handlers later read that same bean. The bill toggle, onActivityResult and the contact window
 * share isNeedBill, billBean and billType to decide what the order intent carries.
 */
package com.dorroro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorroro.MainActivity;
import com.dorroro.R;
import com.dorroro.activities.BillActivity;
import com.dorroro.activities.ConfirmOrderActivity;
import com.dorroro.beans.BillBean;
import com.dorroro.beans.ProductDetailBean;
import com.dorroro.beans.ProductDetailItem;
import com.dorroro.beans.PricesBaseBean;
import com.dorroro.beans.SimilarProductBean;
import com.dorroro.beans.UserBean;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.BannerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class GoodsFragment extends Fragment {

    /**
     * Request code for BillActivity; onActivityResult matches it to take the chosen bill. The
     * confirm-order screen is started with 31 instead, which onActivityResult ignores.
     */
    private static final int BILL_REQUEST_CODE = 50;

    /*top*/
    private BannerView bannerView;

    private TextView txtProductNameHint;


    private LinearLayout lineNeedBill;
    /*商品信息*/
    private TextView txtProductName;
    private TextView txtCustomer;
    private TextView txtIntroduce;
    private TextView txtMarketPrices;
    private TextView txtPlatformPrice;
    private TextView txtRegion;
    private TextView txtSettlePrices;
    private TextView txtSimilarProduct;

    private TextView txtPrices, txtHome, txtDesc;

    private TextView txtMinus, txtPlus, txtDistrict, txtRetailPrices;

    /**
     * These mirror the quantity and the running total (quantity times selling price). The total's
     * text is sent as "totalPrice" to the confirm screen, so it has to stay in step with both
     * input fields.
     */
    TextView txtHintAmount, txtHintPrice;

    /**
     * edAmount must always hold a parseable integer, because the plus, minus, purchase and
     * price-watcher handlers all call Integer.parseInt on it; its own watcher writes "0" back
     * whenever it is cleared.
     */
    EditText edAmount, edSellingPrice;

    ImageView imgSelected;

    private ImageView imgCallSupplier;

    TextView txtBillInfoHint, txtBillTypeHint;

    private Button btnPurchaseImmediately;

    /**
     * True while the bill option is on. The toggle sets and clears it, a non-OK BillActivity
     * result clears it, and the order intent reads it to decide whether billBean and billType are
     * sent.
     */
    boolean isNeedBill = false;


    /**
     * Both ids come from the fragment arguments, are posted with the detail request and are passed
     * on unchanged to ConfirmOrderActivity.
     */
    String productDIds, productIds;
    /**
     * Null until a response with code "0" has been parsed; the purchase and call handlers check it
     * before reading product data.
     */
    ProductDetailBean bean;
    /**
     * Set only by an OK result from BillActivity, and read for its bill id when an order is built
     * with the bill option on.
     */
    BillBean.Item billBean;
    String billType;

    public GoodsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must exist and carry both id keys, since they are read and logged here
        // with no fallback.
        Bundle bundle = getArguments();
        productDIds = bundle.getString("productDIds");
        productIds = bundle.getString("productIds");
        Log.d("productDIds-->", productDIds);
        Log.d("productIds-->", productIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_goods, container, false);
        // Views are bound before the request goes out, because the response callback writes into
        // them and the listeners read them.
        initView(view);

        // The request is asynchronous, so the views keep their layout text and bean stays null
        // until onSuccess runs.
        initData();


        setListener();
        return view;
    }

    private void initData() {


        requestData();


    }

    private void initView(View view) {
        bannerView = (BannerView) view.findViewById(R.id.good_fragment_banner_products);
        txtProductNameHint = (TextView) view.findViewById(R.id.good_fragment_txt_product_name_hint);


        txtProductName = (TextView) view.findViewById(R.id.good_fragment_txt_product_name);

        txtCustomer = (TextView) view.findViewById(R.id.good_fragment_txt_product_customer);

        txtIntroduce = (TextView) view.findViewById(R.id.good_fragment_txt_product_introduce);
        txtMarketPrices = (TextView) view.findViewById(R.id.good_fragment_txt_product_market_prices);
        txtPlatformPrice = (TextView) view.findViewById(R.id.good_fragment_txt_product_platform_price);
        txtRegion = (TextView) view.findViewById(R.id.good_fragment_txt_product_region);
        txtSettlePrices = (TextView) view.findViewById(R.id.good_fragment_txt_product_settle_price);
        txtSimilarProduct = (TextView) view.findViewById(R.id.good_fragment_txt_product_similar_product);
        txtPrices = (TextView) view.findViewById(R.id.good_fragment_txt_prices);

        txtHome = (TextView) view.findViewById(R.id.good_fragment_txt_home);

        txtDesc = (TextView) view.findViewById(R.id.good_fragment_txt_desc);

        txtMinus = (TextView) view.findViewById(R.id.fragment_good_txt_minus);

        txtPlus = (TextView) view.findViewById(R.id.fragment_good_txt_plus);

        edAmount = (EditText) view.findViewById(R.id.fragment_good_txt_amount);
        txtHintAmount = (TextView) view.findViewById(R.id.fragment_good_txt_hint_amount);
        txtHintPrice = (TextView) view.findViewById(R.id.fragment_good_txt_hint_price);

        txtDistrict = (TextView) view.findViewById(R.id.good_fragment_txt_district);

        txtRetailPrices = (TextView) view.findViewById(R.id.good_fragment_txt_retail_prices);

        edSellingPrice = (EditText) view.findViewById(R.id.fragment_good_ed_selling_price);

        imgSelected = (ImageView) view.findViewById(R.id.fragment_good_img_selected);

        imgCallSupplier = (ImageView) view.findViewById(R.id.fragment_good_img_call_supplier);

        btnPurchaseImmediately = (Button) view.findViewById(R.id.fragment_good_btn_purchase_immediately);

        lineNeedBill = (LinearLayout) view.findViewById(R.id.fragment_good_line_need_bill);

        txtBillInfoHint = (TextView) view.findViewById(R.id.fragment_good_txt_bill_info_hint);

        txtBillTypeHint = (TextView) view.findViewById(R.id.fragment_good_txt_bill_type_hint);

    }


    final void parseJsonFromServer(JSONObject json) {
        // Kept in the field so that later handlers read the same data that is shown on screen.
        bean = new ProductDetailBean();
        bean.parseJson(json);
        setDataToView(bean);
    }

    private void requestData() {
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append("https://www.shop.example").append("/api/product/myProductDetails");

        RequestParams params = new RequestParams();
        params.addBodyParameter("productDIds", productDIds);
        params.addBodyParameter("productIds", productIds);
        // The session key is added only for a logged-in user; otherwise only the two ids are
        // posted.
        if (LoginUtils.isLogin()) {
            params.addBodyParameter("sessionKey", UserBean.getInstance().getSessionKey());
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, sbUrl.toString(), params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                // A failure is only logged, so bean stays null: purchase then reports that there
                // is no settlement price, and the call icon does nothing.
                Log.d("Failure", s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {

                if (info != null) {
                    try {
                        JSONObject json = new JSONObject(info.result);
                        // "0" parses and shows the details, "1" shows the server's msg as a toast,
                        // "-1" is handled below, and any other code is ignored. Malformed JSON or
                        // a missing "code" ends in the catch, which only prints the trace.
                        String code = json.getString("code");
                        Log.d("productDetail", info.result + "");
                        if ("0".equals(code)) {
                            parseJsonFromServer(json);

                        } else if ("1".equals(code)) {
                            ToastUtils.showToast(json.getString("msg"), getActivity());
                        } else if ("-1".equals(code)) {
                            // session no longer valid: log out and return to the main screen
                            LoginUtils.clear();
                            Intent i = new Intent(getActivity(), MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            startActivity(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    private void setDataToView(ProductDetailBean bean) {
        // The first item's icons field is a comma-separated list of server paths, and each one is
        // prefixed with the host. For example, "/a.jpg,/b.jpg" becomes two full URLs for the
        // banner.
        String[] icons = bean.getItems().get(0).getIcons().split(",");
        String[] paths = new String[icons.length];
        for (int i = 0; i < icons.length; i++) {
            StringBuffer sbUrl = new StringBuffer();
            sbUrl.append("https://www.shop.example").append(icons[i]);
            paths[i] = sbUrl.toString();
        }
        bannerView.setData(paths);



        // This method reads only the first price entry and the first item; any further entries
        // never reach the screen.
        String desc = bean.getPrices().get(0).getDesc();
        if (TextUtils.isEmpty(desc)) {
            txtDesc.setText("");
        } else {
            txtDesc.setText(desc);
        }

        String marketArea = bean.getItems().get(0).getMarketArea();
        if (TextUtils.isEmpty(marketArea)) {
            txtDistrict.setText("");
        } else {
            txtDistrict.setText(marketArea);
        }
        txtHome.setText(bean.getItems().get(0).getSp_name());

        // The suggested range runs from the platform price up to the market price, the same bounds
        // the purchase handler enforces. With "80" and "100" it reads ￥80--￥100, and the price
        // field's hint repeats the range.
        String retailPrices = "建议销售价格：￥" +
                bean.getPrices().get(0).getPlatformPrice() +
                "--￥" +
                bean.getPrices().get(0).getMarketPrice();
        txtRetailPrices.setText(retailPrices);
        edSellingPrice.setHint("（请输入￥" +
                bean.getPrices().get(0).getPlatformPrice() +
                "--￥" +
                bean.getPrices().get(0).getMarketPrice() + ")");


        txtProductNameHint.setText(bean.getPrices().get(0).getDetailName());


        // User type "0" sees the base price; any other type, including a null type, sees the team
        // price.
        if ("0".equals(UserBean.getInstance().getType())) {
            txtPrices.setText("￥" + bean.getPrices().get(0).getPrice());
        } else {
            txtPrices.setText("￥" + bean.getPrices().get(0).getTeamPrice());
        }


        ArrayList<ProductDetailItem> items = bean.getItems();
        if (items.size() > 0) {
            String name = items.get(0).getName();
            // Text equal to "null" is treated like a missing value and leaves the view's existing
            // text in place; the same rule applies to each field below.
            if ((!TextUtils.isEmpty(name)) && (!"null".equals(name))) {
                txtProductName.setText(name);
            }
            String functions = items.get(0).getFunctions();
            if ((!TextUtils.isEmpty(functions)) && (!"null".equals(functions))) {
                // htmlEncode escapes markup characters, so Html.fromHtml shows the functions text
                // literally and not as tags. The "%s" format passes the encoded text through
                // unchanged.
                String html = String.format("%s", TextUtils.htmlEncode(functions));
                txtIntroduce.setText(Html.fromHtml(html));
            }

            String marketArea1 = items.get(0).getMarketArea();
            if ((!TextUtils.isEmpty(marketArea1)) && (!"null".equals(marketArea1))) {
                txtRegion.setText(marketArea1);
            }

            String labelsName = items.get(0).getLabelsName();
            if ((!TextUtils.isEmpty(labelsName)) && (!"null".equals(labelsName))) {
                txtCustomer.setText(labelsName);
            }

        }

        // An empty prices list leaves the three price views at their layout text.
        ArrayList<PricesBaseBean> prices = bean.getPrices();
        if (prices.size() > 0) {

            String marketPrice = prices.get(0).getMarketPrice();
            if ((!TextUtils.isEmpty(marketPrice)) && (!"null".equals(marketPrice))) {
                txtMarketPrices.setText(marketPrice);
            }

            String platformPrice = prices.get(0).getPlatformPrice();
            if ((!TextUtils.isEmpty(platformPrice)) && (!"null".equals(platformPrice))) {
                txtPlatformPrice.setText(platformPrice);
            }

            String price = prices.get(0).getPrice();
            if ((!TextUtils.isEmpty(price)) && (!"null".equals(price))) {
                txtSettlePrices.setText(price);
            }
        }
        // Only the first similar product's name is shown.
        ArrayList<SimilarProductBean> similars = bean.getSimilars();
        if (similars.size() > 0) {
            String detailName = similars.get(0).getDetailName();

            if ((!TextUtils.isEmpty(detailName)) && (!"null".equals(detailName))) {
                txtSimilarProduct.setText(detailName);
            }
        }
    }

    private void setListener() {
        txtPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: amount "2" with price "3.5" gives amount "3" and total "10.5". Setting
                // edAmount also fires its watcher, which computes the same total before it is
                // written again here.
                int amount = Integer.parseInt(edAmount.getText().toString().trim());
                edAmount.setText(amount + 1 + "");
                txtHintAmount.setText(amount + 1 + "");

                String trim = edSellingPrice.getText().toString().trim();
                // A lone "." cannot be parsed as a float, so it counts as no price and the total
                // shows "0".
                if (!TextUtils.isEmpty(trim) && !".".equals(trim)) {
                    float price = Float.parseFloat(trim);
                    txtHintPrice.setText((amount + 1) * price + "");
                } else {
                    txtHintPrice.setText("0");
                }
            }
        });
        txtMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int amount = Integer.parseInt(edAmount.getText().toString().trim());
                // The quantity never goes below zero: at 0 a press rewrites "0" and a zero total.
                if (amount > 0) {
                    edAmount.setText(amount - 1 + "");
                    txtHintAmount.setText(amount - 1 + "");

                    String trim = edSellingPrice.getText().toString().trim();
                    if (!TextUtils.isEmpty(trim) && !".".equals(trim)) {
                        float price = Float.parseFloat(trim);
                        txtHintPrice.setText((amount - 1) * price + "");
                    } else {
                        txtHintPrice.setText("0");
                    }
                } else {
                    edAmount.setText("0");
                    txtHintPrice.setText("0");
                }
            }
        });

        lineNeedBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bill option needs a logged-in user; without one, the toast is shown and
                // nothing changes.
                if (!LoginUtils.isLogin()) {
                    ToastUtils.showToast("您目前尚未登录！", getActivity());

                } else {
                    // Turning the option off clears both hints, so they carry no bill text into a
                    // later BillActivity launch.
                    if (isNeedBill) {
                        imgSelected.setImageResource(R.mipmap.choice2);

                        isNeedBill = false;
                        txtBillInfoHint.setText("");
                        txtBillTypeHint.setText("");
                    } else {
                        // Turning the option on marks it at once and opens BillActivity with the
                        // current hint texts. A result other than OK undoes the mark in
                        // onActivityResult.
                        imgSelected.setImageResource(R.mipmap.choice2_on);

                        isNeedBill = true;
                        Intent intent = new Intent(getActivity(), BillActivity.class);
                        intent.putExtra("billType", txtBillTypeHint.getText().toString());
                        intent.putExtra("billInfo", txtBillInfoHint.getText().toString());
                        startActivityForResult(intent, BILL_REQUEST_CODE);
                    }
                }
            }
        });
        btnPurchaseImmediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: logged in, price entered, details loaded with a
                // settlement price, price within range, amount above zero. Only then does the
                // contact window open.
                if (LoginUtils.isLogin()) {


                    String priceText = edSellingPrice.getText().toString();
                    // The price is checked untrimmed here; only an empty text or a lone "." counts
                    // as unpriced.
                    if (TextUtils.isEmpty(priceText) || ".".equals(priceText)) {

                        ToastUtils.showToast("您目前尚未定价", getActivity());

                    } else {
                        float myPrice = Float.parseFloat(priceText);


                        if (bean != null && bean.getPrices().size() > 0) {

                            // Both bounds are inclusive. With platform price 80 and market price
                            // 100, the prices 80 and 100 pass, while 79.9 and 100.5 are refused.
                            float marketPrice = Float.parseFloat(bean.getPrices().get(0).getMarketPrice());
                            float platformPrice = Float.parseFloat(bean.getPrices().get(0).getPlatformPrice());
                            if (myPrice < platformPrice || myPrice > marketPrice) {
                                ToastUtils.showToast("定价不能高于市场价，也不能低于平台价！", getActivity());

                            } else {
                                // A quantity of 0 is refused, so an order needs at least one unit.
                                if (Integer.parseInt(edAmount.getText().toString()) > 0) {

                                    showContactsWindow(v);
                                } else {
                                    ToastUtils.showToast("购买数量不少于一个", getActivity());

                                }
                            }
                        } else {
                            ToastUtils.showToast("该产品没有结算价格", getActivity());
                        }
                    }
                } else {
                    ToastUtils.showToast("您目前尚未登录！", getActivity());

                }
            }
        });
        imgCallSupplier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the supplier's number comes with the details
                if (bean != null) {
                    // The popup reads the service phone from bean's first item, so it opens only
                    // after details have loaded.
                    showCallSupplierWindow(v);
                }
            }
        });


        edSellingPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The displayed total follows the selling price as it is typed. An empty price,
                // or a lone ".", shows a total of "0".
                if (!TextUtils.isEmpty(s) && !".".equals(s + "")) {

                    // Example: typing "12.5" with amount "4" shows a total of "50.0". Each
                    // keystroke recomputes the total from the whole current text.
                    float sellingPrice = Float.parseFloat(s + "");

                    // edAmount's own watcher keeps it parseable, and this relies on that.
                    int amount = Integer.parseInt(edAmount.getText().toString());

                    txtHintPrice.setText(sellingPrice * amount + "");

                } else {
                    txtHintPrice.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!TextUtils.isEmpty(s)) {
                    int amount = Integer.parseInt(s + "");
                    // A negative amount is reset to "0" in both the field and its hint.
                    if (amount >= 0) {
                        txtHintAmount.setText(amount + "");

                        String price = edSellingPrice.getText().toString().trim();

                        if (!TextUtils.isEmpty(price) && !".".equals(price)) {
                            float sellingPrice = Float.parseFloat(price);
                            txtHintPrice.setText(amount * sellingPrice + "");

                        } else {
                            txtHintPrice.setText("0");
                        }
                    } else {
                        txtHintAmount.setText("0");
                        // Writing "0" here re-enters this watcher with "0", which then sets the
                        // amount hint and a zero total.
                        edAmount.setText("0");
                    }

                } else {
                    // Clearing the field puts "0" back. The re-entered call with "0" sets the
                    // total to zero times the price, so the total never refers to an empty
                    // quantity.
                    edAmount.setText("0");
                    txtHintAmount.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


    }

    final void showCallSupplierWindow(View v) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because it becomes the content of the PopupWindow below.
        View view = mLayoutInflater.inflate(R.layout.call_windows, null);
        final TextView txtCallNumber = (TextView) view.findViewById(R.id.call_windows_phone_number);
        txtCallNumber.setText(bean.getItems().get(0).getServicePhone());
        // A full-width window shown at the bottom of the screen, sized to its content's height.
        final PopupWindow window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        // Focusable with a background drawable, the window can be closed by back or an outside
        // touch; each way fires the dismiss listener, which undims the screen.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setContentView(view);

        // Dims the activity to 40% while the window is open; the dismiss listener restores full
        // opacity.
        backgroundAlpha(0.4f);
        window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        txtCallNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly with the supplier number, then the window
                // is closed.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + bean.getItems().get(0).getServicePhone()));

                startActivity(intent);
                window.dismiss();

            }
        });
    }

    final void showContactsWindow(View v) {


        LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
        View view = mLayoutInflater.inflate(R.layout.fragement_good_contact_info, null);
        Button btnComplete = (Button) view.findViewById(R.id.contact_info_window_btn_complete);

        final EditText edAddress = (EditText) view.findViewById(R.id.contact_info_window_ed_address);
        final EditText edContactName = (EditText) view.findViewById(R.id.contact_info_window_ed_contact_name);
        final EditText edPhoneNumber = (EditText) view.findViewById(R.id.contact_info_window_ed_phone_number);

        // The window is 90% of the display width; for example, 1080 px gives 972 px.
        int width = (int) ((getActivity().getWindowManager().getDefaultDisplay().getWidth()) * 0.9);
        final PopupWindow window = new PopupWindow(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setContentView(view);
        backgroundAlpha(0.4f);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = edAddress.getText().toString().trim();
                String contactName = edContactName.getText().toString().trim();
                String contactPhoneNumber = edPhoneNumber.getText().toString().trim();
                // All three contact fields must be non-empty after trimming before an order can be
                // built.
                if (TextUtils.isEmpty(contactName) || TextUtils.isEmpty(address) || TextUtils.isEmpty(contactPhoneNumber)) {
                    ToastUtils.showToast("信息不完整！", getActivity());

                } else {
                    Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                    // The icon path and name come from the first item. The total is the text
                    // currently shown in txtHintPrice, not a value computed again here.
                    intent.putExtra("path", bean.getItems().get(0).getIcon1());
                    intent.putExtra("name", bean.getItems().get(0).getName());
                    intent.putExtra("productIds", productIds);
                    intent.putExtra("productDIds", productDIds);
                    intent.putExtra("num", edAmount.getText().toString());
                    intent.putExtra("totalPrice", txtHintPrice.getText());

                    if (isNeedBill){
                        // With the bill option on, billId comes from billBean and billInfo joins
                        // type, name, address and phone, e.g. "T,N,A,P". With it off, billInfo is
                        // just "N,A,P".
                        intent.putExtra("isNeedBill","1");
                        intent.putExtra("billId",billBean.getBillId());
                        intent.putExtra("billInfo",new StringBuffer().append(billType).append(",").append(edContactName.getText().toString().trim()).append(",")
                                .append(edAddress.getText().toString().trim()).append(",").append(edPhoneNumber.getText().toString().trim()).toString());

                    }else{
                        intent.putExtra("isNeedBill","0");
                        intent.putExtra("billInfo",new StringBuffer().append(edContactName.getText().toString().trim()).append(",")
                                .append(edAddress.getText().toString().trim()).append(",").append(edPhoneNumber.getText().toString().trim()).toString());

                    }

                    // Request code 31; onActivityResult takes no action for it.
                    startActivityForResult(intent,31);
                    window.dismiss();
                }
            }
        });


    }


    public void backgroundAlpha(float bgAlpha) {
        // Changes the opacity of the whole activity window: 0.4 dims it and 1 restores it. Both
        // popups pair a dim before showing with a restore on dismiss.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the bill case runs, control continues into case 31, which only breaks.
        switch (requestCode) {
            case BILL_REQUEST_CODE:
                // Only RESULT_OK stores the chosen bill. Any other result leaves billBean and
                // billType unchanged and turns the bill option off again.
                if (Activity.RESULT_OK == resultCode) {
                    // The bill's name goes into the type hint and the billType string into the
                    // info hint. These texts are what the toggle sends back to BillActivity next
                    // time, and billType goes into the order's billInfo.
                    billBean = data.getParcelableExtra("bill");
                    billType=data.getStringExtra("billType");
                    txtBillTypeHint.setText(billBean.getBillName());
                    txtBillInfoHint.setText(billType);
                } else {
                    imgSelected.setImageResource(R.mipmap.choice2);
                    isNeedBill = false;
                }
            case 31:
                break;
        }
    }
}
