package util;

/** Stand-in for a media library's search helper. */
public final class SearchUtils {
    /**
     * Index of the last point at or below value (below only, when not inclusive); 0 when value
     * is below every point.
     */
    public static int floorIndex(long[] points, long value, boolean inclusive) {
        int index = -1;
        for (int i = 0; i < points.length; i++) {
            if (points[i] < value || (inclusive && points[i] == value)) {
                index = i;
            } else {
                break;
            }
        }
        return Math.max(index, 0);
    }
}
