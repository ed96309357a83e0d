package v1;

/** Stand-in for the danmaku library's object pool: the type an action hands its pool over as. */
public class m_2 {
}
