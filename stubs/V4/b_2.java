package V4;

import android.util.Log;

/** Stand-in for the update service's logger. */
public final class b_2 {
    public static void b(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
