// Stand-in for Vitamio: playback is Android's own, so there is no native library to set up.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean initialize(Context context) {
        // Always true with context unused, while Vitamio's own initialize can return false if its
        // libraries fail to load.
        return true;
    }
}
