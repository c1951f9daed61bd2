/*
 * Loads one page of the signed-in user's customers and inflates a screen with a swipe-refresh
 * layout around a list. loadPagerData sends the session key, currentPage and a page size of ten,
 * then maps the reply to the base class's load states. bindDataToSuccessView only defers to the
 * base class.
 */
package com.dorroro.controller;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.beans.CustomerBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.CustomerProtocol;

import java.util.HashMap;

public class CustomerController extends BaseController {

    private SwipeRefreshLayout refreshLayout;

    private ListView customerList;

    private CustomerProtocol protocol;

    private CustomerBean customerBean;

    /**
     * One-based page number sent as pageNumber; it starts at 1 and is only read here.
     */
    private int currentPage = 1;

    private int totalPage;


    public CustomerController(Context context) {
        super(context);
        protocol = new CustomerProtocol(context);
    }

    @Override
    public View initSuccessView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_my_customer, null, false);
        customerList = (ListView) view.findViewById(R.id.my_customer_activity_list_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.my_customer_activity_refresh_layout);
        return view;
    }


    @Override
    public int loadPagerData() {
        HashMap<String,String> param = new HashMap<>();
        param.put("sessionKey",UserBean.getInstance().getSessionKey());
        param.put("pageNumber",""+currentPage);
        param.put("pageSize","10");
        try {
            customerBean = protocol.loadDataFromNetWork(param);
            // A null bean, null items or zero items all count as EMPTY; any exception from the
            // protocol returns FAILED instead.
            if(customerBean == null ||customerBean.getItem() == null || customerBean.getItem().size() < 1){
                return STATE_PAGER_LOAD_EMPTY;
            }

        }catch (Exception e){
            e.printStackTrace();
            return STATE_PAGER_LOAD_FAILED;
        }

        return STATE_PAGER_LOAD_SUCCESS;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
    }
}
