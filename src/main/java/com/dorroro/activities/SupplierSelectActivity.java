/*
 * Lets the user pick one supplier from a list fetched from the server, and hands that choice back
 * to the calling screen as an activity result. onCreate inflates the layout, then initView binds
 * the views, initData attaches an empty list to the adapter and sends the request, and setListener
 * installs the click handlers. This order matters because initData and setListener both use the
 * views found in initView. The network callback parses the reply through parseJsonFromServer,
 * which fills the shared beans list. The row click handler later reads that list by position and
 * returns the supplier's name and ids with RESULT_OK.
 */
package com.dorroro.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorroro.MainActivity;
import com.dorroro.R;
import com.dorroro.adapters.SupplerListAdapter;
import com.dorroro.base.BaseProtocal;
import com.dorroro.beans.SupplierBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.GeneralProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.LoginUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  功能：采购需求-供应商名称-选择供应商列表界面
 */
public class SupplierSelectActivity extends BaseActivity{
    private TextView txtBack;
    private ListView lvSPName;//用于显示供应商的列表项
    private SupplerListAdapter adapter;

    /**
     * Backing list that the item click handler indexes by row position. It starts empty and is
     * filled only in parseJsonFromServer, so it must stay in the same order as the adapter's rows.
     */
    private ArrayList<SupplierBean> beans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spselect);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        //返回按钮
        txtBack = (TextView) findViewById(R.id.sp_select_activity_txt_back);
        //列表控件
        lvSPName = (ListView) findViewById(R.id.sp_select_activity_lv_sp_list);
    }

    private void initData() {
        //创建数据源
        beans = new ArrayList<>();
        //创建适配器
        adapter = new SupplerListAdapter(this,R.layout.supplier_list_item);
        // The adapter gets the still-empty list before the request, so the ListView can be
        // attached at once; rows appear only after the reply is parsed.
        adapter.setDatas(beans);
        //将适配器和控件关联
        lvSPName.setAdapter(adapter);
        //请求服务器
        String path = "https://www.shop-service.example/api/supplier/getSuppliersList";
        HashMap<String,String> params = new HashMap<>();
        // The session key is read from the UserBean singleton, where WelcomeActivity stores the
        // decrypted key at startup.
        params.put("sessionKey", UserBean.getInstance().getSessionKey());
        GeneralProtocol protocol = new GeneralProtocol(this,path);
        //请求数据
        protocol.executeAsyncNetworkToJson(params, "post", new BaseProtocal.NetworkCallback() {
            @Override
            public void onSuccess(String jsonString) {
                if(!TextUtils.isEmpty(jsonString)) {
                    try {
                        //将字符串转成jsonObject
                        JSONObject object = new JSONObject(jsonString);
                        LogUtils.d("supple-->",jsonString);
                        //解析
                        String code = object.getString("code");
                        // The reply's code field chooses the branch. "0" carries the supplier
                        // array under item.list, "1" carries a message shown as a toast, and "-1"
                        // clears the saved login and reopens MainActivity. Any other code, or an
                        // empty body, leaves the list empty.
                        if("0".equals(code)) {
                            //得到数组对象
                            JSONArray list = object.getJSONObject("item").getJSONArray("list");
                            parseJsonFromServer(list);
                        }else if("1".equals(code)) {
                            String msg = object.getString("msg");
                            Toast.makeText(SupplierSelectActivity.this,msg,Toast.LENGTH_SHORT).show();
                        }else if("-1".equals(code)) {
                            LoginUtils.clear();
                            Intent intent = new Intent(SupplierSelectActivity.this,MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.e(e.getMessage());
                    }
                }
            }

            // A network failure is only logged, so the list stays empty and the user sees no
            // message.
            @Override
            public void onFails(IOException e) {
                //请求失败
				LogUtils.e(e.getMessage());
            }
        });
    }

    private void setListener() {
        //返回按钮点击事件
        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //列表每行点击事件
        lvSPName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //找到选中的对号
                ImageView imageView = (ImageView) view.findViewById(R.id.sp_list_activity_sp_list_item_img_selected);
                //设置该图片显示
                imageView.setImageResource(R.mipmap.choice);
                // The result Intent carries the spName and ids extras, which the caller reads in
                // its result handling. position indexes beans directly, so a tap before the data
                // arrives has no row to hit.
                Intent intent = new Intent();
                //向下传递供应商名字
                intent.putExtra("spName",beans.get(position).getName());
                //向下传递供应商ID
                intent.putExtra("ids",beans.get(position).getIds());
                //设置返回结果码：成功--RESULT_OK;失败--RESULT_CANCELED
                setResult(Activity.RESULT_OK,intent);
                //finish自己
                finish();
            }
        });
    }
    /**解析Json数据
     * @param list*/
    private void parseJsonFromServer(JSONArray list) {
        // Each array element becomes a SupplierBean through its own parseJson. Beans are added
        // only after the loop, so a JSONException on any element drops the whole batch rather than
        // adding part of it.
        try {
            //创建新数据集合
            ArrayList<SupplierBean> arrayList = new ArrayList<>();
            //循环数组
            for (int i = 0;i < list.length();i++) {
                //拿到每个供应商对象
                JSONObject object = list.getJSONObject(i);
                //创建供应商JavBean对象
                SupplierBean bean = new SupplierBean();
                bean.parseJson(object);
                //添加到arrayList
                arrayList.add(bean);
            }
            //添加到集合
            beans.addAll(arrayList);
            //更新适配器
            adapter.addDatas(arrayList);
        } catch (JSONException e) {
            // A parse failure is only printed, and the list keeps whatever it held before.
            e.printStackTrace();
        }
    }

}
