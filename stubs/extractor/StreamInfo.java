package extractor;

/** Stand-in for a media library's stream info, which a table seek index refers to. */
public class StreamInfo {
}
