/*
 * Shows products whose sale price, team price and share flag the user edits in place; the host
 * reads results through getPrice, getTeamPriceState and getIsSelected or from the items. Each
 * inflated row gets its two text watchers once, and every bind stores the current position as the
 * tag of both fields and the share icon, so a watcher writes to the item that row now shows. All
 * three maps are keyed by position, so setDatas clears them. The user's org type and master flag
 * from UserBean decide whether the team price field shows and which price fills the cost view.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.beans.BestGoodBean;
import com.dorroro.beans.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditMyProductListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BestGoodBean> datas;//列表数据
    /**
     * Holds true for positions marked shared; an unshared position has no entry rather than false.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<>();//共享选中状态
    /**
     * Last typed sale price per position; addDatas sizes it to the item count, so every bindable
     * position has a slot.
     */
    private String[] salePrices;
    /**
     * Sale price per position. A cleared field, or a lone ".", is stored as "0".
     */
    private HashMap<Integer, String> price;
    /**
     * Team price per position as typed. A cleared field, or a lone ".", has no entry, as if never
     * typed.
     */
    private HashMap<Integer, String> teamPriceState = new HashMap<>();

    /**
     * Returns the live map itself, as getPrice and getIsSelected do, so the caller sees later
     * edits.
     */
    public HashMap<Integer, String> getTeamPriceState() {
        return teamPriceState;
    }

    /**
     * Starts with an empty list; salePrices stays null until setDatas or addDatas runs.
     */
    public EditMyProductListAdapter(Context context) {
        this.datas = new ArrayList<>();
        this.context = context;
        price = new HashMap<>();
    }

    /**
     * 绑定数据
     *
     * @param datas
     */
    public void setDatas(List<BestGoodBean> datas) {
        // The item list is cleared, and with it the share marks and prices kept by position for
        // the old data.
        this.datas.clear();
        isSelected.clear();
        price.clear();
        teamPriceState.clear();
        addDatas(datas);
    }

    /**
     * 添加数据
     *
     * @param datas
     */
    public void addDatas(List<BestGoodBean> datas) {
        // New items are appended after the existing ones, so the positions of earlier items do not
        // change.
        this.datas.addAll(datas);
        // The sale price array is resized to the new total; share marks and prices of the
        // earlier items stay.
        salePrices = new String[this.datas.size()];
    }

    public HashMap<Integer, String> getPrice() {
        return price;
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        Log.d("start_pos", position + "");
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_edit_product_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.lineTeamPrices = (LinearLayout) convertView.findViewById(R.id.edit_product_activity_list_item_line_team_price);
            viewHolder.lineSalePrice = (LinearLayout) convertView.findViewById(R.id.edit_product_activity_list_item_line_sale_price);
            viewHolder.edPrice = (EditText) convertView.findViewById(R.id.edit_product_activity_list_item_ed_price);
            viewHolder.edTeamPrice = (EditText) convertView.findViewById(R.id.edit_product_activity_list_item_txt_team_price);
            viewHolder.imgShare = (ImageView) convertView.findViewById(R.id.edit_product_activity_list_item_img_share);
            viewHolder.imgProduct = (ImageView) convertView.findViewById(R.id.edit_product_activity_list_item_img_product);
            viewHolder.txtCost = (TextView) convertView.findViewById(R.id.edit_product_activity_list_item_txt_cost);
            viewHolder.txtPname = (TextView) convertView.findViewById(R.id.edit_product_activity_list_item_txt_pname);
            viewHolder.txtSuggestPriceMax = (TextView) convertView.findViewById(R.id.edit_product_activity_list_item_txt_suggest_prices_max);
            viewHolder.txtSuggestPriceMin = (TextView) convertView.findViewById(R.id.edit_product_activity_list_item_txt_suggest_prices_min);

            final ViewHolder finalViewHolder1 = viewHolder;
            viewHolder.edPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The tag holds the position last bound to this view; e.g. typing "9.9" in row
                    // 3 stores "9.9" in salePrices[3], in price under 3 and as item 3's sale
                    // price.
                    int pos = (int) finalViewHolder1.edPrice.getTag();
                    // Empty input, or a lone ".", stores "0" in both the item and the map, so a
                    // cleared field reads as zero, not as the old price.
                    if (!TextUtils.isEmpty(s) && !".".equals(s.toString())) {
                        //1.修改时候的列表项的下标
                        Log.d("modify", "modify-->" + pos);
                        //2.修改时候列表项的金额
                        salePrices[pos] = s.toString().trim();

                        //填充数据2
                        price.put(pos, s.toString().trim());

                        //覆盖原来的金额
                        datas.get(pos).setSalePrice(s.toString().trim());
                    } else {
                        datas.get(pos).setSalePrice("0");
                        price.put(pos, "0");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            viewHolder.edTeamPrice.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Valid text is stored both in teamPriceState and as the item's team price;
                    // e.g. "5" typed in row 2 sets both to "5".
                    int pos = (int) finalViewHolder1.edTeamPrice.getTag();
                    if (!TextUtils.isEmpty(s) && !".".equals(s.toString())) {
                        //1.修改时候的列表项的下标
                        Log.d("modify", "modify-->" + pos);
                        //2.修改时候列表项的金额
                        teamPriceState.put(pos, s.toString().trim());

                        //覆盖原来的金额
                        datas.get(pos).setTeamPrice(s.toString().trim());
                    } else {
                        teamPriceState.remove(pos);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            convertView.setTag(viewHolder);
            // The position tags must be set before any setText below, since setting text runs the
            // watchers and they read these tags to pick the item.
            viewHolder.edTeamPrice.setTag(position);
            viewHolder.edPrice.setTag(position);
            viewHolder.imgShare.setTag(position);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A reused view gets the new position, so its existing watchers now update this item
            // instead of the one it showed before.
            viewHolder.edTeamPrice.setTag(position);
            viewHolder.edPrice.setTag(position);
            viewHolder.imgShare.setTag(position);
        }

        //根据出库单是否被共享过到显示是否被选中共享
        String isShareStock = datas.get(position).getIsShareStock();
        // A "1" flag adds the mark on every bind; other values neither add nor remove it, so only
        // the click handler below clears a mark.
        if ("1".equals(isShareStock)) {
            isSelected.put(position, true);
        }
        //点击切换共享状态
        final ViewHolder finalViewHolder = viewHolder;
        // A new listener is set on each bind so it captures this bind's position. A tap on an
        // unmarked item marks it shared in both the map and the item; a tap on a marked one
        // removes the mark and sets the item's flag to "0"; the icon is swapped at once.
        viewHolder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected.get(position) == null) {
                    //未共享时点击则共享
                    finalViewHolder.imgShare.setImageResource(R.mipmap.share_g3);
                    datas.get(position).setIsShareStock("1");
                    isSelected.put(position, true);
                } else {
                    //如果共享过被点击，则是取消共享
                    finalViewHolder.imgShare.setImageResource(R.mipmap.share_g2);
                    isSelected.remove(position);
                    datas.get(position).setIsShareStock("0");
                }
            }
        });

        String path = datas.get(position).getIcon1();

        // A non-empty icon path is prefixed with a fixed image host, and Picasso shows the picture
        // placeholder if loading fails; with an empty path no load starts.
        if (!TextUtils.isEmpty(path)) {
            path = new StringBuffer().append("https://www.images.example").append(path).toString();
            Picasso.with(context).load(path).error(R.mipmap.picture).into(viewHolder.imgProduct);
        }

        String name = datas.get(position).getName();//商品名称

        if (!TextUtils.isEmpty(name)) {
            viewHolder.txtPname.setText(name);
        }

        //设置建议零售价，最大最小
        String sugMax = datas.get(position).getMarketPrice();

        if (!TextUtils.isEmpty(sugMax)) {
            viewHolder.txtSuggestPriceMax.setText(sugMax);
        }

        String sugMin = datas.get(position).getPlatformPrice();

        if (!TextUtils.isEmpty(sugMin)) {
            viewHolder.txtSuggestPriceMin.setText(sugMin);
        }

        // This setText runs the sale price watcher for the current position, which records the
        // item's price in price, or "0" when it is empty or null and then also sets the item's
        // price to "0"; so the check below always finds an entry.
        viewHolder.edPrice.setText(datas.get(position).getSalePrice());

        //境界分销商的价格显示
        String type = UserBean.getInstance().getOrgType();
        // Org type "1" keeps the team price field only for a master user (isMaster "1") and shows
        // the team price as cost; any other or empty org type hides the field and shows the item's
        // prices value as cost.
        if (!TextUtils.isEmpty(type)) {
            if ("1".equals(type)) {
                //说明列表项处于境界分销商的层次，检验是否为经销商即是否为管理员
                String isMaster = UserBean.getInstance().getIsMaster();
                if (!TextUtils.isEmpty(isMaster)) {
                    if ("1".equals(isMaster)) {
                        //是经销商，保留团队价格一栏
                        String teamPrice = datas.get(position).getTeamPrice();
                        if (!TextUtils.isEmpty(teamPrice)) {
                        }
                    } else {
                        //不是经销商，隐藏团队价格一栏
                        viewHolder.lineTeamPrices.setVisibility(View.GONE);
                    }
                } else {
                    //不是经销商，隐藏团队价格一栏
                    viewHolder.lineTeamPrices.setVisibility(View.GONE);
                }

                //不管是不是经销商，处在境界，成本都显示团队价格
                String cost = datas.get(position).getTeamPrice();

                if (!TextUtils.isEmpty(cost)) {
                    viewHolder.txtCost.setText(cost);
                }
            } else {
                //处于非境界分销商的层次不管是经销商还是普通代理则只显示零售价格
                viewHolder.lineTeamPrices.setVisibility(View.GONE);
                String cost = datas.get(position).getPrices();
                if (!TextUtils.isEmpty(cost)) {
                    viewHolder.txtCost.setText(cost);
                }
            }
        } else {
            //排除掉可能是处于未知的层次中的分销商，全部只显示零售价
            viewHolder.lineTeamPrices.setVisibility(View.GONE);
            String cost = datas.get(position).getPrices();
            if (!TextUtils.isEmpty(cost)) {
                viewHolder.txtCost.setText(cost);
            }
        }

        // The icon is reset from the map on every bind, so a reused row shows this item's share
        // state.
        if (isSelected.get(position) != null && isSelected.get(position) == true) {
            viewHolder.imgShare.setImageResource(R.mipmap.share_g3);
        } else {
            viewHolder.imgShare.setImageResource(R.mipmap.share_g2);
        }

        // After the setText above this is the item's sale price or "0"; e.g. an item with an empty
        // sale price ends up showing "0".
        if (price.get(position) != null) {
            viewHolder.edPrice.setText(price.get(position));
            viewHolder.edPrice.clearFocus();
        } else {
            viewHolder.edPrice.setText("");
            viewHolder.edPrice.clearFocus();
        }

        // When no team price was typed, setting empty text fires the watcher, which leaves no entry
        // in teamPriceState and the item's team price as it is.
        if (teamPriceState.get(position) != null) {
            // Putting the typed team price back into the field runs the watcher again, which
            // writes the same value into the map and the item.
            viewHolder.edTeamPrice.setText(teamPriceState.get(position));
            viewHolder.edTeamPrice.clearFocus();
        } else {
            viewHolder.edTeamPrice.setText("");
            viewHolder.edTeamPrice.clearFocus();
        }

        return convertView;
    }

    /**
     * Caches the row's views and is stored as the row's tag, so findViewById runs once per
     * inflated row.
     */
    class ViewHolder {
        LinearLayout lineTeamPrices;
        LinearLayout lineSalePrice;
        EditText edPrice;
        EditText edTeamPrice;
        ImageView imgProduct;
        TextView txtPname;
        TextView txtSuggestPriceMax;
        TextView txtSuggestPriceMin;
        TextView txtCost;
        ImageView imgShare;
    }
}
