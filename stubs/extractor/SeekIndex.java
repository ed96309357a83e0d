package extractor;

/** Stand-in for a media library's seek index: the stream's duration in us. */
public interface SeekIndex {
    long getDurationUs();
}
