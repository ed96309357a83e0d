/*
 * Serves one of two roles depending on which methods are called, with the Object fields cast to
 * whatever that role expects. For engagement, session is the measurement component, timer is a
 * task restarted after each recorded span, and the longs mark the last recorded time and the start
 * of the span being measured. For FLAC seeking, timer is the stream metadata, session is a seek
 * table, lastTime is the first frame offset and pendingTime is a sample position handed out once.
 */
package app.measurement;

import android.os.Bundle;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.FlacSeekTableSeekMap;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.SeekMap;

public final class EngagementTimer implements seek.StreamSeeker {
    public Object timer;
    public Object session;
    public long pendingTime;
    public long lastTime;

    public EngagementTimer(int split, long length) {
        Assertions.checkState(timer == null);
        lastTime = length;
        pendingTime = length + split;
    }

    public EngagementTimer(String name, byte[] type, long length, long _length) {
        timer = name;
        session = type;
        lastTime = length;
        pendingTime = _length;
    }

    public boolean sendEngagement(long time, boolean pause, boolean timedTask) {
        MeasurementComponent listener = (MeasurementComponent) session;
        listener.verifyMainThread();
        listener.ensureSetup();
        MeasurementApp analytics = (MeasurementApp) listener.appInfo;
        if (analytics.isEnabled()) {
            PersistedState eventParams = listener.userState();
            eventParams.engagement.set(System.currentTimeMillis());
        }
        long timeDiff = time - lastTime;
        // Unless pausing, a span under 1000 ms is dropped without moving lastTime, so lastTime
        // 5000 and time 5600 give 600 and return false.
        if (!pause && timeDiff < 1000) {
            listener.logger().timings.log(timeDiff, "Screen exposed for less than 1000 ms. Event not sent. time");
            return false;
        }
        // Untimed calls measure from pendingTime and advance it: with pendingTime 2000, lastTime
        // 5000 and time 8000, _et is 6000, while a timed task reports 3000 and logs no event.
        timeDiff = !timedTask ? time - pendingTime : timeDiff;
        pendingTime = !timedTask ? time : pendingTime;
        listener.logger().timings.log(timeDiff, "Recording user engagement, ms");
        Bundle bundle = new Bundle();
        bundle.putLong("_et", timeDiff);
        boolean logUserIdOnAppEvent = !analytics.config.isRestricted();
        BundleUtils.mergeParams(listener.eventParams().buildParams(logUserIdOnAppEvent), bundle, true);
        if (!timedTask) {
            listener.analytics().logEvent("auto", "_e", bundle);
        }
        // Each recorded span moves lastTime and restarts the timer task with the flagged interval.
        lastTime = time;
        EngagementTask timerTask = (EngagementTask) timer;
        timerTask.cancel();
        timerTask.schedule((Long) Flags.engagementInterval.get(null));
        return true;
    }

    @Override
    public SeekMap getStartPosition() {
        Assertions.checkState(lastTime != -1);
        return new FlacSeekTableSeekMap((FlacStreamMetadata) timer, lastTime);
    }

    @Override
    public long consumePendingPosition(ExtractorInput input) {
        long l = -1;
        if (pendingTime >= 0) {
            // A pending position is reported once, encoded as a value below -1
            long _pendingTime = pendingTime;
            pendingTime = l;
            // A stored position of 10 returns -12, and later calls return -1 until seekTo stores a
            // new one.
            l = -(_pendingTime + 2L);
        }
        return l;
    }

    @Override
    public void seekTo(long position) {
        long[] points = ((FlacStreamMetadata.SeekTable) session).pointSampleNumbers;
        // This snaps to the last table point at or below position (the first, when below all).
        pendingTime = points[Util.binarySearchFloor(points, position, /* inclusive= */ true, /* stayInBounds= */ true)];
    }

    public EngagementTimer() {}
}
