/*
 * Shows a product's detail and lets a logged-in user set their own amount on top of the settlement
 * price. onCreate reads the two product id arguments, and onCreateView binds the widgets, starts
 * the detail request and attaches the save listener. The detail response fills bean and the views.
 * The save click checks the entered amount against bean's first price entry before posting it in a
 * background task. bean is the only state shared between the asynchronous load and the click
 * handler, so a save pressed before the detail arrives does nothing.
 */
package com.dorroro.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroro.MainActivity;
import com.dorroro.R;
import com.dorroro.activities.LoginActivity;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.PricesBaseBean;
import com.dorroro.beans.ProductDetailBean;
import com.dorroro.beans.ProductDetailItem;
import com.dorroro.beans.ReportResultBean;
import com.dorroro.beans.SimilarProductBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.protocal.MasterMakePriceProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.BannerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterMakePriceFragment extends Fragment {
	/**
	 * Both ids come from the fragment arguments and are sent unchanged with the detail request and
	 * the price report.
	 */
	private String productDIds;
	private String productIds;
	/**
	 * Null until a detail response with code "0" is parsed; the save handler skips validation and
	 * reporting while it is null.
	 */
	private ProductDetailBean bean;

	private BannerView bannerView;
	private TextView txtProductName, txtCustomer, txtIntroduce, txtRegion, txtMarketPrices, txtPlatformPrice,
			txtSettlePrices, txtSimilarProduct;
	private TextView txtName, txtHome, txtDistrict, txtPrices;
	private TextView txtDesc, txtRetailPrices;
	private EditText edCustomPrice;
	private Button btnSavePrice ;
	private boolean isNeedBill;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments Bundle holding productDIds and
		// productIds; both are read once here and kept for the requests.
		Bundle bundle=getArguments();
		productDIds = bundle.getString("productDIds");
		productIds = bundle.getString("productIds");
		Log.d("productDIds-->", productDIds);
		Log.d("productIds-->", productIds);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_master_make_price, container, false);
		// initView must run first: setListener uses btnSavePrice, and the detail callback writes
		// into the bound views.
		initView(view);
		initData();
		setListener();
		return view;
	}

	private void initView(View view) {
		bannerView = (BannerView) view.findViewById(R.id.fragment_master_make_banner_products);
		txtProductName = (TextView) view.findViewById(R.id.fragment_master_make_txt_product_name);
		txtCustomer = (TextView) view.findViewById(R.id.fragment_master_make_txt_product_customer);
		txtIntroduce = (TextView) view.findViewById(R.id.fragment_master_make_txt_product_introduce);
		txtMarketPrices = (TextView) view.findViewById(R.id.fragment_master_make_txt_product_market_prices);
		txtPlatformPrice = (TextView) view.findViewById(R.id.fragment_master_make_txt_product_platform_price);
		txtRegion = (TextView) view.findViewById(R.id.fragment_master_make_txt_product_region);
		txtSettlePrices = (TextView) view.findViewById(R.id.fragment_master_make_txt_product_settle_price);
		txtSimilarProduct = (TextView) view.findViewById(R.id.fragment_master_make_txt_product_similar_product);

		txtPrices = (TextView) view.findViewById(R.id.fragment_master_make_txt_prices);
		txtHome = (TextView) view.findViewById(R.id.fragment_master_make_txt_home);
		txtDesc = (TextView) view.findViewById(R.id.fragment_master_make_txt_desc);
		txtName = (TextView) view.findViewById(R.id.fragment_master_make_txt_name);
		txtDistrict = (TextView) view.findViewById(R.id.fragment_master_make_txt_district);
		txtRetailPrices = (TextView) view.findViewById(R.id.fragment_master_make_txt_retail_prices);

		edCustomPrice = (EditText) view.findViewById(R.id.fragment_master_make_ed_custom_price);
		btnSavePrice = (Button) view.findViewById(R.id.fragment_master_make_price_btn_save_price);
	}

	private void setListener() {
		btnSavePrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断用户是否登录 登录用户上报价格
				boolean isLogin = LoginUtils.isLogin();
				if (isLogin) {
					String str=edCustomPrice.getText().toString().trim();
					// A lone "." is refused here because Float.parseFloat cannot read it.
					if (TextUtils.isEmpty(str) || ".".equals(str)){
						ToastUtils.showToast("价格不能为空！",getActivity());
						return;
					}else if (bean != null){//详情未到时无价可比
						float platformPrice =Float.parseFloat(bean.getPrices().get(0).getPlatformPrice());
						float marketPrice = Float.parseFloat(bean.getPrices().get(0).getMarketPrice());
						float price=Float.parseFloat(bean.getPrices().get(0).getPrice());
						float self=Float.parseFloat(str);
						// The entered amount is added to the settlement price, and the sum must
						// lie between the platform and market prices of the first price entry,
						// both ends allowed. Example: price 100, platform 150, market 200;
						// entering 30 gives 130 and is refused, while entering 60 gives 160 and
						// reports 60.
						if(price+self<platformPrice||price+self>marketPrice){
							ToastUtils.showToast("价格不能低于平台价格或高于市场价格！",getActivity());
							return;
						}else{
							reportToServer(self);
						}
					}
				}else{
					// When the user is not logged in, they are told so and sent to LoginActivity,
					// and nothing is sent to the server.
					ToastUtils.showToast("您当前未登录",getActivity());

					Intent intent=new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	private void initData() {
		requestData();
	}

	private void requestData() {
		// The detail endpoint is posted to with both ids. sessionKey is added only when logged in,
		// so guests can still load the detail.
		StringBuffer sb = new StringBuffer();
		sb.append("https://www.shop.example").append("/api/product/ProductDetails");
		HashMap<String, String> param = new HashMap<>();
		param.put("productDIds", productDIds);
		param.put("productIds", productIds);
		if (LoginUtils.isLogin()) {
			param.put("sessionKey", UserBean.getInstance().getSessionKey());
		}
		GeneralProtocol ptl = new GeneralProtocol(getActivity(), sb.toString());
		ptl.executeAsyncNetworkToJson(param, "post", new BaseProtocal.NetworkCallback() {
			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						Log.d("productDetail",result);
						// Code "0" carries the detail, "1" a message shown as a toast, and "-1"
						// clears the stored login and restarts MainActivity. Any other code, an
						// empty body or unparsable JSON leaves the screen unfilled.
						if ("0".equals(code)) {
							parseJsonFromServer(json);
						} else if ("1".equals(code)) {
							String msg = json.getString("msg");
							ToastUtils.showToast(msg, getActivity());
						} else if ("-1".equals(code)) {
							LoginUtils.clear();
							Intent intent = new Intent(getActivity(), MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFails(IOException e) {
				// Network failures are only logged; bean stays null, so the save button does
				// nothing.
				LogUtils.e(e.getMessage());
			}
		});


	}

	private void parseJsonFromServer(JSONObject json) {
		// Assigning the field before filling the views is what enables validation in the save
		// handler.
		bean = new ProductDetailBean();
		bean.parseJson(json);
		setDataToView(bean);
	}

	/**
	 * 设置数据到相应的控件上面
	 * @param bean
	 */
	private void setDataToView(ProductDetailBean bean) {
		// icons holds a comma-separated list of relative paths, and each path is prefixed with the
		// site host; for example, two paths give two banner URLs.
		String image = bean.getItems().get(0).getIcons();
		String[] imgPath = image.split(",");
		String[] path = new String[imgPath.length];
		for (int i = 0; i < imgPath.length; i++) {
			StringBuffer sb = new StringBuffer();
			sb.append("https://www.shop.example").append(imgPath[i]);
			path[i] = sb.toString();
		}
		bannerView.setData(path);
		txtPrices.setText("￥" +
				""+bean.getPrices().get(0).getPrice());//服务价格
		txtDesc.setText(bean.getPrices().get(0).getDesc());
		txtDistrict.setText(bean.getItems().get(0).getMarketArea());
		txtHome.setText(bean.getItems().get(0).getSp_name());
		// The suggested range text runs from the platform price to the market price, the same
		// bounds the save handler enforces on price plus the custom amount.
		StringBuilder sb=new StringBuilder("建议销售价格：");
		sb.append("￥").append(bean.getPrices().get(0).getPlatformPrice())
				.append("--");
		sb.append("￥").append(bean.getPrices().get(0).getMarketPrice());
		txtRetailPrices.setText(sb.toString());
		txtName.setText(bean.getItems().get(0).getName());
		// The input is prefilled with teamPrice minus price, the amount that would reach the team
		// price. For example, teamPrice 180 and price 100 give "80.0", since String.valueOf on a
		// float keeps the decimal.
		String  self =String.valueOf(Float.parseFloat(bean.getPrices().get(0).getTeamPrice())
				-Float.parseFloat(bean.getPrices().get(0).getPrice()));
		edCustomPrice.setText(self);

		// From here each value is written only if it is non-empty and not the literal text "null";
		// otherwise the layout's default text stays.
		ArrayList<ProductDetailItem> items = bean.getItems();
		if (items.size() > 0) {
			String name = items.get(0).getName();
			if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
				txtProductName.setText(name);
			}
			String functions = items.get(0).getFunctions();
			if(!TextUtils.isEmpty(functions)&&!"null".equals(functions)){
				txtIntroduce.setText(functions);
			}
			String marketArea = items.get(0).getMarketArea();
			if(!TextUtils.isEmpty(marketArea)&&!"null".equals(marketArea)){
				txtRegion.setText(marketArea);
			}
			String labelsName = items.get(0).getLabelsName();
			if(!TextUtils.isEmpty(labelsName)&&!"null".equals(labelsName)){
				txtCustomer.setText(labelsName);
			}
		}
		ArrayList<PricesBaseBean> prices = bean.getPrices();
		if (prices.size()>0){
			String marketPrice = prices.get(0).getMarketPrice();
			if (!TextUtils.isEmpty(marketPrice)&&!"null".equals(marketPrice)){
				txtMarketPrices.setText(marketPrice);
			}
			String platformPrice = prices.get(0).getPlatformPrice();
			if(!TextUtils.isEmpty(platformPrice)&&!"null".equals(platformPrice)){
				txtPlatformPrice.setText(platformPrice);
			}
			String price = prices.get(0).getPrice();
			if(!TextUtils.isEmpty(price)&&!"null".equals(price)){
				txtSettlePrices.setText(price);
			}
		}
		ArrayList<SimilarProductBean> similars = bean.getSimilars();
		if(similars.size()>0){
			String detailName = similars.get(0).getDetailName();
			if(!TextUtils.isEmpty(detailName)&&!"null".equals(detailName)){
				txtSimilarProduct.setText(detailName);
			}

		}
	}

	private void reportToServer(float custom) {
		String addressReport = new StringBuffer().append("https://www.shop.example").append("/api/product/setMyProductPrice").toString();
		Log.d("custom-->",""+custom);
		// The price sent is the custom amount alone, not price plus amount, formatted from a
		// float, so 60 is sent as "60.0".
		HashMap<String,String> param = new HashMap<>();
		param.put("sessionKey", UserBean.getInstance().getSessionKey());
		param.put("productIds",this.productIds);
		param.put("productDIds", this.productDIds);
		param.put("price", custom+"");
		// The request runs on an AsyncTask background thread; any exception becomes a null result,
		// which onPostExecute ignores.
		new AsyncTask<HashMap<String, String>, Void, ReportResultBean>() {
			@Override
			protected ReportResultBean doInBackground(HashMap<String, String>... params) {
				MasterMakePriceProtocol ptl = new MasterMakePriceProtocol(getContext());
				ReportResultBean bean = null;
				try {
					bean = ptl.loadDataFromNetWork(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bean;
			}

			@Override
			protected void onPostExecute(ReportResultBean reportResultBean) {
				super.onPostExecute(reportResultBean);
				// getActivity() is checked because the fragment may be detached by the time the
				// request ends. On code "0" the host activity is closed after the toast.
				if (reportResultBean != null && getActivity() != null) {
					ToastUtils.showToast(reportResultBean.getMsg(), getContext());
					if ("0".equals(reportResultBean.getCode())) {
						getActivity().finish();
					}
				}
			}
		}.execute(param);
	}
}
