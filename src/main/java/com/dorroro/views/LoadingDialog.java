/*
 * A ProgressDialog that replaces its own content with a custom layout in onCreate and ignores the
 * back key, so it stays up until the code that showed it dismisses it. freedomShow calls show
 * first and then sizes the window, because onCreate runs during the first show.
 */
package com.dorroro.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.utils.DensityUtils;
import com.dorroro.utils.LogUtils;

/**
 * 自定义加载框
 */
public class LoadingDialog extends ProgressDialog {
    private TextView mProgressContent;

    private String progressText;

    private Context context;

    public LoadingDialog(Context context) {
        this(context, R.style.customDialogTheme);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        View rootView = View.inflate(context,
                R.layout.loading_window, null);
        setContentView(rootView);

        // Touches outside the window don't close it either, so only an explicit dismiss removes
        // it.
        setCanceledOnTouchOutside(false);
    }

    public void freedomShow(int width,int height){
        show();
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(width, height);
    }
    public void freedomShow(){
        // Uses an 85 dp square, converted to pixels for this context.
        freedomShow(DensityUtils.dp2px(context,85),DensityUtils.dp2px(context,85));
    }

    @Override
    public void onBackPressed() {
        // Only logs a fixed message. Skipping super keeps the dialog open when back is pressed.
        LogUtils.d("\u52a0\u8f7d\u6846\u6b63\u5728\u663e\u793a\u52a0\u8f7d\uff0c\u4e0d\u80fd\u70b9\u51fb\u8fd4\u56de\u3002");
    }
}
