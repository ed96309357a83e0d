package media;

/** Stand-in for a media library's source handle. */
public class SourceHandle {
}
