/*
 * Builds the shared screen frame: onCreate inflates the header layout through the superclass
 * setContentView, and the overridden setContentView then inflates a subclass layout into the
 * content frame only. Subclasses must call super.onCreate before their own setContentView,
 * setTitle or $, because the header views and mContent are looked up there. The back button simply
 * finishes the activity.
 */
package com.dorroro.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorroro.R;

/**
 * Screen with the shared header: back, title and a "complete" button that is hidden until asked
 * for. setContentView puts the subclass's layout below the header.
 */
public class BaseUI extends BaseActivity {

    private TextView mHeadTitle;
    private TextView mCompleteBt;
    private FrameLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_base_ui);
        mHeadTitle = (TextView) findViewById(R.id.head_tv_title);
        mCompleteBt = (TextView) findViewById(R.id.head_tv_complete);
        mContent = (FrameLayout) findViewById(R.id.base_ui_content);
        findViewById(R.id.head_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clears the frame first, so a second call replaces the earlier layout instead of stacking
        // on it.
        mContent.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContent, true);
    }

    public void setTitle(String title) {
        mHeadTitle.setText(title);
    }

    public TextView getHeadTitle() {
        return mHeadTitle;
    }

    public TextView getCompleteBt() {
        return mCompleteBt;
    }

    /**
     * Shows or hides the complete button of the header.
     */
    public void setCompleteVisible(boolean visible) {
        mCompleteBt.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Generic lookup with an unchecked cast, so asking for the wrong T fails with
     * ClassCastException at the caller's assignment.
     */
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }
}
