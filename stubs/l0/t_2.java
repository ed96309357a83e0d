package l0;

/** Stand-in for a library's score function. */
public interface t_2<T> {
    int e(T item);
}
