/*
 * Exercises FileCache in a temporary folder; files sized with setLength and dated with
 * setLastModified let the test control both the byte total and the age order.
 */
package C5

import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileCacheTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun file(name: String, bytes: Long, modified: Long) = File(folder.root, name).also {
        RandomAccessFile(it, "rw").use { raf -> raf.setLength(bytes) }
        it.setLastModified(modified)
    }

    @Test
    fun indexesTheFolderAtStartThenEvictsTheOldestToStayUnderTheCap() {
        val oldest = file("oldest", 30_000_000L, 1_000_000L)
        val older = file("older", 15_000_000L, 2_000_000L)
        folder.newFolder("sub")
        val cache = FileCache(folder.root)
        val deadline = System.currentTimeMillis() + 5000
        // The folder is indexed in the background after construction, so the test polls for up to
        // five seconds; the subfolder is not counted.
        while (cache.fileCount.get() < 2 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(2, cache.fileCount.get())
        assertEquals(45_000_000L, cache.totalBytes.get())
        assertEquals(1_000_000L, cache.fileTimes[oldest])

        val added = file("added", 10_000_000L, 0L)
        // Adding 10 MB on top of 45 MB evicts only the oldest 30 MB file, leaving 25 MB.
        FileCache.addFile(cache, added)
        assertFalse(oldest.exists())
        assertTrue(older.exists())
        assertEquals(25_000_000L, cache.totalBytes.get())
        assertEquals(setOf(older, added), cache.fileTimes.keys)
        // A file over the cap empties the cache and is still added
        val big = file("big", 60_000_000L, 0L)
        // Runs on a daemon thread with a bounded join so that an add that never returns fails the
        // test instead of hanging it.
        val adding = kotlin.concurrent.thread(isDaemon = true) { FileCache.addFile(cache, big) }
        adding.join(5000)
        assertFalse(adding.isAlive)
        assertEquals(setOf(big), cache.fileTimes.keys)
    }
}
