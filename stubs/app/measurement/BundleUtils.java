package app.measurement;

import android.os.Bundle;

/** Stand-in for the analytics service's bundle helper. */
public final class BundleUtils {
    /** Copies from into to; existing keys of to are kept unless overwrite. */
    public static void mergeParams(Bundle from, Bundle to, boolean overwrite) {
        for (String key : from.keySet()) {
            if (overwrite || !to.containsKey(key)) {
                to.putAll(subset(from, key));
            }
        }
    }

    private static Bundle subset(Bundle from, String key) {
        Bundle one = new Bundle(from);
        for (String other : from.keySet()) {
            if (!other.equals(key)) {
                one.remove(other);
            }
        }
        return one;
    }
}
