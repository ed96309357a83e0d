package app.measurement;

/** Stand-in for the analytics service's flags. */
public final class Flags {
    /** Time between engagement reports, in ms. */
    public static final Flag<Long> engagementInterval = new Flag<>(3600000L);

    public static final class Flag<T> {
        public final T value;

        Flag(T value) {
            this.value = value;
        }

        public T get(Object context) {
            return value;
        }
    }
}
