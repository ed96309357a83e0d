/*
 * Holds a NormalEntryResumeCallback so it can be posted as a Runnable; running it takes no action.
 */
package C5;

public final class NormalEntryResumeTimeout implements Runnable {
    private final NormalEntryResumeCallback callback;

    public NormalEntryResumeTimeout(NormalEntryResumeCallback normalEntryResumeCallback) {
        this.callback = normalEntryResumeCallback;
    }

    @Override
    public void run() {
    }
}
