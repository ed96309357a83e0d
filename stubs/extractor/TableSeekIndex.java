package extractor;

/** Stand-in for a media library's table seek index: stream info, kind, first frame offset. */
public final class TableSeekIndex implements SeekIndex {
    public final StreamInfo info;
    public final int kind;
    public final long firstFrameOffset;

    public TableSeekIndex(StreamInfo info, int kind, long firstFrameOffset) {
        this.info = info;
        this.kind = kind;
        this.firstFrameOffset = firstFrameOffset;
    }
}
