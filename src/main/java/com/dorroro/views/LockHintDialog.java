/*
 * A fixed-size modal built on PayDialog that replaces its password layout with two buttons: one
 * closes it, the other opens SetPayPasswordActivity with a page-type extra. The base constructor
 * calls the overridden initData, initView and initEvent before this class's constructor body runs,
 * so the button fields are filled during super(...).
 */
package com.dorroro.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorroro.R;
import com.dorroro.activities.SetPayPasswordActivity;
import com.dorroro.base.MyApplication;
import com.dorroro.utils.DensityUtils;

public class LockHintDialog extends PayDialog {

    private Button cancle;
    private Button forgot;

    /**
     * Static, so these sizes exist before this(...) passes them to the base constructor; instance
     * fields would not yet be set at that point.
     */
    private static final int width = DensityUtils.dp2px(MyApplication.getContext(), 300.0F);
    private static final int height = DensityUtils.dp2px(MyApplication.getContext(), 100.0F);

    public LockHintDialog(Context context, int width, int height) {
        super(context, width, height);
    }

    public LockHintDialog(Context context) {
        this(context, width, height);
    }

    @Override
    protected void initView() {
        View mRootView = LayoutInflater.from(mContext).inflate(R.layout.lock_hint_dialog, null);
        cancle = (Button) mRootView.findViewById(R.id.lock_hint_dialog_cancle);
        forgot = (Button) mRootView.findViewById(R.id.lock_hint_dialog_forgot);
        setContentView(mRootView);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Left empty, so the base class's preference lookup and attempt counter are not set up for
     * this dialog.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SetPayPasswordActivity.class);
                intent.putExtra("pay_psw_pager_type", 2);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Empty, so the back key does nothing; with outside taps disabled in initView, the cancel
     * button is the only way to dismiss.
     */
    @Override
    public void onBackPressed() {}
}
