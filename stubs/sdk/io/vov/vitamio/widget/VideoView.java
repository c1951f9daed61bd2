// Stand-in for Vitamio's VideoView: Android's own VideoView, reporting to Vitamio-style listeners.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends android.widget.VideoView {

    private MediaPlayer player;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                player = new MediaPlayer(mp);
                // Attached only once prepared, so earlier buffering percentages never reach the
                // listener; Vitamio registers it when opening the video.
                mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                        if (onBufferingUpdateListener != null) {
                            onBufferingUpdateListener.onBufferingUpdate(player, percent);
                        }
                    }
                });
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
                // Prepared means the first buffering is done: report it the way Vitamio does.
                if (onInfoListener != null) {
                    onInfoListener.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                }
            }
        });
        super.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                // Before preparation each event gets a new wrapper around Android's player, unlike
                // Vitamio, which passes its one MediaPlayer.
                return onInfoListener != null
                        && onInfoListener.onInfo(player != null ? player : new MediaPlayer(mp), what, extra);
            }
        });
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    /** Whether a prepared player is in place, one that stopPlayback has not released. */
    public boolean isValid() {
        return player != null;
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        player = null;
    }
}
