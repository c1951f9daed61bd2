// Stand-in for ShareSDK: a share platform; sharing hands the content on to Android's own share chooser.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    public Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike ShareSDK, which posts to the app this platform is named for, the name plays no part
     * here: only the title, text and link reach the same Android chooser, onComplete fires once
     * the chooser opens rather than when anything is shared, and onCancel is never called.
     */
    public void share(ShareParams sp) {
        Handler main = new Handler(Looper.getMainLooper());
        if (context == null) {
            report(main, new IllegalStateException("ShareSDK.initSDK was not called"));
            return;
        }
        String url = TextUtils.isEmpty(sp.url) ? sp.titleUrl : sp.url;
        String text = TextUtils.isEmpty(url) ? sp.text : (sp.text == null ? url : sp.text + " " + url);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, sp.title)
                .putExtra(Intent.EXTRA_TITLE, sp.title)
                .putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, sp.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            report(main, e);
            return;
        }
        report(main, null);
    }

    private void report(Handler main, final Throwable error) {
        if (listener == null) {
            return;
        }
        final PlatformActionListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    l.onError(Platform.this, ACTION_SHARE, error);
                }
            }
        });
    }

    public static class ShareParams {
        String title;
        String text;
        String titleUrl;
        String url;
        String imageUrl;
        String comment;
        String site;
        String siteUrl;
        int shareType;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
