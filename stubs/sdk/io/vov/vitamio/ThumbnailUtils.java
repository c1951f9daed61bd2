// Stand-in for Vitamio's ThumbnailUtils: a video's frame through MediaMetadataRetriever, sized by Android's ThumbnailUtils.
package io.vov.vitamio;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class ThumbnailUtils {

    public static Bitmap createVideoThumbnail(Context context, String path, int kind) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever(context);
        Bitmap bitmap;
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime(-1);
        } catch (Exception e) {
            return null;
        } finally {
            retriever.release();
        }
        if (bitmap != null && kind == MediaStore.Video.Thumbnails.MICRO_KIND) {
            bitmap = android.media.ThumbnailUtils.extractThumbnail(bitmap, 96, 96,
                    android.media.ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else if (bitmap != null && kind == MediaStore.Video.Thumbnails.MINI_KIND) {
            float scale = 512f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
        }
        return bitmap;
    }
}
