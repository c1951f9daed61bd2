/*
 * A search bar that swaps a placeholder label for an input group as soon as the text changes, and
 * swaps back once the field is empty. Every TextWatcher event from the EditText is forwarded to an
 * optional OnSearchTextChangedListener before the visibility toggle, and the delete icon clears
 * the text, which in turn fires the same watcher.
 */
package com.dorroro.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorroro.R;

/**
 *  搜索栏
 */

public class SearchBarView extends RelativeLayout {

    private Context mContext;
    private View mRootView;
    private ImageView mDeleteIv;
    private EditText mSearchEt;
    private TextView mCancelTv;
    private OnSearchTextChangedListener mListener;
    private TextView mBeforeTv;
    private LinearLayout mAfterGroup;

    public SearchBarView(Context context) {
        this(context, null);
    }

    /**
     * The XML-inflation constructor; the one-argument form passes null attrs. Views must be found
     * before listeners are attached to them.
     */
    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initListener();
    }

    private void initListener() {
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mListener != null) {
                    mListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.onTextChanged(s, start, before, count);
                }

                // Any change, including deletions, shows the input group; afterTextChanged then
                // restores the placeholder when the result is empty, so clearing ends with the
                // placeholder visible.
                mBeforeTv.setVisibility(GONE);
                mAfterGroup.setVisibility(VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    mListener.afterTextChanged(s);
                }

                if (s.length() == 0) {
                    mBeforeTv.setVisibility(VISIBLE);
                    mAfterGroup.setVisibility(GONE);
                }
            }
        });

        mDeleteIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the Editable goes through the watcher, so the listener sees the removal
                // and the empty-text branch restores the placeholder.
                mSearchEt.getEditableText().clear();
            }
        });
    }

    private void initView() {
        // Passing this as root attaches the layout to the bar, and the call returns the bar
        // itself, so mRootView refers to this view.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.view_search_bar, this);
        mDeleteIv = (ImageView) mRootView.findViewById(R.id.view_search_delete);
        mSearchEt = (EditText) mRootView.findViewById(R.id.view_search_et);
        mCancelTv = (TextView) mRootView.findViewById(R.id.view_search_cancle);
        mBeforeTv = (TextView) mRootView.findViewById(R.id.view_search_input_before);
        mAfterGroup = (LinearLayout) mRootView.findViewById(R.id.view_search_input_after);
    }

    public void setOnSearchTextChangedListener(OnSearchTextChangedListener listener) {
        // Only one listener is held; a later call replaces it, and null stops forwarding.
        this.mListener = listener;
    }

    public interface OnSearchTextChangedListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);
        void onTextChanged(CharSequence s, int start, int before, int count);
        void afterTextChanged(Editable s);
    }
}
