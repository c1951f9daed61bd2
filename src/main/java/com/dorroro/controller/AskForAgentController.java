/*
 * Loads one product's supplier detail from the network, fills a product page with it, and runs the
 * "apply for agent" or "buy" button. loadPagerData sends the current productIds and productDIds
 * and stores the reply in bpDetailBean. It returns an empty state unless the reply has at least
 * one item and one price. bindDataToSuccessView and the click handlers then read index 0 of both
 * lists without further checks. Clicking a similar product replaces the two ids and reloads. The
 * apply path either opens an exam screen through the host fragment or posts the application
 * directly in reportToServer.
 */
package com.dorroro.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorroro.MainActivity;
import com.dorroro.R;
import com.dorroro.activities.AuthenticationActivity;
import com.dorroro.activities.ExamActivity;
import com.dorroro.activities.LoginActivity;
import com.dorroro.activities.ProductDetailActivity;
import com.dorroro.activities.SuperAgentActivity;
import com.dorroro.adapters.SimilarProductAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.BPDetailBean;
import com.dorroro.beans.PricesBaseBean;
import com.dorroro.beans.ProductDetailItem;
import com.dorroro.beans.SimilarProductBean;
import com.dorroro.beans.UserBean;
import com.dorroro.fragments.AskForAgentFragment;
import com.dorroro.protocal.AskForAgentProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.StringUtils;
import com.dorroro.utils.ThreadPoolUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.BannerView;
import com.dorroro.views.CustomListView;
import com.dorroro.views.LoadingDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The views are found in initSuccessView. The auth dialog and its buttons are built there too and
 * are then wired in initEvent, so initSuccessView must run before initEvent.
 */
public class AskForAgentController extends BaseController {
	private AskForAgentProtocol protocol;
	private BPDetailBean bpDetailBean;
	private BannerView bannerView;
	private TextView txtProductName;
	private WebView txtIntroduce;
	private TextView txtPrices;
	private TextView txtDesc;
	private TextView txtName;
	private TextView txtHome;
	private TextView txtDistrict;
	private TextView txtRetailPrices;
	private Button btnAskForAgent;
	private CustomListView mLv;
	/**
	 * Current product ids, first set by the constructor and replaced when a similar product is
	 * clicked. Every reload, exam intent and application request sends these fields, not the ids
	 * given to the protocol at construction.
	 */
	private String productIds;
	private String productDIds; // 用来保存当前的产品id
	private ScrollView mSv;
	private TextView mTv_similar;
	private TextView pricesDesc;
	private Fragment mFragment;
	private TextView mTv;
	/**
	 * Display width in pixels, read once at construction. It sizes the banner and the downloaded
	 * introduction images.
	 */
	private int width;
	/**
	 * Asks the user to authenticate; it is built once and shown only when the user's isAuth is
	 * "0".
	 */
	private AlertDialog mAlertDialog;
	private static final String TAG = AskForAgentController.class.getSimpleName();
	private Button mBtnConfirm;
	private Button mBtnCancel;
	/**
	 * Shown while the application request runs. Each response branch that reports an outcome
	 * dismisses it.
	 */
	private LoadingDialog loadingDialog;

	public AskForAgentController(Context context, String productIds, String productDIds) {
		super(context);
		protocol = new AskForAgentProtocol(context, productIds, productDIds);
		this.productDIds = productDIds;
		this.productIds = productIds;
		this.loadingDialog = new LoadingDialog(mContext);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Must be set before the button is clicked, because the buy and exam paths call mFragment to
	 * finish the activity or start the exam for a result.
	 */
	public void setFragment(Fragment mFragment) {
		this.mFragment = mFragment;
	}

	@Override
	public View initSuccessView() {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_ask_for_agent, null, false);
		bannerView = (BannerView) rootView.findViewById(R.id.ask_for_agent_fragment_banner_products);
		txtProductName = (TextView) rootView.findViewById(R.id.ask_for_agent_fragment_txt_product_name);
		txtIntroduce = (WebView) rootView.findViewById(R.id.ask_for_agent_fragment_txt_product_introduce);
		txtPrices = (TextView) rootView.findViewById(R.id.ask_for_agent_fragment_txt_prices);
		txtHome = (TextView) rootView.findViewById(R.id.ask_for_agent_fragment_txt_home);
		txtDesc = (TextView) rootView.findViewById(R.id.ask_for_agent_fragment_txt_desc);
		txtName = (TextView) rootView.findViewById(R.id.ask_for_agent_fragment_txt_name);
		txtDistrict = (TextView) rootView.findViewById(R.id.ask_for_agent_fragment_txt_district);
		txtRetailPrices = (TextView) rootView.findViewById(R.id.ask_for_agent_fragment_txt_retail_prices);
		btnAskForAgent = (Button) rootView.findViewById(R.id.ask_for_agent_fragment_btn_ask_for_agent);
		mLv = (CustomListView) rootView.findViewById(R.id.agent_lv);
		mSv = (ScrollView) rootView.findViewById(R.id.agent_sv);
		mTv_similar = (TextView) rootView.findViewById(R.id.agent_tv_similar);
		pricesDesc = (TextView) rootView.findViewById(R.id.ask_for_agent_fragment_txt_price_desc);
		mTv = (TextView) rootView.findViewById(R.id.ask_tv_agent);
		ViewGroup.LayoutParams params = bannerView.getLayoutParams();
		// Banner keeps a 7:6 width-to-height ratio using integer math. For example, width 1080
		// gives height 1080*6/7 = 925.
		params.height = width * 6 / 7;
		params.width = width;
		bannerView.setLayoutParams(params);
		// Creates the dialog and its buttons now, because initEvent attaches listeners to
		// mBtnConfirm and mBtnCancel and would fail if they were still null.
		initAuthDialog();
		return rootView;
	}

	private void initAuthDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View contentView = mLayoutInflater.inflate(R.layout.exit_dailog_view, null, false);
		TextView detailTv = (TextView) contentView.findViewById(R.id.exit_dialog_content_tv);
		detailTv.setText("您还没有认证，是否进行认证？");
		// The message and both buttons share one dark grey text colour.
		detailTv.setTextColor(Color.parseColor("#333333"));
		mBtnConfirm = (Button) contentView.findViewById(R.id.exit_dialog_btn_confirm);
		mBtnConfirm.setTextColor(Color.parseColor("#333333"));
		mBtnCancel = (Button) contentView.findViewById(R.id.exit_dialog_btn_cancel);
		mBtnCancel.setTextColor(Color.parseColor("#333333"));
		builder.setView(contentView);
		mAlertDialog = builder.create();
	}

	@Override
	public int loadPagerData() {
		try {

			HashMap<String, String> params = new HashMap<String, String>();
			LogUtils.d(TAG, "" + "productDIds" + productDIds + "=====productIds" + productIds);
			params.put("productDIds", productDIds);
			params.put("productIds", productIds);
			// The session key is only sent when logged in. The server can then fill per-user
			// fields such as isMyProduct.
			if (LoginUtils.isLogin()) {
				params.put("sessionKey", UserBean.getInstance().getSessionKey());
			}
			// The request runs on the calling thread and blocks until the reply is parsed.
			bpDetailBean = protocol.loadDataFromNetWork(params);
			// A reply counts as usable only with at least one item and one price. This is what
			// makes the later get(0) calls on both lists valid.
			if (bpDetailBean == null || bpDetailBean.getItem() == null || bpDetailBean.getItem().size() < 1
					|| bpDetailBean.getPrice() == null || bpDetailBean.getPrice().size() < 1) {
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
		// 给轮播图赋值
		if (!TextUtils.isEmpty(bpDetailBean.getItem().get(0).getIcons())) {
			// 给轮播图赋值
			String[] imgPath = bpDetailBean.getItem().get(0).getIcons().split(",");
			// Icons are a comma-separated list of relative paths, each prefixed with the site
			// host. For example, "/a.jpg,/b.jpg" becomes two absolute banner URLs.
			String[] path = new String[imgPath.length];
			for (int i = 0; i < imgPath.length; i++) {
				path[i] = new StringBuffer().append("https://www.market.example").append(imgPath[i]).toString();
			}

			bannerView.setData(path);
		}
		String suggest;
		// 给建议零售价赋值
		if ("1".equals(bpDetailBean.getPrice().get(0).getResourcesVerify())) {
			pricesDesc.setVisibility(View.VISIBLE);
			String ratioCommi = bpDetailBean.getPrice().get(0).getRatioCommi();
			if (StringUtils.isEmpty(ratioCommi)) {
				ratioCommi = "0";
			}
			// 给建议零售价赋值
			suggest = "佣金比例：" + ratioCommi + "%";
			txtRetailPrices.setText(suggest);
		} else {
			suggest = "建议销售价格：￥" + bpDetailBean.getPrice().get(0).getPlatformPrice() + "--￥"
					+ (bpDetailBean.getPrice().get(0).getMarketPrice());
			// 给建议零售价赋值
			txtRetailPrices.setText(suggest);
		}
		// 给供货商零价格售赋值
		txtPrices.setText("￥" + bpDetailBean.getPrice().get(0).getPrice());
		// 给描述赋值
		txtDesc.setText(bpDetailBean.getPrice().get(0).getDesc());
		// 给销售区域赋值
		txtDistrict.setText(bpDetailBean.getItem().get(0).getMarketArea());
		// 给产地赋值
		txtHome.setText(bpDetailBean.getItem().get(0).getSp_name());
		// 给供货商名称赋值
		txtName.setText(bpDetailBean.getPrice().get(0).getDetailName());
		if (!"2".equals(UserBean.getInstance().getOrgType())) {
			btnAskForAgent.setVisibility(View.VISIBLE);
		}
		String isMyProduct = bpDetailBean.getPrice().get(0).getIsMyProduct();
		// Whatever happened above, the button ends up visible. Only its label depends on
		// isMyProduct: "1" shows the buy label, anything else shows the apply label.
		if ("1".equals(isMyProduct)) {
			btnAskForAgent.setVisibility(View.VISIBLE);
			btnAskForAgent.setText("购买");
		} else {
			btnAskForAgent.setVisibility(View.VISIBLE);
			btnAskForAgent.setText("申请代理");
		}
		ArrayList<ProductDetailItem> items = bpDetailBean.getItem();
		if (items.size() > 0) {
			String name = items.get(0).getName();
			if (!TextUtils.isEmpty(name)) {
				txtProductName.setText(name);
			}
			String functionsNew = items.get(0).getFunctionsNew();
			if (!TextUtils.isEmpty(functionsNew)) {
				final String html = "<html><body>" + functionsNew + "</body></html>";
				// On the "MI 2S" model the introduction is rendered into mTv with Html.fromHtml
				// instead of the WebView. The ImageGetter downloads each image synchronously, so
				// the parse runs on a pool thread.
				if (Build.MODEL.equals("MI 2S")) {
					ThreadPoolUtils.getInstance().addTask(new Runnable() {

						@Override
						public void run() {
							final Spanned sp = Html.fromHtml(html, new Html.ImageGetter() {

								@Override
								public Drawable getDrawable(String source) {
									InputStream is = null;
									Drawable drawable = null;
									try {
										is = (InputStream) new URL(source).getContent();
										drawable = Drawable.createFromStream(is, "src");
										// Images are stretched to the screen width minus 30 and
										// their own height plus 200. For example, width 1080 with
										// a 400-pixel image gives bounds of 1050 by 600.
										drawable.setBounds(0, 0, width - 30,
												drawable.getIntrinsicHeight() + 200);
										is.close();
									} catch (Exception e) {
										// If an image fails to download or decode, null is
										// returned for that image and the rest of the HTML is
										// still converted.
										return null;
									}
									return drawable;
								}
							}, null);
							// Posting to mTv moves the view update back to the UI thread, since
							// this code runs on the pool thread.
							mTv.post(new Runnable() {

								@Override
								public void run() {
									mTv.setVisibility(View.VISIBLE);
									mTv.setText(sp);
								}
							});
						}
					});

				} else {
					// Other devices load the raw fragment without the html/body wrapper and with
					// no base URL.
					txtIntroduce.loadDataWithBaseURL(null, functionsNew, "text/html", "utf-8", null);
				}

			} else {
				txtIntroduce.setVisibility(View.GONE);
			}
		}

		// With no similar products the heading is hidden and any old adapter from a previous
		// product is cleared.
		List<SimilarProductBean> similars = bpDetailBean.getSimilarProduct();
		if (similars == null || similars.size() == 0) {
			mTv_similar.setVisibility(View.GONE);
			mLv.setAdapter(null);
		} else {
			mLv.setAdapter(new SimilarProductAdapter(mContext, similars));
		}

	}

	@Override
	public void initEvent() {
		super.initEvent();
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AuthenticationActivity.class);
				mContext.startActivity(intent);
				mAlertDialog.cancel();
			}
		});
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.cancel();
			}
		});
		// The clicked position indexes getSimilarProduct in the same order the adapter shows it.
		// productIds is taken from the current item, productDIds from the clicked entry, and then
		// the page reloads and scrolls back to the top.
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (bpDetailBean != null) {
					productIds = bpDetailBean.getItem().get(0).getIds();
					productDIds = bpDetailBean.getSimilarProduct().get(position).getDetailId();
				}
				triggerLoadData();
				mSv.scrollTo(0, 0);
			}
		});

		this.btnAskForAgent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Not logged in leads to the login screen. If isMyProduct is "1", the product
				// detail opens and the host activity finishes. If it is "0", the outcome depends
				// on the user's auth, type and master flags. Any other value is treated as
				// unavailable and the button is disabled.
				if (LoginUtils.isLogin()) {
					// 判断自己是不是已经是代理
					String isMyProduct = bpDetailBean.getPrice().get(0).getIsMyProduct();
					if ("1".equals(isMyProduct)) {
						Intent intent = new Intent(mContext, ProductDetailActivity.class);
						intent.putExtra("productIds", productIds);
						intent.putExtra("ids", productDIds);
						mContext.startActivity(intent);
						mFragment.getActivity().finish();
					} else if ("0".equals(isMyProduct)) { // 不是自己的，并且可以是代理
														  // 还要判断此产品可不可以被申请代理
						if ("0".equals(UserBean.getInstance().getIsAuth())) {
							mAlertDialog.show(); // 提示去认证
						} else if ("1".equals(UserBean.getInstance().getIsAuth())) { // 已经通过审核
							// Type "0" is a personal user, who goes straight to the exam check.
							// Other types are enterprise users, who must first pass the isMaster
							// check.
							if ("0".equals(UserBean.getInstance().getType())) {
								// 个人用户 还要判断此产品是否需要考试
								if ("1".equals(bpDetailBean.getItem().get(0).getIsExam())) {
									Intent intent = new Intent(mContext, ExamActivity.class);
									intent.putExtra("productIds", productIds);
									intent.putExtra("productDIds", productDIds);
									// Launched through the fragment with ASK_REQUEST_CODE so the
									// exam result comes back to the fragment, not to this
									// controller.
									mFragment.startActivityForResult(intent, AskForAgentFragment.ASK_REQUEST_CODE);
								} else {
									reportToServer();

								}
							} else {
								// 企业用户 还要判断此产品是否需要考试
								if ("0".equals(UserBean.getInstance().getIsMaster())) { // 是团员
									ToastUtils.showToast("团员不能参与代理", mContext);
									// A member who is not the master is blocked, and the button
									// stays disabled until the view is rebuilt.
									btnAskForAgent.setEnabled(false);
								} else {
									if (bpDetailBean.getPrice().size() > 0) {
										if ("1".equals(bpDetailBean.getItem().get(0).getIsExam())) {
											Intent intent = new Intent(mContext, ExamActivity.class);
											intent.putExtra("productIds", productIds);
											intent.putExtra("productDIds", productDIds);
											mFragment.startActivityForResult(intent, AskForAgentFragment.ASK_REQUEST_CODE);
										} else {
											reportToServer();

										}
									}

								}
							}
						} else {
							if ("2".equals(UserBean.getInstance().getIsAuth())) {
								ToastUtils.showToast("认证申请正在审核！", mContext);
							}

						}

					} else {
						ToastUtils.showToast("该商品可能已经在你的货架，或是申请代理人数已满", mContext);
						btnAskForAgent.setEnabled(false);
					}
				} else {
					ToastUtils.showToast("您当前未登录", mContext);
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Posts the application with result "1" when the product needs no exam. The response code
	 * decides the outcome. Code "0" with result "0" grants the agency; code "0" with result "1"
	 * queues the user and disables the button. Code "1" shows the server's message. Code "-1" or
	 * "2" means the session is invalid.
	 */
	private void reportToServer() {
		loadingDialog.freedomShow();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionKey", UserBean.getInstance().getSessionKey());
		params.put("productIds", productIds);
		params.put("productDIds", productDIds);
		params.put("result", "1");
		final ReportProtocol reportProtocol = new ReportProtocol(mContext);
		reportProtocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {

			@Override
			public void onSuccess(String jsonString) {
				if (!TextUtils.isEmpty(jsonString)) {
					ApplyResult applyResult = reportProtocol.processJson(jsonString);
					String code = applyResult.code;
					if ("0".equals(code)) {
						// 表示申请成功
						String result = applyResult.result;
						loadingDialog.dismiss();
						if ("0".equals(result)) {
							ToastUtils.showToast("申请代理成功", mContext);
							btnAskForAgent.setText("购买");
							if (bpDetailBean != null) {
								// Marks the product as owned locally, so the next click takes the
								// buy path without reloading.
								bpDetailBean.getPrice().get(0).setIsMyProduct("1");
							}
							Intent intent = new Intent(mContext, SuperAgentActivity.class);
							mContext.startActivity(intent);
						} else if ("1".equals(result)) {
							ToastUtils.showToast("申请代理人数已满，目前处于等待排队中", mContext);
							btnAskForAgent.setEnabled(false);
						}

					} else if ("1".equals(code)) {
						// 表示申请失败，提示后台返回的消息
						loadingDialog.dismiss();
						ToastUtils.showToast(applyResult.msg, mContext);
					} else if ("-1".equals(code) || "2".equals(code)) {
						// 失效
						loadingDialog.dismiss();
						// Clears the stored login, then restarts MainActivity. CLEAR_TASK together
						// with NEW_TASK removes every screen in the current task.
						LoginUtils.clear();
						Intent intent = new Intent(mContext, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}

				} else {
					// 表示出错
					loadingDialog.dismiss();
					ToastUtils.showToast("申请失败", mContext);
				}
			}

			@Override
			public void onFails(IOException e) {
				// 表示出错
				loadingDialog.dismiss();
				ToastUtils.showToast("申请失败", mContext);
			}
		});
	}

	/**
	 * Gson fills these fields by name from the response JSON, and each is left null if the key is
	 * missing.
	 */
	private class ApplyResult {
		public String code;
		public String result;
		public String msg;
	}

	/**
	 * Sends the application to the exam-result endpoint and parses the reply with the mGson
	 * instance inherited from BaseProtocal.
	 */
	private class ReportProtocol extends BaseProtocal<ApplyResult> {

		public ReportProtocol(Context context) {
			super(context);
		}

		@Override
		public String protocalUrl() {
			return "https://www.market.example/api/exam/saveExamResult";
		}

		@Override
		public ApplyResult processJson(String jsonString) {
			return mGson.fromJson(jsonString, ApplyResult.class);
		}
	}

}
