// Stand-in for the Tencent XG push SDK: the notification click an activity was opened by.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String title;
    private final String activityName;

    /**
     * XG's result also carries the message content and id.
     */
    XGPushClickedResult(String title, String activityName) {
        this.title = title;
        this.activityName = activityName;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult{title=" + title + ", activityName=" + activityName + "}";
    }
}
