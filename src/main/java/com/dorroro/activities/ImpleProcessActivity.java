/*
 * Shows how a supplier is carrying out an order: the follow-up contact, the implementers when
 * required, and the delivery and invoice shipping details. All of it is read from the
 * SupplierHandle passed in the "handle" extra. onCreate reads that extra, then runs initView,
 * initData and initEvent in that order, since the later two use the views found by the first.
 * Tapping the contact's number or an implementer's number places a phone call to it.
 */
package com.dorroro.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.OrderDetailBean;
import com.dorroro.utils.AdapterListViewUtils;
import com.dorroro.utils.StringUtils;

import java.util.List;

public class ImpleProcessActivity extends BaseUI {

	private TextView  followOrderName;
	private TextView followOrderNumber;
	private ListView implePeopleLv;
	private TextView logisticsCompany;
	private TextView logisticsNumber;
	private TextView billCompany;
	private TextView billNumber;
	private OrderDetailBean.SupplierHandle supplierHandle;
	private LinearLayout impleLinearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout is set, and every later step dereferences supplierHandle, so the
		// extra must be present.
		supplierHandle = (OrderDetailBean.SupplierHandle) getIntent()
				.getSerializableExtra("handle");
		setTitle("实施进度信息");
		setContentView(R.layout.activity_imple_process);
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		followOrderNumber
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// ACTION_CALL places the call at once, which on Android needs the
						// call-phone permission. The number is csTel as received, not the text
						// shown in the view.
						Intent phoneIntent = new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ supplierHandle.csTel));
						startActivity(phoneIntent);
					}
				});
	}

	private void initView() {
		followOrderName = (TextView) findViewById(R.id.follow_order_tv_name);
		followOrderNumber = (TextView) findViewById(R.id.follow_order_iv_call_number);
		implePeopleLv = (ListView) findViewById(R.id.imple_people_all_lv);
		logisticsCompany = (TextView) findViewById(R.id.order_logistics_compety);
		logisticsNumber = (TextView) findViewById(R.id.order_logistics_number);
		billCompany = (TextView) findViewById(R.id.bill_logistics_company);
		billNumber = (TextView) findViewById(R.id.bill_logistics_number);
		impleLinearLayout = (LinearLayout) findViewById(R.id.implement_people_ll);
	}

	private void initData() {
		//联系人
		followOrderName.setText(supplierHandle.csName);
		followOrderNumber.setText(supplierHandle.csTel);

		// The flags are compared with the string "1"; any other value, "0" included, hides the
		// implementer section.
		if (supplierHandle.impNeed.equals("1")) {
			//展示数据
			impleLinearLayout.setVisibility(View.VISIBLE);
			implePeopleLv.setAdapter(new ImplementPeopleAdapter(ImpleProcessActivity.this, supplierHandle.impList));
			// The list is sized from its rows after the adapter is set, so this call has to follow
			// setAdapter.
			AdapterListViewUtils.setListViewHeightBasedOnChildren(implePeopleLv);
		} else {
			impleLinearLayout.setVisibility(View.GONE);
			//隐藏当前布局
		}

		// 物流信息
		if (supplierHandle.delNeed.equals("1")) {
			// Without delivery, both the company and the number show the placeholder 暂无. The
			// invoice shipping fields below follow the same rule with billNeed.
			logisticsCompany.setText(supplierHandle.delName);
			logisticsNumber.setText(supplierHandle.delNo);
		} else {
			logisticsCompany.setText("暂无");
			logisticsNumber.setText("暂无");
		}
		if (supplierHandle.billNeed.equals("1")) {
			billCompany.setText(supplierHandle.billDelName);
			billNumber.setText(supplierHandle.billDelNo);
		} else {
			billCompany.setText("暂无");
			billNumber.setText("暂无");
		}
	}
	/**
	 * Binds each implementer row: an empty name or phone falls back to the placeholder, and an
	 * empty remark hides the remark line.
	 */
	class ImplementPeopleAdapter extends SelfBaseAdapter<OrderDetailBean.ImlBean>  {

		public ImplementPeopleAdapter(Context context, List<OrderDetailBean.ImlBean> list) {
			super(context, list);
		}

		@Override
		public void bindItemViewData(CommonViewHolder viewHolder, final OrderDetailBean.ImlBean data, int position) {
			 TextView name = (TextView) viewHolder.getView(R.id.item_follow_order_tv_name) ;
			 TextView number = (TextView) viewHolder.getView(R.id.item_follow_order_iv_call_number);
			TextView remark = (TextView) viewHolder.getView(R.id.item_follow_order_tv_remark) ;

			if (!StringUtils.isEmpty(data.impName)) {
				name.setText(data.impName);
			} else {
				name.setText("暂无");
			}
			if (!StringUtils.isEmpty(data.impTel)) {
					number.setText(data.impTel);
			} else {
				number.setText("暂无");
			}
			if (!StringUtils.isEmpty(data.impremark)) {
				remark.setVisibility(View.VISIBLE);
				remark.setText(data.impremark);
			} else {
				remark.setVisibility(View.GONE);
			}

			number.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The dialled number is data.impTel itself, not the text in the view.
						Intent phoneIntent = new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ data.impTel));
						startActivity(phoneIntent);
					}
				});

		}

		@Override
		public int getItemLayoutId(int position) {
			return R.layout.item_implement_people_view;
		}
	}


}
