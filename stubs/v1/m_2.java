package v1;

import java.util.ArrayDeque;

/** Stand-in for the danmaku library's object pool: keeps freed objects for reuse. */
public class m_2 {
    public final ArrayDeque<l_2> free = new ArrayDeque<>();

    public void free(l_2 object) {
        object.reset();
        free.push(object);
    }
}
