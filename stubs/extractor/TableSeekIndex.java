package extractor;

/** Stand-in for a media library's table seek index: stream info, first frame offset. */
public final class TableSeekIndex implements SeekIndex {
    public final StreamInfo info;
    public final int kind;
    public final long firstFrameOffset;

    public TableSeekIndex(StreamInfo info, int kind, long firstFrameOffset) {
        this.info = info;
        this.kind = kind;
        this.firstFrameOffset = firstFrameOffset;
    }

    @Override
    public long getDurationUs() {
        return info == null || info.sampleRate <= 0 ? 0L : info.totalSamples * 1000000L / info.sampleRate;
    }
}
