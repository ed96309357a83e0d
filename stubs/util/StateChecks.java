package util;

/** Stand-in for a media library's state check. */
public final class StateChecks {
    public static void checkState(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }
}
