/*
 * Builds a dialog with a caller-chosen theme and content, centred on screen at a fixed pixel size,
 * and forwards the back key to an optional listener after the normal dialog handling. Every
 * constructor sets the content first and then calls initWindow, which writes gravity, width and
 * height into the window attributes.
 */
package com.dorroro.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dorroro.base.MyApplication;
import com.dorroro.utils.DensityUtils;

/**
 * 定制的对话框
 */
public class CustomDialog extends Dialog {
    /*********默认值******************/
    protected static int default_width = DensityUtils.dp2px(MyApplication.getContext(),340);
    /**
     * Both defaults are 340 dp converted to pixels once, when the class is first loaded, using the
     * application context.
     */
    protected static int default_height =DensityUtils.dp2px(MyApplication.getContext(),340);
    /*********监听********************/
    private OnBackPressedListener mListener;
    /**
     * 必须有的参数
     * @param context
     * @param layout
     * @param style
     */
    public CustomDialog(Context context, View layout, int style) {
        // Falls back to the 340 dp square defaults and delegates to the constructor that takes a
        // View.
        this(context, default_width, default_height, layout, style);
    }
    public CustomDialog(Context context, int width, int height, View layout, int style) {
        super(context, style);
        setContentView(layout);
        initWindow(width,height);
    }
    public CustomDialog(Context context, int width, int height, int layoutId, int style) {
        super(context, style);
        setContentView(layoutId);
        initWindow(width,height);
    }

    /**
     * 初始化属性
     * @param width
     * @param height
     */
    private void initWindow(int width, int height) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = width;
        params.height = height;
        window.setAttributes(params);
    }

    /**
     * 返回键监听接口
     */
    public interface OnBackPressedListener {
        void onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super cancels the dialog when it is cancelable, and only afterwards does the listener
        // run, so the listener sees a dialog that is already closing.
        super.onBackPressed();
        if (mListener != null) {
            mListener.onBackPressed();
        }
    }

    /**
     * Passing null removes the listener, because onBackPressed checks for null before calling it.
     */
    public void setOnBackPressedListener(OnBackPressedListener listener) {
        this.mListener = listener;
    }
}
