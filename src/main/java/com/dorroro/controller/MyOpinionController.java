/*
 * Provides a feedback entry page. initSuccessView inflates the layout and caches the user label,
 * the counter and the input field. bindDataToSuccessView shows the current user's name and focuses
 * the input. initEvent attaches a watcher that keeps a live character count and trims input past
 * 500 characters. Nothing is fetched, and callers read the typed text through getInputContent.
 */
package com.dorroro.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.base.BaseController;
import com.dorroro.beans.UserBean;
import com.dorroro.protocal.MyOpinionProtocal;
import com.dorroro.utils.ToastUtils;

public class MyOpinionController extends BaseController
{
    //
    // Constants
    //

    private static final String TAG = "MyOpinionController";

    //
    // Instance Attributes
    //

    private final MyOpinionProtocal mProtocal;

    /**
     * Assigned only in initSuccessView; bindDataToSuccessView and initEvent dereference these
     * views, so they depend on it having run first.
     */
    private View mRootView;
    private TextView mUserTv;
    private EditText mInputEt;
    private TextView mScanTv;

    //
    // Constructor
    //
    public MyOpinionController(Context context)
    {
        super(context);
        mProtocal = new MyOpinionProtocal(context);
    }

    //
    // Initialize
    //
    @Override
    public View initSuccessView()
    {
        mRootView = mLayoutInflater.inflate(R.layout.controller_my_opinion, null);
        mUserTv = (TextView) mRootView.findViewById(R.id.opinion_user_tv);
        mScanTv = (TextView) mRootView.findViewById(R.id.scan_text_size);
        mInputEt = (EditText) mRootView.findViewById(R.id.opinion_input_et);
        return mRootView;
    }

    @Override
    public int loadPagerData()
    {
        // Returns -1 and makes no request, since this page has no remote data to load.
        return -1;
    }

    @Override
    public void bindDataToSuccessView()
    {
        super.bindDataToSuccessView();
        mInputEt.requestFocus();

        String username = UserBean.getInstance().getName();
        mUserTv.setText(username);
    }

    @Override
    public void initEvent()
    {
        mInputEt.addTextChangedListener(new TextWatcher()
        {
            // temp holds the text last passed to onTextChanged; afterTextChanged reads its length,
            // which matches s for the same edit.
            CharSequence temp;
            int startPos, endPos;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                startPos = mInputEt.getSelectionStart();
                endPos = mInputEt.getSelectionEnd();
                // The counter shows the current length against the cap, e.g. 37 typed characters
                // give "37 / 500".
                mScanTv.setText(temp.length() + " / 500");
                if (temp.length() > 500)
                {
                    ToastUtils.showToast("你输入的字数已经超过了限制！", getContext());
                    // Removes from one position before the selection start through its end, which
                    // with a collapsed cursor is the character just typed. setText then fires this
                    // watcher again, and with the length back at 500 or less that pass only
                    // refreshes the counter. setSelection puts the cursor back at the saved start
                    // because setText moves it.
                    s.delete(startPos - 1, endPos);
                    int tempSelection = startPos;
                    mInputEt.setText(s);
                    mInputEt.setSelection(tempSelection);
                }
            }
        });
    }

    public String getInputContent()
    {
        // Returns null until initSuccessView has created the field.
        if (mInputEt != null)
        {
            return mInputEt.getText().toString();
        }
        return null;
    }
}
