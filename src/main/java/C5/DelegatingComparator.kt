package C5

import l0.t_2
import java.util.Comparator

/**
 * A Comparator that either delegates to a comparison function (kind 0)
 * or orders items by descending score.
 */
class DelegatingComparator(@JvmField val target: Any, @JvmField val kind: Int) : Comparator<Any?> {
    /**
     * Kind 0 returns the function's Number result truncated to Int; any other kind ranks items by
     * score.
     */
    override fun compare(t1: Any?, t2: Any?): Int {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val function = target as (Any?, Any?) -> Any?
                return (function.invoke(t1, t2) as Number).toInt()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val scoreProvider = target as t_2<Any?>
                // A higher score sorts first: with scores 5 and 3, compare returns 3 - 5 = -2.
                return scoreProvider.e(t2) - scoreProvider.e(t1)
            }
        }
    }
}
