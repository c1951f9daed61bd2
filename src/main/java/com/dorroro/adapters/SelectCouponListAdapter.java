/*
 * Lists coupons for the user to pick one, each row showing a label, expiry, amount and issuer name
 * beside a choice icon. setData replaces the list and addData appends; getView reuses row views
 * with a holder kept in the view tag. Tapping a choice icon clears checkMap, records that position
 * and coupon, and redraws the list, so the map holds at most one entry and only that row shows as
 * chosen. Callers read the pick through getCheckMap.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.beans.CouponBean;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCouponListAdapter extends BaseAdapter {

    private Context context;

    private ViewHolder viewHolder;

    private ArrayList<CouponBean.Item> items;

    /**
     * Keyed by list position, so appending through addData keeps a pick pointing at the same
     * coupon while setData must clear it.
     */
    private HashMap<Integer, CouponBean.Item> checkMap;

    public SelectCouponListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.checkMap = new HashMap<>();
    }

    /**
     * Replaces the whole list and drops the pick, which was keyed by a position of the old list.
     * addData appends instead, and both refresh the view. A null list argument makes addAll throw.
     */
    public void setData(ArrayList<CouponBean.Item> items){
        this.items.clear();
        checkMap.clear();
        addData(items);
    }

    public void addData(ArrayList<CouponBean.Item> items){
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if(items != null){
            count = items.size();
        }
        return count;
    }

    /**
     * Returns the live map rather than a copy, so a caller that changes it also changes which row
     * getView marks.
     */
    public HashMap<Integer,CouponBean.Item> getCheckMap(){
        return checkMap;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids; no stable id per coupon is kept.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if(view == null){
            // Inflated without a parent root. A fresh view has no tag yet, so the check below
            // builds its holder once and later reuses find it in the tag.
            view = LayoutInflater.from(context).inflate(R.layout.coupon_select_list_item, null, false);
        }

        viewHolder = (ViewHolder) view.getTag();
        if(viewHolder == null){
            viewHolder = new ViewHolder();
            viewHolder.imgChoice = (ImageView) view.findViewById(R.id.coupon_select_list_item_img_choice);
            viewHolder.txtAmount = (TextView) view.findViewById(R.id.coupon_select_list_item_txt_amount);
            viewHolder.txtDeadline = (TextView) view.findViewById(R.id.coupon_select_list_item_txt_deadline);
            viewHolder.txtSpname = (TextView) view.findViewById(R.id.coupon_select_list_item_txt_spname);
            viewHolder.txtCouponName = (TextView) view.findViewById(R.id.coupon_select_list_item_txt_name);
            view.setTag(viewHolder);
        }
        // Type "1" shows a fixed voucher label and type "2" shows a spend threshold. For example,
        // a consume price of "100" gives "满100可用". Other types, like empty fields below, clear
        // the text that a recycled row still shows.
        String type = items.get(position).getType();
        if("1".equals(type)){
            viewHolder.txtCouponName.setText("代金券");
        }else if("2".equals(type)){
            viewHolder.txtCouponName.setText("满" + items.get(position).getConsumePrice() + "可用");
        }else{
            viewHolder.txtCouponName.setText("");
        }
        String deadline = items.get(position).getFailureTime();
        if (!TextUtils.isEmpty(deadline)) {
            viewHolder.txtDeadline.setText(deadline);
        } else {
            viewHolder.txtDeadline.setText("");
        }

        String amount = items.get(position).getCouponsPrice();
        if (!TextUtils.isEmpty(amount)) {
            viewHolder.txtAmount.setText(amount);
        } else {
            viewHolder.txtAmount.setText("");
        }

        String spName = items.get(position).getSpName();
        if (!TextUtils.isEmpty(spName)) {
            viewHolder.txtSpname.setText(spName);
        } else {
            viewHolder.txtSpname.setText("");
        }

        viewHolder.imgChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first keeps the choice single: tapping another coupon drops the
                // previous one, and notifyDataSetChanged redraws every visible icon from the map.
                checkMap.clear();
                checkMap.put(position, items.get(position));
                viewHolder.imgChoice.setImageResource(R.mipmap.choice2_on);
                notifyDataSetChanged();
            }
        });

        // Both icon states are set explicitly so a recycled row that showed the tick loses it when
        // its new position is not the chosen one.
        if(checkMap.get(position) == null){
            viewHolder.imgChoice.setImageResource(R.mipmap.choice2);
        }else{
            viewHolder.imgChoice.setImageResource(R.mipmap.choice2_on);
        }

        return view;
    }

    class ViewHolder {
        ImageView imgChoice;
        TextView txtAmount;
        TextView txtSpname;
        TextView txtCouponName;
        TextView txtDeadline;
    }

}
