/*
 * Fetches the list of shared strategies with no parameters and shows one material card per item.
 * Each card is tagged with its index into mShareStrategyBean.item. CustomListCardProvider.render
 * uses that tag to load the item's picture and title, and a tap on the picture opens
 * StrategyDetailsActivity with the item's marketIds. The loaded bean is shared state: cards read
 * from it whenever they render, long after loadPagerData returned. MyAdapter describes a list of
 * ideas followed by one extra arrow row, and calculateListHeight sizes a ListView to show all of
 * its rows.
 */
package com.dorroro.controller;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.CardProvider;
import com.dexafree.materialList.view.MaterialListView;
import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.StrategyDetailsActivity;
import com.dorroro.base.BaseController;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.ShareStrategyBean;
import com.dorroro.protocal.ShareStrategyProtocal;

import java.util.ArrayList;
import java.util.List;

public class ShareStrategyController extends BaseController {

    private static final String TAG = "ShareStrategyController";
    private final ShareStrategyProtocal mProtocal;
    /**
     * Written by loadPagerData and read by every card's render through its index, so the item list
     * must not shrink once cards are built.
     */
    private ShareStrategyBean mShareStrategyBean;
    private View mRootView;
    private MaterialListView mMaterialListView;


    public ShareStrategyController(Context context) {
        super(context);
        mProtocal = new ShareStrategyProtocal(context);
    }


    @Override
    public View initSuccessView() {

        mRootView = mLayoutInflater.inflate(R.layout.controller_share_strategy, null);

        mMaterialListView = (MaterialListView) mRootView.findViewById(R.id.share_material_listview);

        return mRootView;
    }

    @Override
    protected View initPagerEmpty() {
        // Reuses the base class's empty view and only replaces the text of its R.id.textView.
        View view = super.initPagerEmpty();
        TextView viewById = (TextView) view.findViewById(R.id.textView);
        viewById.setText("暂未发布攻略");
        return view;
    }

    @Override
    public int loadPagerData() {
        // EMPTY covers a null bean, a null item list and an empty list. Any exception is printed
        // and falls through to the FAILED return at the end.
        try {
            mShareStrategyBean = mProtocal.loadDataFromNetWork();
            if (mShareStrategyBean == null || mShareStrategyBean.item == null
                    || mShareStrategyBean.item.size() < 1) {

                return STATE_PAGER_LOAD_EMPTY;

            }
            return STATE_PAGER_LOAD_SUCCESS;

        } catch (Exception e) {
            e.printStackTrace();

        }


        return STATE_PAGER_LOAD_FAILED;
    }


    @Override
    public void bindDataToSuccessView() {

        // Relies on loadPagerData having reported success, since item is read without a null
        // check.
        fillArray(mShareStrategyBean.item.size());

    }

    private void fillArray(int size) {

        // Cards are gathered first and handed to the list adapter in one addAll call.
        List<Card> cardlist = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            cardlist.add(getCard(i));
        }
        mMaterialListView.getAdapter().addAll(cardlist);
    }

    private Card getCard(int position) {
        CustomListCardProvider customProvider = new CustomListCardProvider();
        // The tag is the item's index, and render casts it back to int. The layout set here is the
        // same one the provider sets in onCreated.
        return new Card.Builder(mContext).setTag(position).setDismissible().withProvider(customProvider)
                .setLayout(R.layout.provder_list_card)
                .endConfig()
                .build();
    }

    @Override
    public void onShowSuccessView() {

    }

    @Override
    public void initEvent() {
    }

    // array adapter
    private class MyAdapter extends SelfBaseAdapter<ShareStrategyBean.ShareInfoBean>{



        /**
         * Only chooses the arrow icon, up when true and down when false. setExpand does not redraw
         * anything, so the caller has to refresh the list.
         */
        private boolean isExpand = false;

        public MyAdapter(Context context, List<ShareStrategyBean.ShareInfoBean> datas) {
            super(context, datas);
        }

        public void setExpand(boolean isExpand) {
            this.isExpand = isExpand;
        }

        @Override
        public void bindItemViewData(CommonViewHolder holder,ShareStrategyBean.ShareInfoBean info, int position) {
            // info is null for the arrow row, which is why it is read only in the type-1 branch.
            if (getItemViewType(position) == 1) {
                TextView tvContent = (TextView) holder.getView(R.id.item_inner_tv_content);
                TextView tvName = (TextView) holder.getView(R.id.item_inner_tv_name);
                tvContent.setText(info.idea);
                tvName.setText(info.sellerName);
            } else {
                ImageView iv = (ImageView) holder.getView(R.id.view_load_more_iv);
                if (isExpand) {
                    iv.setImageResource(R.mipmap.up);
                } else
                    iv.setImageResource(R.mipmap.down);
            }
        }

        @Override
        public int getItemLayoutId(int position) {
            if (getItemViewType(position) == 1) {
                return R.layout.item_strategy_inner_view;
            } else {
                return R.layout.item_child_view_arrow;
            }
        }




        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        @Override
        public ShareStrategyBean.ShareInfoBean getItem(int position) {
            return (position < mDatas.size()) ? mDatas.get(position) : null;
        }

        @Override
        public int getItemViewType(int position) {
            // The index equal to the data size is the extra arrow row.
            return (position == mDatas.size()) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the ListView recycle idea rows and the arrow row separately, matching
            // the two layouts in getItemLayoutId.
            return 2;
        }
    }

    private class CustomListCardProvider extends CardProvider<CustomListCardProvider> {
        private ListAdapter mAdapter;
        private AdapterView.OnItemClickListener mOnItemClickListener;

        @Override
        protected void onCreated() {
            super.onCreated();
            setLayout(R.layout.provder_list_card);
        }

        public CustomListCardProvider setAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            // Lets an already shown card redraw when its adapter is replaced.
            notifyDataSetChanged();
            return this;
        }

        public ListAdapter getAdapter() {
            return mAdapter;
        }

        public AdapterView.OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }

        public CustomListCardProvider setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
            return this;
        }

        @Override
        public void render(@NonNull View view, @NonNull Card card) {

            // Unboxes the Integer tag set in getCard; a card built without a tag would fail here.
            final int position = (int) card.getTag();


            final ImageView imageView = (ImageView) view.findViewById(R.id.item_share_strategy_iv);
            // Null checks let this render cope with a layout that lacks one of the views.
            if (imageView != null) {

                // picPath is appended to a fixed host string. Picasso shows picture2 if the load
                // fails.
                Picasso.with(mContext).load("https://www.shop.example" +mShareStrategyBean.item.get(position).picPath).error(R.mipmap.picture2).into(imageView);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {



                        Intent intent = new Intent(getContext(), StrategyDetailsActivity.class);
                        // Reads the item at click time through the captured position and passes
                        // its marketIds under "extra_ids".
                        intent.putExtra("extra_ids",mShareStrategyBean.item.get(position).marketIds);
                        getContext().startActivity(intent);
                    }
                });
            }

            final TextView textView = (TextView) view.findViewById(R.id.item_share_strategy_tv);


            if (textView != null) {
                textView.setText(mShareStrategyBean.item.get(position).title);
            }


        }

        /**
         * 计算 高度
         * @param listView1
         */
        private void calculateListHeight(ListView listView1) {
            ListAdapter adapter = listView1.getAdapter();
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, listView1);
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView1.getLayoutParams();
            params.height = totalHeight ;
            listView1.setLayoutParams(params);
            listView1.requestLayout();
        }
    }
}
