package metadata;

/** Stand-in for a media library's seek table: sorted sample points. */
public class SeekTable {
    public long[] points;

    public SeekTable(long[] points) {
        this.points = points;
    }
}
