package app.measurement;

/** Stand-in for the analytics service's engagement task: sends engagement when it fires. */
public class EngagementTask extends DelayedTask {
    public final EngagementTimer timer;

    public EngagementTask(AppContext context, EngagementTimer timer) {
        super(context);
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.sendEngagement(System.currentTimeMillis(), false, false);
    }
}
