package app.measurement;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for the analytics service's stored state: the last engagement time. */
public class PersistedState {
    public final AtomicLong engagement = new AtomicLong();
}
