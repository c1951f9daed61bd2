/*
 * Loads the user's messages for the current session and shows them in a list. loadPagerData stores
 * the response in bean, and bindDataToSuccessView builds a fresh adapter from its items. Binding
 * therefore relies on a load that reached the success state.
 */
package com.dorroro.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorroro.R;
import com.dorroro.adapters.MyMesssageListAdapter;
import com.dorroro.base.BaseController;
import com.dorroro.beans.MessageBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.MyMessageProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMessageController extends BaseController {
    private ListView lvMessage;
    private LinearLayout lineContainer;
    private Context context;
    private MyMessageProtocol protocol;
    private MyMesssageListAdapter adapter;
    private MessageBean bean;

    public MyMessageController(Context context) {
        super(context);
        this.context = context;
        protocol = new MyMessageProtocol(context);
    }

    @Override
    public View initSuccessView() {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_my_message, null, false);
        lvMessage = (ListView) view.findViewById(R.id.my_message_activity_lv_message);
        lineContainer = (LinearLayout) view.findViewById(R.id.my_message_activity_container);
        return view;
    }

    @Override
    public int loadPagerData() {
        int pagerState;
        try {
            String sessionKey = UserBean.getInstance().getSessionKey();
            LogUtils.d("sessionKey == " + sessionKey);
            if (StringUtils.isEmpty(sessionKey)) {
            }
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("sessionKey", UserBean.getInstance().getSessionKey());
            // Blocking call; its result is kept for bindDataToSuccessView.
            bean = protocol.loadDataFromNetWork(param);

            // Success needs a non-null bean with at least one item. A missing or empty list gives
            // the empty page.
            if (bean != null && bean.getItem() != null && bean.getItem().size() > 0) {
                pagerState = STATE_PAGER_LOAD_SUCCESS;
            } else {
                pagerState = STATE_PAGER_LOAD_EMPTY;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception is reported as empty, not failed, so request errors also show the empty
            // page.
            pagerState = STATE_PAGER_LOAD_EMPTY;
        }
        return pagerState;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        // A new adapter is created on every bind and given the items just loaded.
        adapter = new MyMesssageListAdapter(context, R.layout.my_message_list_item);
        ArrayList<MessageBean.Item> items = bean.getItem();
        adapter.setDatas(items);
        lvMessage.setAdapter(adapter);
    }

}
