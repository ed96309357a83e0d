package app.measurement;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the analytics service's logger: timing and error channels. */
public class Logger {
    public final Channel timings = new Channel("timings");
    public final Channel errors = new Channel("errors");

    public static final class Channel {
        public final String name;
        public final List<String> lines = new ArrayList<>();

        Channel(String name) {
            this.name = name;
        }

        /** Logs "message: value". */
        public void log(Object value, String message) {
            String line = message + ": " + value;
            lines.add(line);
            Log.d("Measurement", name + " " + line);
        }
    }
}
