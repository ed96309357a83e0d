package t;

/** Stand-in for the danmaku library's math helper. */
public final class f_2 {
    private f_2() {
    }

    /** (a - b) * c + d: interpolates from d by the share c of the distance a - b. */
    public static float b(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }
}
