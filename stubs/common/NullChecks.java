package common;

/** Stand-in for a library's null check. */
public final class NullChecks {
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
