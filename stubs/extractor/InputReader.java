package extractor;

/** Stand-in for a media library's input, handed to the seeker unread. */
public interface InputReader {
}
