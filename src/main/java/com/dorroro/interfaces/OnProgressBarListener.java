package com.dorroro.interfaces;

/**
 * 进度变化监听
 *
 */
public interface OnProgressBarListener {
    /**
     * 进度改变时回调
     *
     */
    public void onProgressChange(int current, int max);
}
