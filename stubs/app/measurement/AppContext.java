package app.measurement;

import android.content.Context;

/** Stand-in for the analytics service's context: the Android context, clock and logger. */
public class AppContext {
    private final Context context;
    private final Logger logger = new Logger();
    private final Object clock = new Object();

    public AppContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Object clock() {
        return clock;
    }

    public Logger logger() {
        return logger;
    }
}
