/*
 * Loads the user's team with their session key and shows it in a list. A header image opens a
 * popup for adding teammates, and a back label closes the host screen. loadPagerData stores the
 * response in beans and bindDataToSuccessView hands its item list to the adapter, so binding must
 * follow a successful load. The controller must be built with an Activity context, because the
 * back action casts it to Activity.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.QRCodeActivity;
import com.dorroro.adapters.MyTeammateListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.TeammateBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.TeammateProtocol;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的团队逻辑
 * 
 * 
 */
public class TeammateController extends BaseController {
	/**
	 * Kept alongside the base class context and used to inflate views, start screens and finish
	 * the host Activity.
	 */
	private Context context;
	private MyTeammateListAdapter adapter;// 适配器
	private TeammateProtocol protocol;
	private TeammateBean beans;

	private ListView lvMyTeam;
	private TextView txtBack;
	private ImageView imgAddTeammate;

	public TeammateController(Context context) {
		super(context);
		this.context = context;
		protocol = new TeammateProtocol(context);
	}

	@Override
	public View initSuccessView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_my_team, null, false);
		imgAddTeammate = (ImageView) view
				.findViewById(R.id.my_team_activity_img_add_teammate);
		lvMyTeam = (ListView) view
				.findViewById(R.id.my_team_activity_lv_my_team);
		txtBack = (TextView) view.findViewById(R.id.my_team_activity_txt_back);
		return view;
	}

	@Override
	public int loadPagerData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionKey", UserBean.getInstance().getSessionKey());
		try {
			beans = protocol.loadDataFromNetWork(params);
			// A null response or a null item list gives the empty state; exceptions from the
			// network call or from parsing give the failed state.
			if (beans == null || beans.getItem() == null
					|| beans.getItem().size() < 0) {
				return STATE_PAGER_LOAD_EMPTY;
			}
			return STATE_PAGER_LOAD_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return STATE_PAGER_LOAD_FAILED;
		}
	}

	@Override
	public void bindDataToSuccessView() {
		super.bindDataToSuccessView();
		// The adapter receives the response's own item list rather than a copy.
		ArrayList<TeammateBean.Item> items = beans.getItem();
		adapter = new MyTeammateListAdapter(context, items);
		lvMyTeam.setAdapter(adapter);
	}

	@Override
	public void initEvent() {
		super.initEvent();
		imgAddTeammate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
		txtBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
	}

	/**
	 * 显示添加队友的弹出框
	 */
	private void showPopupWindow(View v) {
		// Builds a new popup on every tap. It is focusable and outside-touchable with a background
		// drawable, so tapping elsewhere closes it. It drops below the anchor, shifted 100 pixels
		// right and 25 down.
		View inflate = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.add_temmate_popuwindows, null);
		TextView txtQRCode = (TextView) inflate
				.findViewById(R.id.my_team_activity_popu_windows_txt_qr_code);
		TextView txtShare = (TextView) inflate
				.findViewById(R.id.my_team_activity_popu_windows_txt_share);
		final PopupWindow popupWindow = new PopupWindow(inflate,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(v, 100, 25);

		txtShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		txtQRCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the QR code screen, then closes the popup that this listener captured as a
				// final local.
				Intent intent = new Intent(context, QRCodeActivity.class);
				context.startActivity(intent);
				popupWindow.dismiss();
			}
		});
	}
}
