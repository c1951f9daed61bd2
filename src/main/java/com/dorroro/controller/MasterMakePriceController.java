/*
 * Placeholder controller: initSuccessView returns no view, and loadPagerData always returns 0.
 */
package com.dorroro.controller;

import android.content.Context;
import android.view.View;

import com.dorroro.base.BaseController;

public class MasterMakePriceController extends BaseController {

    public MasterMakePriceController(Context context) {
        super(context);
    }

    @Override
    public View initSuccessView() {
        return null;
    }

    @Override
    public int loadPagerData() {
        return 0;
    }
}
