/*
 * Plays the video named by the url extra in a Vitamio VideoView with a media controller. While the
 * player buffers, it overlays a progress bar and texts showing download speed and buffered
 * percent. The activity registers itself as both info and buffering listener. onInfo pauses or
 * resumes playback and toggles the overlay when buffering starts or ends, and onBufferingUpdate
 * keeps the percent text current. Leaving through back stops playback before the activity
 * finishes.
 */
package com.dorroro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorroro.R;
import com.dorroro.utils.LogUtils;
import com.dorroro.utils.ToastUtils;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 功能：嵌入vitamio视频播放器的Activity
 */
public class VideoPlayingActivity extends Activity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener{

    private static final String TAG = VideoPlayingActivity.class.getSimpleName();
    private VideoView videoView;
    private ProgressBar pb;
    private TextView downloadRateView, loadRateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_palying);
        initView();
        initData();
    }
    private void initView() {
        videoView = (VideoView) findViewById(R.id.video_playing_activity_video_view);
        pb = (ProgressBar) findViewById(R.id.probar);
        downloadRateView = (TextView) findViewById(R.id.download_rate);
        loadRateView = (TextView) findViewById(R.id.load_rate);
    }
    private void initData() {
        //从Intent中获取视频路径
        final String path = getIntent().getStringExtra("url");
        // Without a url, only the toast is shown; no path or listeners are set, so the screen
        // stays empty until the user backs out.
        if(TextUtils.isEmpty(path)) {
            ToastUtils.showToast("没有资源路径！",this);
            return;
        }
        //设置VideoView参数
        videoView.setVideoPath(path);
        //让VideoView获取焦点
        videoView.requestFocus();
        //注册onInfo接口
        videoView.setOnInfoListener(this);
        //注册onBufferingUpdate异步接口
        videoView.setOnBufferingUpdateListener(this);
        videoView.setMediaController(new MediaController(this));
        // 设置播放倍率  参数为float类型
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // A speed of 1.0 is normal playback; a larger float plays faster.
                mediaPlayer.setPlaybackSpeed(1.0f);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogUtils.d(TAG,"未进来之前执行了几次");
        // Playback is stopped when the view reports either isPlaying or isValid, so a loaded but
        // paused video is stopped as well.
        if(videoView.isPlaying() || videoView.isValid()) {
            videoView.stopPlayback();
            LogUtils.d(TAG,"进来之后执行了几次");
        }
        super.finish();
    }

    /**OnInfoListener接口中的方法*/
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning true below marks every info event as handled, including codes that match no
        // case.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START://开始缓存，暂停播放
                // Buffering start pauses and shows the overlay only if the video was playing. Both
                // texts are cleared first, so stale values from an earlier stall never show.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    pb.setVisibility(View.VISIBLE);
                    downloadRateView.setText("");
                    loadRateView.setText("");
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END://缓存完成，继续播放
                // Buffering end always calls start and hides the overlay, so a video the user
                // paused before the stall resumes too.
                videoView.start();
                pb.setVisibility(View.GONE);
                downloadRateView.setVisibility(View.GONE);
                loadRateView.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED://显示下载速度
                // For this event, extra carries the rate; for example, 256 is shown as "256kb/s"
                // followed by two spaces.
                downloadRateView.setText(extra + "kb/s" + "  ");
                break;
            // An info code equal to MEDIA_ERROR_UNKNOWN closes the player screen.
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                finish();
                break;
        }
        return true;
    }

    /*OnBufferingUpdateListener接口中的方法*/
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is the buffered share reported by the player; for example, 40 shows "40%". The
        // text is visible only while the buffering overlay is up.
        loadRateView.setText(percent + "%");
    }
}
