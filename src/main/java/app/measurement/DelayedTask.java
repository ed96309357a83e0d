/*
 * Runs a subclass's work on the main thread after a delay by posting one fixed runnable to a
 * handler shared by all instances. Scheduling first cancels any pending post of that runnable, so
 * repeated calls replace rather than stack. startedTime records when the current wait began and is
 * reset to zero on cancel.
 */
package app.measurement;

import android.os.Handler;
import common.NullChecks;
import handler.MainHandler;
import task.TaskRunnable;

public abstract class DelayedTask {
    public final AppContext context;

    public final TaskRunnable runnable;

    public volatile long startedTime;

    public static volatile MainHandler mainHandler;

    public DelayedTask(AppContext context) {
        NullChecks.checkNotNull(context);
        this.context = context;
        this.runnable = new TaskRunnable(4, this, context);
    }

    public abstract void run();

    public final void cancel() {
        this.startedTime = 0L;
        this.getHandler().removeCallbacks(this.runnable);
    }

    public final void schedule(long delayMillis) {
        this.cancel();
        // A negative delay only cancels, leaving startedTime at zero.
        if (delayMillis >= 0L) {
            this.startedTime = System.currentTimeMillis();
            if (!this.getHandler().postDelayed(this.runnable, delayMillis)) {
                this.context.logger().errors.log(delayMillis, "Failed to schedule delayed post. time");
            }
        }
    }

    public final Handler getHandler() {
        if (mainHandler != null) {
            return mainHandler;
        }
        synchronized (DelayedTask.class) {
            // The second check, under the class lock, keeps racing threads from each creating a
            // handler.
            if (mainHandler == null) {
                mainHandler = new MainHandler(this.context.getContext().getMainLooper(), 3);
            }
            return mainHandler;
        }
    }
}
