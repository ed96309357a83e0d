/*
 * Checks DelegatingComparator both ways: with kind 0 and a two-argument function returning Long it
 * sorts ascending, with kind 1 and an l0.t_2 built from string length it puts the longest first.
 */
package C5

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DelegatingComparatorTest {
    @Test
    fun sortsByTheCompareFunctionOrByDescendingScore() {
        val words = listOf("ccc", "a", "bb")
        val byFunction = { a: Any?, b: Any? -> (a as String).compareTo(b as String).toLong() }
        assertEquals(listOf("a", "bb", "ccc"), words.sortedWith(DelegatingComparator(byFunction, 0)))
        val byLength = l0.t_2<String> { it.length }
        assertEquals(listOf("ccc", "bb", "a"), words.sortedWith(DelegatingComparator(byLength, 1)))
    }
}
