package seek;

import extractor.InputReader;
import extractor.SeekIndex;

/** Stand-in for a media library's seeker of a stream with a seek table. */
public interface StreamSeeker {
    SeekIndex getStartPosition();

    long consumePendingPosition(InputReader input);

    void seekTo(long position);
}
