/*
 * A FrameLayout that shows one of four page views: loading, failed, empty or content. The choice
 * follows mCurrentState. triggerLoadData runs the subclass's loadPagerData on a pool thread inside
 * an AsyncTask and stores the state code it returns. refreshUiForState then swaps the single child
 * view on the main thread. Subclasses supply initSuccessView and loadPagerData and may hook
 * preExecute, bindDataToSuccessView, initEvent, onShowSuccessView and onNetworkDisable. The
 * failure view's retry button calls triggerLoadData again, but only while clickEnable is true, so
 * retries are ignored while a load is in flight.
 */
package com.dorroro.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorroro.R;
import com.dorroro.utils.NetworkUtils;
import com.dorroro.utils.ThreadPoolUtils;
import com.dorroro.utils.ToastUtils;

public abstract class BaseController extends FrameLayout {
    /**
     * Starts in the loading state. refreshUiForState handles only the four constants below and has
     * no default branch, so any other value from loadPagerData leaves the frame with no children.
     */
    protected int mCurrentState = STATE_PAGER_LOAD;
    protected Context mContext;
    public static final int STATE_PAGER_LOAD = 1000;
    public static final int STATE_PAGER_LOAD_FAILED = 1100;
    public static final int STATE_PAGER_LOAD_EMPTY = 1200;
    public static final int STATE_PAGER_LOAD_SUCCESS = 1300;
    private View mLoadView;
    private View mLoadFailView;
    private View mSuccessView;
    private View mEmptyView;
    /**
     * Cleared in onPreExecute and set again in onPostExecute; only the retry button's listener
     * reads it.
     */
    private boolean clickEnable = true;
    protected LayoutInflater mLayoutInflater;
    protected Handler mMainHandler;

    public BaseController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mMainHandler = MyApplication.getMainHandler();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public BaseController(Context context) {
        this(context, null);
    }

    /**
     * Inflated once and cached, so every later call and every return to the loading state reuses
     * the same view instance.
     */
    protected View initPagerLoadView() {
        if (mLoadView == null) {
            mLoadView = mLayoutInflater.inflate(R.layout.content_pager_loading, null);
        }
        return mLoadView;
    }

    protected View initPagerLoadFailView() {
        if (mLoadFailView == null) {
            mLoadFailView = mLayoutInflater.inflate(R.layout.content_pager_load_fail, null, false);
            // The retry listener is attached only on the first inflation; later calls return the
            // cached view with its listener already in place.
            Button retryButton = (Button) mLoadFailView.findViewById(R.id.click_agin);

            retryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickEnable) {
                        triggerLoadData();
                    }
                }
            });
        }
        return mLoadFailView;
    }

    protected View initPagerEmpty() {
        if (mEmptyView == null) {
            mEmptyView = mLayoutInflater.inflate(R.layout.content_pager_of_empty, null);
        }
        return mEmptyView;
    }

    /**
     * Called once, the first time the success state is shown; the returned view is cached in
     * mSuccessView and reused on later successes.
     */
    public abstract View initSuccessView();

    public void bindDataToSuccessView() {
    }

    public void initEvent() {
    }

    /**
     * Runs on a pool thread, not the main thread, so it must not touch views; it must return one
     * of the STATE_PAGER_* codes, which becomes mCurrentState.
     */
    public abstract int loadPagerData();

    public void triggerLoadData() {

        // Either connectivity check passing is enough; otherwise a toast is shown and
        // onNetworkDisable runs, with state and views left unchanged.
        if (NetworkUtils.isNetConnected(mContext) || NetworkUtils.isWifiConnected(mContext)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    // On the main thread, before the background work starts: block retries, switch
                    // to the loading view, then run the subclass hook.
                    clickEnable = false;
                    mCurrentState = STATE_PAGER_LOAD;
                    refreshUiForState();
                    preExecute();

                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // The worker thread writes the result into the shared field, and
                    // refreshUiForState reads it in onPostExecute.
                    mCurrentState = loadPagerData();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Retries are re-enabled and the view is redrawn for the new state only when
                    // mContext is non-null.
                    if (mContext != null) {
                        clickEnable = true;
                        refreshUiForState();
                    }
                    super.onPostExecute(aVoid);
                }
            }.executeOnExecutor(ThreadPoolUtils.getInstance().getService());
        } else {
            ToastUtils.showToast("您当前网络不可用!", mContext);
            onNetworkDisable();
        }
    }

    protected void preExecute() {}

    /**
     * 是否检查网络连接的加载数据 检查的话,没有网络会弹Toast
     *
     * @param isCheckNetwork
     */
    public void triggerLoadData(boolean isCheckNetwork) {
        // With false, the same AsyncTask sequence runs without the connectivity check, so there is
        // no toast and no onNetworkDisable call.
        if (isCheckNetwork) {
            triggerLoadData();
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    clickEnable = false;
                    mCurrentState = STATE_PAGER_LOAD;
                    refreshUiForState();
                    preExecute();
                    super.onPreExecute();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    mCurrentState = loadPagerData();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    if (mContext != null) {
                        clickEnable = true;
                        refreshUiForState();
                    }
                    super.onPostExecute(aVoid);
                }
            }.executeOnExecutor(ThreadPoolUtils.getInstance().getService());
        }
    }

    protected void onNetworkDisable() {
    }

    /**
     * 根据状态刷新界面
     */
    private void refreshUiForState() {
        // Clears every child first, so after each call at most one page view is attached.
        removeAllViews();
        switch (mCurrentState) {
            case STATE_PAGER_LOAD:
                if (mLoadView == null) {
                    mLoadView = initPagerLoadView();
                }
                addView(mLoadView);
                break;
            case STATE_PAGER_LOAD_FAILED:
                if (mLoadFailView == null) {
                    mLoadFailView = initPagerLoadFailView();
                }
                addView(mLoadFailView);
                break;
            case STATE_PAGER_LOAD_EMPTY:
                if (mEmptyView == null) {
                    mEmptyView = initPagerEmpty();
                }
                addView(mEmptyView);
                break;
            case STATE_PAGER_LOAD_SUCCESS:
                // Only the view creation is cached; bindDataToSuccessView, initEvent and
                // onShowSuccessView run on every switch to success, including each successful
                // reload, so they must tolerate repeat calls.
                if (mSuccessView == null) {
                    mSuccessView = initSuccessView();
                }
                addView(mSuccessView);
                bindDataToSuccessView();
                initEvent();
                onShowSuccessView();
                break;
        }
    }

    public void onShowSuccessView() {

    }

    /**
     * Shows the content view directly, with no load; the removeAllViews here is repeated inside
     * refreshUiForState.
     */
    public void triggerSuccessView() {
        removeAllViews();
        mCurrentState = STATE_PAGER_LOAD_SUCCESS;
        refreshUiForState();
    }

    public void triggerEmptyView() {
        removeAllViews();
        mCurrentState = STATE_PAGER_LOAD_EMPTY;
        refreshUiForState();
    }

    /**
     * T is inferred from the assignment target, and the unchecked cast means a wrong type fails
     * with ClassCastException at the caller's assignment.
     */
    public <T extends View> T $(int id){
        return (T) findViewById(id);
    }

}
