package extractor;

/** Stand-in for a media library's input: the read position. */
public interface InputReader {
    long getPosition();
}
