package l0;

import android.media.MediaCodec;

/** Stand-in for media's queued input parameters: index, size, crypto info, time, flags. */
public final class e {
    public int a;
    public int b;
    public MediaCodec.CryptoInfo c = new MediaCodec.CryptoInfo();
    public long d;
    public int e;
}
