package app.measurement;

/** Stand-in for the analytics service's app: enabled flag and config. */
public class MeasurementApp {
    public boolean enabled = true;
    public final Config config = new Config();

    public boolean isEnabled() {
        return enabled;
    }

    public static final class Config {
        public boolean restricted;

        public boolean isRestricted() {
            return restricted;
        }
    }
}
