/*
 * Shows a dialog pinned to the bottom of the screen at full display width, holding three buttons
 * whose click handlers the caller supplies through the three setters. The constructor inflates the
 * layout and sizes the window immediately, so the buttons exist as soon as the object is built and
 * a setter can be called right away.
 */
package com.dorroro.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dorroro.R;

public class AddConstumerDialog extends Dialog {
    private static final String TAG = "AddConstumerDialog";
    private Button mBt_addCustomer;
    private Button mBt_addContact;
    private Button mBt_import;
    private Context mContext;

    public AddConstumerDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.mContext=context;
        setAddConsumerDialog();
    }

    private void setAddConsumerDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_consumer, null);
        mBt_addCustomer = (Button) mView.findViewById(R.id.dialog_bt_constomer);
        mBt_addContact = (Button) mView.findViewById(R.id.dialog_bt_contact);
        mBt_import = (Button) mView.findViewById(R.id.dialog_bt_import);
        // The view is set as content before the window attributes change. The width is the display
        // width in pixels, so the sheet spans the whole screen at the bottom centre.
        super.setContentView(mView);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        params.width = width;
        window.setAttributes(params);
    }
    /**
     * Each setter replaces the listener on its own button. Until a setter is called, that button
     * does nothing when clicked.
     */
    public void setCustomerListener(View.OnClickListener onClickListener){
        mBt_addCustomer.setOnClickListener(onClickListener);
    }
    public void setContactListener(View.OnClickListener contactListener){
        mBt_addContact.setOnClickListener(contactListener);
    }
    public void setImportListener(View.OnClickListener importListener){
        mBt_import.setOnClickListener(importListener);
    }
}
