/*
 * Runs the invoice selection page. loadPagerData fetches the invoice types with the session key,
 * and bindDataToSuccessView shows the customer name from ConfirmOrderActivity.customer_name,
 * prefills the title and checks the row whose name matches the type passed in. A list click checks
 * one row and stores its index under the "position" preference. complete() then requires a title
 * and posts the stored row over EventBus before closing the activity. The "no invoice" row instead
 * posts an empty Item and closes at once.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.activities.ConfirmOrderActivity;
import com.dorroro.activities.CustomerChoiceList;
import com.dorroro.base.BaseController;
import com.dorroro.beans.BillBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.BillProtocol;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.SharePrefUtil;
import com.dorroro.utils.ToastUtils;
import com.dorroro.views.LoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BillController extends BaseController {
    // 选中状态：'1' 选中，'0' 未选中
    private final String isChecked = "1";
    private final String notChecked = "0";
    private static final String TAG = BillController.class.getSimpleName();
    private LinearLayout lineNoNeed;
    private ImageView imgNoNeed;
    private ListView lvBill;
    private BillAdapter adapter;
    private LinearLayout mLay_container;
    // 输入发票抬头的地方
    private EditText edInvoiceTitle;
    private BillProtocol protocol;
    /**
     * Rows from the last successful load; binding and list clicks flip their isCheck flags, and
     * the adapter draws straight from this list.
     */
    private List<BillBean.Item> item;
    /**
     * Kept so complete() can pick the chosen row from its item list by the stored index.
     */
    private BillBean bean;
    private LoadingDialog loadingDialog;
    /**
     * Shows the customer name; complete() copies its text back into
     * ConfirmOrderActivity.customer_name.
     */
    private TextView txtInvoiceHead;
    private RelativeLayout mRl_next;
    // 选择客户的请求码
    private static int CUSTOMER_REQUEST = 1;
    // 发票类型
    private String billType = "";
    /**
     * Title passed in by the caller; when it is non-empty the title box is shown and prefilled
     * with it.
     */
    private String billInfo = "";

    /**
     * The type and title describe an earlier choice, so reopening the page can show that choice
     * again.
     */
    public BillController(Context context, String type, String title) {
        super(context);
        protocol = new BillProtocol(context);
        this.billType = type;
        this.billInfo = title;
        loadingDialog = new LoadingDialog(context);
    }

    /**
     * Caches one row's views in the row's tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        public TextView mTv;
        public ImageView mIv;
    }

    @Override
    public View initSuccessView() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.activity_bill, null, false);
        lvBill = (ListView) view.findViewById(R.id.bill_activity_lv_bill_list);
        edInvoiceTitle = (EditText) view
                .findViewById(R.id.activity_bill_ed_invoice_title);
        lineNoNeed = (LinearLayout) view
                .findViewById(R.id.activity_bill_line_do_not_need_bill);
        imgNoNeed = (ImageView) view
                .findViewById(R.id.activity_bill_img_do_not_need_bill);
        mLay_container = (LinearLayout) view
                .findViewById(R.id.bill_ll_container);
        mRl_next = (RelativeLayout) view.findViewById(R.id.bill_rl_next);
        txtInvoiceHead = (TextView) view.findViewById(R.id.bill_et_head);
        return view;
    }

    @Override
    public int loadPagerData() {
        // Starts as failed, so an exception from the protocol reports failure.
        int state = STATE_PAGER_LOAD_FAILED;
        HashMap<String, String> param = new HashMap<>();
        param.put("sessionKey", UserBean.getInstance().getSessionKey());
        try {
            bean = protocol.loadDataFromNetWork(param);
            // A null bean reports an empty page and leaves item as it was.
            if (bean == null) {
                state = STATE_PAGER_LOAD_EMPTY;
            } else {
                item = bean.getItem();
                state = STATE_PAGER_LOAD_SUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        txtInvoiceHead.setText(ConfirmOrderActivity.customer_name);
        // The title box's visibility also tells complete() whether a title is required.
        if (billInfo != null && !"".equals(billInfo)) {
            mLay_container.setVisibility(View.VISIBLE);
            edInvoiceTitle.setText(billInfo);
        } else {
            mLay_container.setVisibility(View.GONE);
        }
        LogUtils.d(TAG,"对应的发票类型是"+billType);
        // Every row is reset first, then only the row whose name equals billType is checked, so at
        // most one is marked. An empty or unmatched type leaves none checked. The checked row's
        // position is stored as a click would store it (-1 for none), so complete() posts that row.
        SharePrefUtil.write(mContext, "position", "-1");
        for (int i = 0; i < item.size(); i++) {
            item.get(i).setIsCheck(notChecked);
            if ((!"".equals(billType)) && billType != null
                    && item.get(i).getBillName().equals(billType)) {
                item.get(i).setIsCheck(isChecked);
                SharePrefUtil.write(mContext, "position", new StringBuffer().append(i).toString());
            }
        }
        // The adapter is created on the first bind; later binds only refresh it.
        if (adapter == null) {
            adapter = new BillAdapter();
            lvBill.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the name, tabs and the rate as a percentage; for example, a tax rate of "0.5" becomes
     * 50.0 and shows as "name\t\t\t50.0%".
     */
    private String getText(BillBean.Item billBean) {
        float rate = Float.parseFloat(billBean.getTaxRate());
        rate = rate * 100;
        return new StringBuffer().append(billBean.getBillName())
                .append("\t\t\t").append(rate).append("%").toString();
    }

    @Override
    public void initEvent() {
        super.initEvent();
        lineNoNeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgNoNeed.setImageResource(R.mipmap.choice);
                // Stores an empty string, not an index, because no row applies.
                SharePrefUtil.write(mContext, "position", "");
                // Posts a new, empty Item and closes without the title check that complete()
                // applies.
                EventBus.getDefault().post(new BillBean.Item());
                ((Activity) mContext).finish();
            }
        });
        mRl_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the customer list for a result under CUSTOMER_REQUEST.
                Intent intent = new Intent(mContext, CustomerChoiceList.class);
                ((Activity) mContext).startActivityForResult(intent,
                        CUSTOMER_REQUEST);
            }
        });
        lvBill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Stores the index as a decimal string, for example 2 as "2", which complete()
                // parses back.
                SharePrefUtil.write(mContext, "position",
                        new StringBuffer().append(position).toString());
                // Choosing a row shows the title box and fills it with the customer name if one is
                // shown; otherwise the typed text stays.
                mLay_container.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(txtInvoiceHead.getText().toString())) {
                    edInvoiceTitle.setText(txtInvoiceHead.getText().toString());
                }
                // All flags are cleared before the clicked row is set, so only one row shows the
                // check mark.
                for (int i = 0; i < item.size(); i++) {
                    item.get(i).setIsCheck(notChecked);
                }
                item.get(position).setIsCheck(isChecked);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Saves the customer name first, then acts only when the page loaded; in any other state it
     * returns without closing.
     */
    public void complete() {
        ConfirmOrderActivity.customer_name = txtInvoiceHead.getText().toString();
        if (getCurrentState()==STATE_PAGER_LOAD_SUCCESS){
            // A hidden title box means neither a passed-in title nor a row click, so the page
            // closes without posting.
            if (mLay_container.getVisibility() != View.VISIBLE) {
                if (mContext != null) {
                    ((Activity) mContext).finish();
                }
                return;
            } else {
                // 发票抬头为必输项
                if (mLay_container.getVisibility() == View.VISIBLE
                        && TextUtils.isEmpty(edInvoiceTitle.getText()
                        .toString().trim())) {
                    ToastUtils.showToast("发票抬头不能为空！", mContext);
                    return;
                }
                // 读取选中的位置，没有值时为 -1
                String storedPosition = SharePrefUtil.read(mContext, "position",
                        "-1");
                // -1 means no row is checked; the page then closes without posting a bill.
                int index = Integer.parseInt(storedPosition);
                if (index != -1) {
                    BillBean.Item bill = bean.getItem().get(index);
                    LogUtils.d(TAG,edInvoiceTitle.getText().toString().trim()+"打印出来的是啥");
                    // 设置发票抬头
                    bill.setInvokeTitle(edInvoiceTitle.getText().toString().trim());
                    // 发送哪一个
                    EventBus.getDefault().post(bill);
                }
                ((Activity) mContext).finish();
            }
        }
    }

    public class BillAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows while no data has loaded.
            return (item != null) ? item.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (item != null) ? item.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LogUtils.d(TAG, "对应的位置 是" + position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext,
                        R.layout.bill_list_item_single_choice, null);
                holder.mIv = (ImageView) convertView
                        .findViewById(R.id.item_iv_choice);
                holder.mTv = (TextView) convertView
                        .findViewById(R.id.item_tv_type);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTv.setText(getText(item.get(position)));
            String isCheck = item.get(position).getIsCheck();
            // The check mark shows only for the "1" flag; rows are reused, so the mark must be set
            // or hidden on every call.
            if (isChecked.equals(isCheck)) {
                holder.mIv.setVisibility(View.VISIBLE);
            } else {
                holder.mIv.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Returns null before initSuccessView has run.
     */
    public EditText getInvoiceTitle() {
        if (edInvoiceTitle != null) {
            return edInvoiceTitle;
        } else {
            return null;
        }
    }

    /**
     * Returns null before initSuccessView has run.
     */
    public TextView getInvoiceHead() {
        if (txtInvoiceHead != null) {
            return txtInvoiceHead;
        } else {
            return null;
        }
    }

}
