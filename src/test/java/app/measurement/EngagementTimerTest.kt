/*
 * Exercises EngagementTimer's engagement reporting, DelayedTask's scheduling and the seek members
 * of an EngagementTimer built with arguments, with the main looper driven by hand. The timer is
 * wired to a MeasurementComponent whose logger and analytics record what it emits, and it starts
 * with lastTime 5000 and pendingTime 4000. Each test clears the shared handler so it binds to this
 * test's looper, then gives the timer a fresh EngagementTask; the rescheduling interval comes from
 * Flags.
 */
package app.measurement

import android.os.Looper
import androidx.media3.extractor.FlacStreamMetadata
import java.time.Duration
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EngagementTimerTest {
    private val context = AppContext(RuntimeEnvironment.getApplication())
    private val component = MeasurementComponent(MeasurementApp())
    private val timer = EngagementTimer().apply { session = component; lastTime = 5000L; pendingTime = 4000L }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Before
    fun freshHandler() {
        // The shared handler is bound to this test's main looper
        DelayedTask.mainHandler = null
        timer.timer = EngagementTask(context, timer)
    }

    @Test
    fun sendEngagementLogsShortExposuresAndSendsTheRestThenReschedules() {
        // 5400 minus lastTime 5000 gives 400 ms, under the 1000 ms floor, so the exposure is only
        // logged and false comes back.
        assertFalse(timer.sendEngagement(5400L, false, false))
        assertEquals("Screen exposed for less than 1000 ms. Event not sent. time: 400", component.logger.timings.lines.single())
        assertTrue(component.analytics.events.isEmpty())

        // The sent _et of 3000 equals 7000 minus pendingTime 4000; afterwards both timestamps sit
        // at 7000.
        assertTrue(timer.sendEngagement(7000L, false, false))
        val event = component.analytics.events.single()
        assertEquals("_e" to 3000L, event.getString("name") to event.getLong("_et"))
        assertEquals(7000L to 7000L, timer.pendingTime to timer.lastTime)
        // The engagement task fires once the interval has passed, and sends again
        idleFor(Flags.engagementInterval.value - 1)
        assertEquals(1, component.analytics.events.size)
        idleFor(1)
        assertEquals(2, component.analytics.events.size)
    }

    @Test
    fun pausedTimedCallSendsNoEventAndKeepsPendingTime() {
        // With both flags true the call only records the 400 ms and returns true; lastTime moves
        // to 5400 while pendingTime stays at 4000.
        assertTrue(timer.sendEngagement(5400L, true, true))
        assertEquals("Recording user engagement, ms: 400", component.logger.timings.lines.single())
        assertTrue(component.analytics.events.isEmpty())
        assertEquals(4000L to 5400L, timer.pendingTime to timer.lastTime)
    }

    @Test
    fun delayedTaskRunsOnceWhenDueAndCancelOrNegativeTimeStopsIt() {
        var runs = 0
        val task = object : DelayedTask(context) { override fun run() { runs++ } }
        // A second schedule while one is pending does not add a second run.
        task.schedule(100L)
        task.schedule(100L)
        idleFor(300L)
        assertEquals(1, runs)
        task.schedule(100L)
        task.cancel()
        task.schedule(50L)
        // After cancel, the 50 ms schedule is replaced by a negative time, which leaves the task
        // stopped with startedTime back at 0.
        task.schedule(-1L)
        idleFor(200L)
        assertEquals(1 to 0L, runs to task.startedTime)
    }

    @Test
    fun seekFaceReportsThePendingPositionOnceAndSnapsToTheSeekTable() {
        val seeker = EngagementTimer(2, 10L)
        // The pending position is handed out once; the second read gives -1.
        assertEquals(-14L to -1L, seeker.consumePendingPosition(null) to seeker.consumePendingPosition(null))
        val table = FlacStreamMetadata.SeekTable(longArrayOf(0L, 100L, 200L), longArrayOf(0L, 50L, 90L))
        seeker.session = table
        seeker.seekTo(150L)
        assertEquals(-102L, seeker.consumePendingPosition(null))
        seeker.timer = FlacStreamMetadata(16, 16, 0, 0, 1000, 1, 16, 300L, arrayListOf(), arrayListOf()).copyWithSeekTable(table)
        // At sample rate 1000, 150_000 µs is sample 150; the table's floor point is sample 100 at
        // offset 50, and adding the constructor's 10 gives 60.
        assertEquals(10L + 50L, seeker.startPosition.getSeekPoints(150_000L).first.position)
        seeker.lastTime = -1L
        // With lastTime at -1, reading startPosition throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { seeker.startPosition }
    }
}
