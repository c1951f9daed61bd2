/*
 * Shows a picker for one level of area (province, city or county, chosen by the request type) in a
 * window half the screen tall, anchored to the bottom. initData posts the intent's "type" and
 * "areaId" to the area endpoint. A "0" response fills nameList and beanList in parallel and
 * preselects the first entry through the handler. Picking a name looks up its id by index, and
 * confirm returns "name" and "areaId" with RESULT_OK.
 */
package com.dorroro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.AreaBean;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.PickerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进行区域选择的界面
 */
public class AreaSelectActivity extends Activity {

    private static final String TAG = AreaSelectActivity.class.getSimpleName();
    private PickerView pickerView;
    private TextView txtCancel, txtConfirm;
    private ArrayList<String> nameList; // 存放地理位置的集合，用来显示
    /**
     * Filled in step with nameList, so index i in both lists refers to the same area.
     */
    private ArrayList<AreaBean> beanList; // 存放地理位置id的集合
    /**
     * Created on the thread that builds the activity and used to run the picker update from the
     * network callback.
     */
    private Handler handler = new Handler();

    /**
     * Returned on confirm. It stays null (and the id 0) until a load succeeds or the user picks,
     * so confirming earlier returns those values.
     */
    private String currentArea;
    private int currentAreaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_area_select);

        initView();
        initData();
        setListener();
    }

    private void initView() {

        pickerView = (PickerView) findViewById(R.id.activity_are_select_picker_view);
        txtCancel = (TextView) findViewById(R.id.area_select_activity_txtCancel);
        txtConfirm = (TextView) findViewById(R.id.area_select_activity_txt_confirm);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Example: on a display 1920 pixels high the window is 960 pixels high, full width and
        // pinned to the bottom.
        p.height = (int) (d.getHeight() * 0.5);
        p.width = d.getWidth();
        p.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(p);
    }

    private void initData() {

        int type = getIntent().getIntExtra("type", 0);
        // Without extras, type 0 and areaId 1 are requested.
        int areaId = getIntent().getIntExtra("areaId", 1);

        nameList = new ArrayList<>();
        beanList = new ArrayList<>();

        // The picker starts with the still-empty list and is given the list again after parsing.
        pickerView.setData(nameList);
        requestData(type, areaId);
    }

    private void setListener() {
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("name", currentArea);
                intent.putExtra("areaId", currentAreaId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        pickerView.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {

                // Finds the index whose bean name equals the picked text. With duplicate names the
                // last match wins; with no match the index stays 0, so the first area's id is
                // used. A non-numeric id makes Integer.parseInt throw.
                int index = 0;
                for (int i = 0; i < nameList.size(); i++) {

                    AreaBean areaBean = beanList.get(i);
                    if (areaBean.getAreaName().equals(text)) {
                        index = i;
                    }
                }
                currentArea = text;
                currentAreaId = Integer.parseInt(beanList.get(index).getAreaId());
            }
        });
    }

    /**
     * 依据类型和当前的id来获取数据
     *
     * @param type   请求地址，省级，市级。县级。
     * @param areaId 当前区域的id
     */
    private void requestData(int type, int areaId) {

        // Both values are sent as decimal strings; for example, type 2 and areaId 15 become "2"
        // and "15".
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        params.put("areaId", "" + areaId);

        final AreaSelectProtocol areaSelectProtocol = new AreaSelectProtocol(this);
        areaSelectProtocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {

                // A "0" code parses the list and a "1" code shows the server message. A "-1" or
                // "2" code clears the cached login before re-login. Empty bodies and other codes
                // are ignored, and a missing "code" or "msg" key throws JSONException, which is
                // only printed.
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONObject object = new JSONObject(jsonString);
                        String code = object.getString("code");
                        String msg = object.getString("msg");

                        if ("0".equals(code)) {
                            parseJsonFromServer(object);
                        } else if ("1".equals(code)) {
                            ToastUtils.showToast(msg, AreaSelectActivity.this);
                        } else if ("-1".equals(code) || "2".equals(code)) {
                            // 清除账号中所有的缓存信息
                            LoginUtils.clear();
                            areaSelectProtocol.relogin(msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFails(IOException error) {
                // Network failures are only logged, and the picker stays as it was.
                LogUtils.e("error" + error.getMessage());
            }
        });
    }

    /**
     * 对返回的联网数据进行解析
     */
    private void parseJsonFromServer(JSONObject object) {

        if (object != null) {
            try {
                JSONArray array = object.getJSONArray("item");
                for (int i = 0; i < array.length(); i++) {
                    AreaBean bean = new AreaBean();
                    bean.parseJson(array.getJSONObject(i));
                    String name = array.getJSONObject(i).getString("areaName");
                    nameList.add(name);
                    beanList.add(bean);
                }

                // The picker update and default selection go through the handler, so they run on
                // its thread whatever thread delivered the response. The first area is selected
                // only when the list is non-empty.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        pickerView.setData(nameList);

                        if (nameList.size() > 0) {
                            currentArea = nameList.get(0);
                            currentAreaId = Integer.parseInt(beanList.get(0).getAreaId());
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用于获取不同的地理位置json数据
     */

    class AreaSelectProtocol extends BaseProtocal {

        public AreaSelectProtocol(Context context) {
            super(context);
        }

        @Override
        public String protocalUrl() {
            // A single endpoint serves every area level; the "type" parameter picks the level.
            return "https://www.shop.example/api/area/getArea";
        }

        @Override
        public Object processJson(String jsonString) {
            // Returns null because the response is parsed in the activity's callback instead.
            return null;
        }

    }
}
