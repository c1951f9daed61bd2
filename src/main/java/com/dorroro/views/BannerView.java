/*
 * Turns an array of image URLs into a looping ViewPager carousel with one indicator dot per image,
 * and opens an activity, a web page or a browser on tap. setData runs an AsyncTask whose
 * completion builds pages and dots and starts a single-thread scheduler. The scheduler posts to a
 * Handler that advances the pager every 3 seconds. The pager reports a huge page count and reduces
 * positions with modulo, so swiping never reaches an end. Touch, attach and detach stop or restart
 * the scheduler, with isAutoPlay tracking whether it runs.
 */
package com.dorroro.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.dorroro.R;
import com.dorroro.activities.AskForAgentActivity;
import com.dorroro.activities.WebViewActivity;
import com.dorroro.beans.AdvertiseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerView extends FrameLayout {
    private static final String TAG = "BannerView";
    private Context context;
    /**
     * 图片轮播条目数量
     */
    private static final int IMAGE_COUNT = 5;
    /**
     * Set by the background task and read by initUI and instantiateItem. Its length fixes how many
     * pages and dots exist.
     */
    private String[] imageUrls;
    private List<ImageView> imageViewsList;
    private List<View> dotViewsList;
    private ViewPager viewPager;
    private boolean isAutoPlay = false;
    /**
     * Last pager position read by SlideShowTask and incremented by the handler. It is a raw pager
     * position that can grow far past the image count, not an index into imageUrls.
     */
    private int currentItem = 0; // 当前图片的索引号
    private static final int TIME_INTERVAL = 5;
    /**
     * Replaced on each startPlay call, because an executor that has been shut down cannot accept
     * new tasks.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private int count;
    /**
     * Ad entries used on tap. It starts as an empty list and transData ignores null, so it is
     * never null.
     */
    private List<AdvertiseBean.AdItem> mDatas;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        mDatas = new ArrayList<>();
    }

    /**
     * Only the URLs drive the pages. Tap targets come separately from transData and are looked up
     * by the same index.
     */
    public void setData(String[] url) {
        initData(url);
    }

    public void transData(List<AdvertiseBean.AdItem> item) {
        if (item != null) {
            mDatas = item;
        }
    }

    private void startPlay() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes after 1 second and then repeats every 3 seconds on the
        // executor's own thread.
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 3, TimeUnit.SECONDS);
        isAutoPlay = true;
    }

    // 停止轮播图切换
    private void stopPlay() {
        // shutdown stops further periodic runs. isAutoPlay going false lets onAttachedToWindow and
        // onPostExecute start a new executor.
        scheduledExecutorService.shutdown();
        isAutoPlay = false;
    }

    @Override
    protected void onAttachedToWindow() {
        // viewPager is set only in initUI, so reattaching resumes playback only after a URL list
        // has actually been shown.
        super.onAttachedToWindow();
        // 重新显示时继续轮播
        if (viewPager != null && !isAutoPlay)
            startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach ends the scheduler thread while the view is off screen.
        super.onDetachedFromWindow();
        // 离开界面时停止轮播
        if (isAutoPlay)
            stopPlay();
    }

    // 初始化数据
    private void initData(String[] url) {
        imageViewsList = new ArrayList<ImageView>();
        dotViewsList = new ArrayList<View>();
        // The array is wrapped so that AsyncTask hands it over as strings[0]. The lists are
        // recreated first, so each setData starts with empty page and dot lists.
        new GetListTask().execute(new String[][]{url});
    }

    /**
     * 异步设置图片地址
     */
    class GetListTask extends AsyncTask<String[], Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String[]... strings) {
            boolean result = true;
            try {
                // Only stores the reference. onPostExecute then runs on the UI thread, where
                // initUI builds the views.
                imageUrls = strings[0];
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                //图片地址设置完成后初始化UI
                initUI(context);
                // The guard keeps a second scheduler from starting if playback is already running.
                if (!isAutoPlay)
                    startPlay();
            }
        }
    }

    // 初始化views等UI
    private void initUI(Context context) {

        // With a null or empty array, it returns before anything is inflated, so viewPager remains
        // null.
        if (imageUrls == null || imageUrls.length == 0)
            return;

        // Inflates the slideshow layout directly into this FrameLayout, so the findViewById calls
        // below find its children.
        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);

        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);

        dotLayout.removeAllViews();
        // 热点个数与图片数量相等
        for (int i = 0; i < imageUrls.length; i++) {
            // 默认图片
            ImageView view = new ImageView(context);
            // These ImageViews are not the ones the pager displays, because instantiateItem
            // creates fresh ones. They fix the page count through imageViewsList.size().
            view.setTag(imageUrls[i]);
            if (i == 0)
                view.setBackgroundResource(R.mipmap.product);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageViewsList.add(view);

            ImageView dotView = new ImageView(context);
            dotView.setBackgroundResource(R.mipmap.circle_on);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12, 12);
            // 设置热点间距
            layoutParams.leftMargin = 4;
            layoutParams.rightMargin = 4;
            // 添加到布局里面
            dotLayout.addView(dotView, layoutParams);
            // Each dot starts as circle_on. Re-marking dot 0 as circle on every pass leaves only
            // the first dot selected when the loop ends.
            dotViewsList.add(dotView);
            // 默认选中第一个热点
            dotViewsList.get(0).setBackgroundResource(R.mipmap.circle);
        }

        // count is the modulo base for instantiateItem and onPageSelected. With 3 URLs, pager
        // position 7 shows image 7 % 3 = 1.
        count = imageViewsList.size();
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.addOnPageChangeListener(new MyPageChangeListener());
    }


    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are rebuilt per position, so removing the view is all the cleanup needed.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int newPosition = position % count;
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Picasso loads the URL into the new view asynchronously and shows picture2 if the
            // load fails.
            Picasso.with(context).load(imageUrls[newPosition]).error(R.mipmap.picture2).into(imageView);
            // The reduced index is what the tap handler uses to pick an ad entry, so mDatas must
            // line up with the URL array.
            onTouchViewPager(imageView, newPosition);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            // A single image gives a count of 1, so the pager can't be swiped and handleMessage
            // keeps the same item. Otherwise Integer.MAX_VALUE pages make the carousel look
            // endless.
            return imageViewsList.size() == 1 ? imageViewsList.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    // 当滑动视图时执行的操作
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        public void onPageScrollStateChanged(int arg0) {
            // arg0=1 表示手指滑动
            // arg0=2 表示滑动后自动播放
            // arg0=0 表示停止
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageSelected(int position) {
            // Reduced the same way as in instantiateItem. With 3 images, moving from position 4 to
            // 5 clears dot 1 and selects dot 2. oldPosition starts at 0 to match the dot chosen in
            // initUI.
            int newPosition = position % count;
            // 设置为白色，即选中状态
            dotViewsList.get(oldPosition).setBackgroundResource(R.mipmap.circle_on);
            dotViewsList.get(newPosition).setBackgroundResource(R.mipmap.circle);

            oldPosition = newPosition;
        }
    }

    // 处理ViewPager视图滑动、点击事件
    public void onTouchViewPager(View view, final int position) {
        // The listener returns true for every event. When the pager takes over a drag, this view
        // receives ACTION_CANCEL, which restarts playback below.
        view.setOnTouchListener(new OnTouchListener() {
            private int downX;
            private long downTime;

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // handler is the same one SlideShowTask posts to, so clearing it drops an
                        // advance that is already queued.
                        handler.removeCallbacksAndMessages(null); // 如果发送了还没得到执行，取消发送
                        downX = (int) event.getX();
                        downTime = System.currentTimeMillis();
                        stopPlay(); // 停止图片轮播
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP: // 响应用户点击图片
                        float upX = event.getX();
                        // A tap means less than 500 ms and less than 30 px of horizontal travel.
                        // For example, 200 ms and 12 px opens the item, while 600 ms falls into
                        // the else branch and only restarts playback.
                        long upTime = System.currentTimeMillis();
                        // 假定点击的条件:up和down距离小于30,时间不超过500毫秒
                        if ((upTime - downTime) < 500 && Math.abs(downX - upX) < 30) {
                            // 响应条目点击setOnPagerClick 默认图片 不响应
                            if (mDatas.size() != 0) {
                                // position was fixed when this page was created, so mDatas needs
                                // at least as many entries as there are URLs. type "0" opens the
                                // product activity with both id strings, "1" opens WebViewActivity
                                // with a title and path, and "2" opens the URL in a browser.
                                String type = mDatas.get(position).type;
                                String url = mDatas.get(position).viewUrl;
                                String title = mDatas.get(position).title;
                                String productIds = mDatas.get(position).productIds;
                                String productDIds = mDatas.get(position).productDIds;
                                if (type.equals("0")) {
                                    Intent proIntent = new Intent(context, AskForAgentActivity.class);
                                    proIntent.putExtra("productIds", productIds);
                                    proIntent.putExtra("ids", productDIds);
                                    context.startActivity(proIntent);
                                } else if (type.equals("1")) {
                                    Intent adIntent = new Intent(context, WebViewActivity.class);
                                    adIntent.putExtra("title", title);
                                    adIntent.putExtra("path", url);
                                    context.startActivity(adIntent);
                                } else if (type.equals("2")) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri CONTENT_URI_BROWSERS = Uri.parse(url);
                                    intent.setData(CONTENT_URI_BROWSERS);
                                    // Targets the stock browser component first. If it is missing,
                                    // the catch clears the component so any app that handles VIEW
                                    // for the URI can open it.
                                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                    try {
                                        context.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        // 没有系统浏览器时交给任一浏览器打开
                                        context.startActivity(intent.setComponent(null));
                                    }
                                }
                                // Playback restarts after the tap is handled, whichever type
                                // matched.
                                startPlay(); // 重新开始轮播
                            }
                        } else {
                            startPlay(); // 重新开始轮播
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // Cancel, such as when the pager takes over a swipe, restarts playback
                        // just as a release does.
                        startPlay(); // 重新开始轮播
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    // 轮播
    private class SlideShowTask implements Runnable {
        public void run() {
            synchronized (viewPager) {
                if (viewPager != null) {
                    currentItem = viewPager.getCurrentItem();
                    // This runs on the scheduler thread, so it only reads the current item and
                    // posts an empty message. The pager itself changes in handleMessage.
                    handler.obtainMessage().sendToTarget();
                }
            }
        }
    }


    private void destroyBitmaps() {

        for (int i = 0; i < IMAGE_COUNT; i++) {
            ImageView imageView = imageViewsList.get(i);
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
    }

    // 异步刷新
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler is bound to the looper of the thread that built this view. With more
            // than one image, currentItem goes up by one, for example from 4 to 5, and the pager
            // scrolls forward. With one image it reselects the same page.
            viewPager.setCurrentItem(count == 1 ? currentItem : ++currentItem);
        }
    };
}
