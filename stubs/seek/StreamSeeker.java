package seek;

import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.SeekMap;

/** Stand-in for a media library's seeker of a stream with a seek table. */
public interface StreamSeeker {
    SeekMap getStartPosition();

    long consumePendingPosition(ExtractorInput input);

    void seekTo(long position);
}
