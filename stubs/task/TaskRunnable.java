package task;

import app.measurement.DelayedTask;

/** Stand-in for a library's runnable; kind 4 runs a scheduled DelayedTask once. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object task;
    public final Object context;

    public TaskRunnable(int kind, Object task, Object context) {
        this.kind = kind;
        this.task = task;
        this.context = context;
    }

    @Override
    public void run() {
        if (kind == 4) {
            DelayedTask delayed = (DelayedTask) task;
            // A cancelled task (startedTime 0) does not run
            if (delayed.startedTime != 0L) {
                delayed.startedTime = 0L;
                delayed.run();
            }
        }
    }
}
