package v1;

/** Stand-in for the danmaku library's poolable type: an object a pool can reset. */
public interface l_2 {
    void reset();
}
