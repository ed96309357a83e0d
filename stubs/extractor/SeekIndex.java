package extractor;

/** Stand-in for a media library's seek index: where reading a stream starts. */
public interface SeekIndex {
}
