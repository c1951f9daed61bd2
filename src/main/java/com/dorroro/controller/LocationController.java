/*
 * Builds the city picker. loadPagerData reads the last GPS fix or fixed default coordinates, asks
 * LocationProtocol for that place's area and saves it as the current area, then loads the area
 * list through AreaProtocol. bindDataToSuccessView shows the current area and fills the list,
 * stretching the ListView to fit every row. Tapping a row or the current-area text stores that
 * area as both current and previous, sets RESULT_OK and finishes the host, so the context must be
 * an Activity.
 */
package com.dorroro.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.protocal.LocationProtocol;
import com.dorroro.adapters.AreaListAdapter;
import com.dorroro.protocal.AreaProtocol;
import com.dorroro.base.BaseController;
import com.dorroro.beans.LocationBean;
import com.dorroro.utils.SharePrefUtil;

import java.util.HashMap;

public class LocationController extends BaseController
{

	Context context;
	LocationBean.Item currentLocation;
	LocationBean areaBeans;

	private ListView lvArea;
	TextView txtCurrentLocation;
	private TextView txtBack;
	private AreaListAdapter adapter;
	private AreaProtocol protocol;
	/**
	 * Handles only what 9: msg.obj must be a LocationBean.Item, which becomes currentLocation and
	 * has its name shown. Other codes are ignored.
	 */
	private Handler handler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 9:
					currentLocation = (LocationBean.Item) msg.obj;
					txtCurrentLocation.setText(currentLocation.getAreaName());
					break;
			}
		};
	};

	public LocationController(Context context)
	{
		super(context);
		this.context = context;
		protocol = new AreaProtocol(context);
	}

	@Override
	public void bindDataToSuccessView()
	{
		super.bindDataToSuccessView();
		// currentLocation is set only when the location request in loadPagerData succeeded; without
		// it no current area is shown.
		if (currentLocation != null)
		{
			txtCurrentLocation.setText(currentLocation.getAreaName());
		}

		adapter = new AreaListAdapter(context, R.layout.area_list_item);
		// This needs areaBeans and its item list to be non-null, which loadPagerData ensures only
		// when it returns STATE_PAGER_LOAD_SUCCESS.
		adapter.setDatas(areaBeans.getItem());
		lvArea.setAdapter(adapter);
		setListViewHeightBasedOnChildren(lvArea);
	}

	@Override
	public void initEvent()
	{
		super.initEvent();
		lvArea.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes areaBeans' item list directly, which is the same list and order
				// handed to the adapter in bindDataToSuccessView.
				SharePrefUtil.write(context, "currentAreaName", areaBeans.getItem().get(position).getAreaName());
				SharePrefUtil.write(context, "currentAreaId", areaBeans.getItem().get(position).getAreaId());
				SharePrefUtil.write(context, "preAreaName", areaBeans.getItem().get(position).getAreaName());
				SharePrefUtil.write(context, "preAreaId", areaBeans.getItem().get(position).getAreaId());
				((Activity)context).setResult(Activity.RESULT_OK);
				((Activity)context).finish();
			}
		});

		txtCurrentLocation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps are ignored until a location lookup has produced an area.
				if (currentLocation == null)
				{
					return;
				}
				SharePrefUtil.write(context, "currentAreaName", currentLocation.getAreaName());
				SharePrefUtil.write(context, "currentAreaId", currentLocation.getAreaId());
				SharePrefUtil.write(context, "preAreaName", currentLocation.getAreaName());
				SharePrefUtil.write(context, "preAreaId", currentLocation.getAreaId());
				
				((Activity)context).setResult(Activity.RESULT_OK);
				((Activity)context).finish();
			}
		});
	}

	@Override
	public View initSuccessView()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.activity_sales_area, null, false);
		lvArea = (ListView) view.findViewById(R.id.sales_area_activity_lv_area);
		txtCurrentLocation = (TextView) view.findViewById(R.id.sales_area_activity_txt_location_area);
		return view;
	}

	// 1100: load error, 1200: empty result, 1300: success
	@Override
	public int loadPagerData()
	{
		double latValue = 0;
		double lngValue = 0;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// The load fails only when neither fine nor coarse permission is granted; with only coarse
		// granted, the GPS provider is still queried.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			return STATE_PAGER_LOAD_FAILED;
		}
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
		{
			// no GPS fix: fall back to default coordinates
			latValue=22.584634;
			lngValue=114.074711;
		} else
		{
			latValue=location.getLatitude();
			lngValue=location.getLongitude();
		
		}

		HashMap<String, String> param = new HashMap<String, String>();
		// The coordinates are sent as decimal strings built by concatenation, for example
		// "22.584634".
		param.put("latValue", "" + latValue);
		param.put("lngValue", "" + lngValue);
		LocationProtocol locationProtocol = new LocationProtocol(context);
		try
		{
			// An exception here is only logged, and the area list below still loads. If the result
			// is null, getAreaName throws, currentLocation stays null and no preferences are
			// written.
			currentLocation = locationProtocol.loadDataFromNetWork(param);
			SharePrefUtil.write(context, "currentAreaName", currentLocation.getAreaName());
			SharePrefUtil.write(context, "currentAreaId", currentLocation.getAreaId());
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}

		HashMap<String, String> param2 = new HashMap<String, String>();
		param2.put("type", "2");
		try
		{
			areaBeans = protocol.loadDataFromNetWork(param2);
			// A missing bean or a missing item list counts as empty, while an empty list is still
			// reported as success.
			if (areaBeans == null || areaBeans.getItem() == null)
			{
				return STATE_PAGER_LOAD_EMPTY;
			} else
			{
				return STATE_PAGER_LOAD_SUCCESS;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return STATE_PAGER_LOAD_FAILED;
		}
	}

	/**
	 * Sums every row's measured height plus the dividers between rows, so the ListView shows all
	 * rows without scrolling. For example, 3 rows of 100px with 2px dividers give 300 + 2*2 = 304.
	 * The cast means only an AreaListAdapter is accepted.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		//获取listview的adapter
		AreaListAdapter listAdapter = (AreaListAdapter) listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++)
		{
			//计算子项的宽高
			View listViewItem = listAdapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
			listViewItem.measure(0, 0);
			//统计所有子项的总高度
			totalHeight += listViewItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		//listView.getDividerHeight()获取子项间分隔符占用的高度
		//params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
}
