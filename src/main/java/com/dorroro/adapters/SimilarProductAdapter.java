/*
 * Binds similar-product rows, each showing a small image, the detail name and a price, all from
 * one row layout.
 */
package com.dorroro.adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.SimilarProductBean;
import com.dorroro.utils.StringUtils;

import java.util.List;

public class SimilarProductAdapter extends SelfBaseAdapter<SimilarProductBean> {
    public SimilarProductAdapter(Context context, List<SimilarProductBean> datas) {
        super(context, datas);
        mDatas = datas;
    }

    @Override
    public void bindItemViewData(CommonViewHolder viewHolder, SimilarProductBean data, int position) {
        ImageView iv = viewHolder.getView(R.id.similar_iv_pic);
        TextView content = viewHolder.getView(R.id.similar_tv_content);
        TextView price = viewHolder.getView(R.id.similar_tv_price);
        // getSmallicon is a relative path appended to the site root, with the fallback picture
        // shown if Picasso cannot load it; an empty name or price is written as blank text.
        Picasso.with(mContext).load("https://www.shop.example" + data.getSmallicon()).error(R.mipmap.picture).into(iv);
        content.setText(StringUtils.isEmpty(data.getDetailName()) ? "" : data.getDetailName());
        price.setText(StringUtils.isEmpty(data.getPrice()) ? "" : data.getPrice());

    }

    @Override
    public int getItemLayoutId(int position) {
        // All rows share this one layout whatever the position.
        return R.layout.item_similar_product;
    }
}
