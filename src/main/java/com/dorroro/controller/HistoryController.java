/*
 * Shows the signed-in user's history list. loadPagerData fetches a HistoryBean over the network
 * using the session key, and the state code it returns tells the base controller whether to show
 * the list, the empty page or the failure page. After a successful load, bindDataToSuccessView
 * wraps the bean's items in HistoryAdapter, which draws each row with an image, a subtitle and a
 * checkbox. Each row's check state is stored on its HistoryItem in mHistoryBean, so it survives
 * row recycling while the list scrolls.
 */
package com.dorroro.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.base.CommonViewHolder;
import com.dorroro.base.SelfBaseAdapter;
import com.dorroro.beans.HistoryBean;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.HistoryProtocal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryController extends BaseController {
    private View mRootView;
    private ListView mHistoryList;
    private final HistoryProtocal mProtocal;
    private HistoryBean mHistoryBean;

    private final Map<String, String> mParams;
    private HistoryAdapter mHistoryAdapter;
    private final Activity mActivity;

    public HistoryController(Context context) {
        super(context);
        mProtocal = new HistoryProtocal(context);
        mActivity = (Activity) context;
        mParams = new HashMap<String, String>();
    }

    @Override
    public View initSuccessView() {
        // initEvent and bindDataToSuccessView both dereference mHistoryList, so this lookup has to
        // have run before either of them.
        mRootView = mLayoutInflater.inflate(R.layout.controller_history, null);
        mHistoryList = (ListView) mRootView.findViewById(R.id.controller_history_lv);
        return mRootView;
    }

    @Override
    protected View initPagerEmpty() {
        // The empty page is built in code rather than inflated, so it is just one centered,
        // light-gray line of text.
        TextView textView = new TextView(mContext);
        textView.setText("您还没有任何历史计划书！");
        textView.setTextSize(23);
        textView.setTextColor(Color.parseColor("lightgray"));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    public int loadPagerData() {
        try {
            // The map is cleared on every load so that only the current session key is sent, and
            // that key is read fresh from UserBean each time.
            mParams.clear();
            mParams.put("sessionKey", UserBean.getInstance().getSessionKey());
            mHistoryBean = mProtocal.loadDataFromNetWork(mParams);

            // A null bean and an item list of size zero both count as empty, while any exception
            // during the load yields the failure state instead.
            if (mHistoryBean == null || mHistoryBean.item.size() == 0) {
                return STATE_PAGER_LOAD_EMPTY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return STATE_PAGER_LOAD_FAILED;
        }
        return STATE_PAGER_LOAD_SUCCESS;
    }

    @Override
    public void initEvent() {
        mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void bindDataToSuccessView() {
        super.bindDataToSuccessView();
        // The adapter gets the bean's own item list, so the adapter and the checkbox listener
        // below read and write the same HistoryItem objects.
        mHistoryAdapter = new HistoryAdapter(mContext, mHistoryBean.item);
        mHistoryList.setAdapter(mHistoryAdapter);
    }

    /**
     * 访问数据的适配器
     */
    class HistoryAdapter extends SelfBaseAdapter<HistoryBean.HistoryItem> {

        public HistoryAdapter(Context context, List<HistoryBean.HistoryItem> list) {
            super(context, list);
        }

        @Override
        public void bindItemViewData(CommonViewHolder holder, HistoryBean.HistoryItem data, final int position) {
            ImageView imageView = (ImageView) holder.getView(R.id.item_suppler_plan_iv);
            TextView textView = (TextView) holder.getView(R.id.item_suppler_plan_tv);
            CheckBox checkBox = (CheckBox) holder.getView(R.id.item_suppler_check);

            // The image URL is the fixed host plus the item's picPath, and Picasso shows
            // R.mipmap.picture2 when loading fails.
            Picasso.with(mContext).load("https://www.market.example" + data.picPath).error(R.mipmap.picture2).into(imageView);
            textView.setText(data.subTitle);

            // The listener must be replaced before setChecked runs. A recycled view still holds
            // the previous row's listener, so calling setChecked first would write this row's
            // state into that other row's item. With the new listener in place, setChecked only
            // writes the item at position back to itself.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mHistoryBean.item.get(position).isChecked = isChecked;
                }
            });
            // This restores the stored state, so a row ticked at position 3 shows as ticked again
            // when its view is reused after scrolling.
            checkBox.setChecked(mHistoryBean.item.get(position).isChecked);
        }

        @Override
        public int getItemLayoutId(int position) {
            return R.layout.item_suppler_plan;
        }
    }
}
