package C5;

/** Stand-in for a library's two-argument compare function; answers a Number. */
public interface CompareFunction {
    Object invoke(Object a, Object b);
}
