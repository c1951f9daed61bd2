/*
 * Screen titled 热销产品 whose whole content is a HotCakesController view. initView creates it and
 * adds it to the container, and initData then asks it to load its data.
 */
package com.dorroro.activities;

import com.dorroro.base.SelfBaseActivity;
import com.dorroro.controller.HotCakesController;

public class HotCakesActivity extends SelfBaseActivity {

    private HotCakesController mController;

    @Override
    public void initView() {
        setTitleBarContent("热销产品");
        mController = new HotCakesController(this);
        mContentContainer.addView(mController);
    }

    @Override
    public void initData() {
        mController.triggerLoadData();
    }
}
