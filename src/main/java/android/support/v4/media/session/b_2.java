package android.support.v4.media.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's settings from the "BLBL" preferences file.
 */
public final class b_2 {
    private b_2() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("BLBL", Context.MODE_PRIVATE);
    }

    public static boolean y(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static int C(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    // Float settings (play speed, danmaku alpha) default to 1.0
    public static float B(Context context, String key) {
        return prefs(context).getFloat(key, 1.0f);
    }
}
