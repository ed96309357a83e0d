package Z4;

import android.content.Context;
import android.content.SharedPreferences;

import com.xx.blbl.AppController;

/** Stand-in for the update service's stored values (preferences file "AppCenter"). */
public final class d {
    private static SharedPreferences prefs() {
        return AppController.Companion.getContext().getSharedPreferences("AppCenter", Context.MODE_PRIVATE);
    }

    public static void r(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void p(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
