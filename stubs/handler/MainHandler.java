package handler;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for a library's handler on a given looper; kind tells its users apart. */
public class MainHandler extends Handler {
    public final int kind;

    public MainHandler(Looper looper, int kind) {
        super(looper);
        this.kind = kind;
    }
}
