package app.measurement;

import android.content.Context;

/** Stand-in for the analytics service's context: the Android context and logger. */
public class AppContext {
    private final Context context;
    private final Logger logger = new Logger();

    public AppContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Logger logger() {
        return logger;
    }
}
