// Stand-in for ShareSDK: keeps the context that platforms share from between initSDK and stopSDK.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void stopSDK(Context ctx) {
        context = null;
    }

    public static Platform getPlatform(String name) {
        return new Platform(context, name);
    }
}
