/*
 * Takes one frame of a video file as a Bitmap through Vitamio's MediaMetadataRetriever and returns
 * null when the source can't be opened or the frame can't be read.
 */
package com.dorroro.utils;

import android.content.Context;
import android.graphics.Bitmap;

import io.vov.vitamio.MediaMetadataRetriever;

import java.io.IOException;

/**
 * 获取视频文件截图
 */
public final class VideoThumbnailUtils {

    public static Bitmap createVideoThumbnail(Context context, String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever(context);
        try {
            retriever.setDataSource(filePath);
            // Asks for the frame at time 5. On any exception, bitmap keeps its null value.
            bitmap = retriever.getFrameAtTime(5L);
        } catch(IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                // Runs in finally, so the retriever is released on success and on failure alike.
                retriever.release();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }
}
