package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's settings from the "BLBL" preferences file.
 */
public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("BLBL", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    // Float settings (play speed, danmaku alpha) default to 1.0
    public static float getFloat(Context context, String key) {
        return prefs(context).getFloat(key, 1.0f);
    }
}
