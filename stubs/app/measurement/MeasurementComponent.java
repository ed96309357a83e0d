package app.measurement;

import android.os.Bundle;
import android.os.Looper;

/** Stand-in for the analytics service's component: its app, state, logger and event sink. */
public class MeasurementComponent {
    public Object appInfo;
    public final PersistedState state = new PersistedState();
    public final Logger logger = new Logger();
    public final EventParams params = new EventParams();
    public final Analytics analytics = new Analytics();

    public MeasurementComponent(MeasurementApp app) {
        this.appInfo = app;
    }

    public void verifyMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }

    /** The stand-in is set up when built. */
    public void ensureSetup() {
    }

    public PersistedState userState() {
        return state;
    }

    public Logger logger() {
        return logger;
    }

    public EventParams eventParams() {
        return params;
    }

    public Analytics analytics() {
        return analytics;
    }

    /** The parameters every event carries; the user id only when allowed. */
    public static final class EventParams {
        public String userId;

        public Bundle buildParams(boolean withUserId) {
            Bundle bundle = new Bundle();
            if (withUserId && userId != null) {
                bundle.putString("_uid", userId);
            }
            return bundle;
        }
    }

    /** Keeps the logged events in order. */
    public static final class Analytics {
        public final java.util.List<Bundle> events = new java.util.ArrayList<>();

        public void logEvent(String origin, String name, Bundle params) {
            Bundle event = new Bundle(params);
            event.putString("origin", origin);
            event.putString("name", name);
            events.add(event);
        }
    }
}
