/*
 * Lists account balance records, showing for each row the description, creation date, a type name
 * and a signed amount. getView inflates a row only when no view is recycled, keeps the four text
 * views in a ViewHolder stored as the view's tag, and then fills them from the record at that
 * position. The record's numeric type picks both the label from typeNames and whether the fee gets
 * a plus or a minus sign.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.beans.AccountDetailBean;

import java.util.ArrayList;

public class BalanceDetailListAdapter extends BaseAdapter {
    /**
     * Labels for record types 1 to 6, indexed by type minus one.
     */
    private  String[] typeNames;
    //声明变量
    private ArrayList<AccountDetailBean> list;
    private Context context;

    public BalanceDetailListAdapter(ArrayList<AccountDetailBean> list, Context context) {
        this.list = list;
        this.context = context;
        typeNames = new String[]{"账户充值", "佣金收入", "购买扣费", "提现", "资金冻结", "冻结资金返还"};
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.balance_detial_list_item, parent, false);
        }

        // A view without a holder tag gets one built below, so findViewById runs once per view and
        // later binds reuse the cached views.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.txtAmount = (TextView) convertView.findViewById(R.id.balance_detail_list_item_txt_amount);
            holder.txtType = (TextView) convertView.findViewById(R.id.balance_detail_list_item_txt_type);
            holder.txtDate = (TextView) convertView.findViewById(R.id.balance_detail_list_item_txt_time);
            holder.txtDesc = (TextView) convertView.findViewById(R.id.balance_detail_list_item_txt_desc);
            convertView.setTag(holder);
        }
        holder.txtDesc.setText(list.get(position).getDesc());
        holder.txtDate.setText(list.get(position).getCreateDate());

        // The type must hold an integer; a non-integer type, null included, makes parseInt throw
        // NumberFormatException and the row is not bound.
        int index = Integer.parseInt(list.get(position).getType());

        // Types 1, 2 and 6 show the fee with "+", and types 3, 4 and 5 with "-"; e.g. type 3 with
        // fee "12.5" reads "-12.50". Any other type leaves both views as they were.
        switch (index) {
            case 1:
                holder.txtType.setText(typeNames[0]);
                holder.txtAmount.setText("+" + String.format("%.2f", Float.parseFloat(list.get(position).getFee())));
                break;
            case 2:
                holder.txtType.setText(typeNames[1]);
                holder.txtAmount.setText("+" + String.format("%.2f", Float.parseFloat(list.get(position).getFee())));
                break;
            case 3:
                holder.txtType.setText(typeNames[2]);
                holder.txtAmount.setText("-" + String.format("%.2f", Float.parseFloat(list.get(position).getFee())));
                break;
            case 4:
                holder.txtType.setText(typeNames[3]);
                holder.txtAmount.setText("-" +String.format("%.2f", Float.parseFloat(list.get(position).getFee())));
                break;
            case 5:
                holder.txtType.setText(typeNames[4]);
                holder.txtAmount.setText("-" + String.format("%.2f", Float.parseFloat(list.get(position).getFee())));
                break;
            case 6:
                holder.txtType.setText(typeNames[5]);
                holder.txtAmount.setText("+" + String.format("%.2f", Float.parseFloat(list.get(position).getFee())));
                break;
        }
        return convertView;
    }

    /**
     * @Desc 内部类
     */
    class ViewHolder {
        TextView txtAmount;
        TextView txtType;
        TextView txtDate;
        TextView txtDesc;
    }
}
