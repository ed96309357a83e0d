/*
 * Media3 AudioProcessor that acts as a peak-following compressor on 16-bit PCM, driven by the
 * settings in AudioLimiterConfig. configure() and flush() decide whether it is active and reload
 * the parameters. queueInput() copies each buffer into outputBuffer and computes a smoothed gain
 * from each frame's peak. It then scales that frame in place, and getOutput() hands the result
 * over. The output format equals the input format. currentGain carries across buffers until flush
 * resets it.
 */
package com.xx.blbl.audio;

import android.content.Context;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.AudioProcessor.AudioFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AudioLimiterProcessor implements AudioProcessor {
    /**
     * Compared against the encoding field of the AudioFormat; only this encoding is processed.
     */
    private static final int ENCODING_PCM_16BIT = 2;

    private final Context context;

    private AudioFormat format = AudioFormat.NOT_SET;
    private ByteBuffer outputBuffer = EMPTY_BUFFER;
    private boolean active;
    private boolean ended;
    private int sampleRate;
    private int channelCount;

    private float thresholdDb;
    private float ratio;
    private float makeupGain;
    private float attackMs;
    private float releaseMs;
    /**
     * Linear gain that is smoothed from frame to frame and carried between input buffers. flush()
     * sets it back to 1.
     */
    private float currentGain = 1f;

    public AudioLimiterProcessor(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public ByteBuffer getOutput() {
        // Hands out the pending output once and replaces it with EMPTY_BUFFER.
        ByteBuffer buffer = outputBuffer;
        outputBuffer = EMPTY_BUFFER;
        return buffer;
    }

    @Override
    public void queueEndOfStream() {
        ended = true;
    }

    @Override
    public boolean isEnded() {
        // Finished only after queueEndOfStream() was called and all output has been drained.
        return ended && !outputBuffer.hasRemaining();
    }

    @Override
    public AudioFormat configure(AudioFormat inputAudioFormat) {
        format = inputAudioFormat;
        sampleRate = inputAudioFormat.sampleRate;
        channelCount = inputAudioFormat.channelCount;
        // The processor is active only when the limiter is enabled and the format is 16-bit with a
        // positive sample rate and channel count. Otherwise isActive() reports false and no
        // parameters are loaded.
        active = AudioLimiterConfig.isEnabled(context)
                && inputAudioFormat.encoding == ENCODING_PCM_16BIT
                && sampleRate > 0
                && channelCount > 0;
        if (active) {
            loadParams();
        }
        return inputAudioFormat;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        if (!inputBuffer.hasRemaining()) {
            return;
        }
        // When inactive, the input is consumed and no output is produced.
        if (!active) {
            ((Buffer) inputBuffer).position(inputBuffer.limit());
            outputBuffer = EMPTY_BUFFER;
            return;
        }

        int size = inputBuffer.remaining();
        // Only whole 16-bit samples are processed. For example, 7 remaining bytes give 6, and the
        // stray byte is skipped at the end.
        size -= size % 2;
        // The output buffer grows only when too small; otherwise it is cleared and reused.
        ensureOutputCapacity(size);

        // Guards against a zero channel count so that every frame holds at least one sample.
        int channels = Math.max(channelCount, 1);
        int samplesInFrame = 0;
        int framePeak = 0;
        int frameStart = outputBuffer.position();

        // Each sample is copied unchanged while the absolute peak is tracked. Gain is applied in
        // place once a frame of one sample per channel is complete, so stereo frames are pairs of
        // samples.
        while (size >= 2) {
            short sample = inputBuffer.getShort();
            int abs = Math.abs(sample);
            if (abs > framePeak) {
                framePeak = abs;
            }
            outputBuffer.putShort(sample);
            samplesInFrame++;
            size -= 2;

            if (samplesInFrame >= channels) {
                applyFrameGain(frameStart, outputBuffer.position(), framePeak);
                frameStart = outputBuffer.position();
                samplesInFrame = 0;
                framePeak = 0;
            }
        }

        // A trailing partial frame is still scaled, using its own peak.
        if (samplesInFrame > 0) {
            applyFrameGain(frameStart, outputBuffer.position(), framePeak);
        }
        // Moves the input position past any leftover odd byte so the input reads as fully
        // consumed.
        if (inputBuffer.hasRemaining()) {
            ((Buffer) inputBuffer).position(inputBuffer.limit());
        }
        ((Buffer) outputBuffer).flip();
    }

    @Override
    public void flush() {
        outputBuffer = EMPTY_BUFFER;
        ended = false;
        currentGain = 1f;
        // Skipped while the format is still AudioFormat.NOT_SET, as it is after reset.
        if (format != AudioFormat.NOT_SET) {
            active = AudioLimiterConfig.isEnabled(context)
                    && format.encoding == ENCODING_PCM_16BIT
                    && format.sampleRate > 0
                    && format.channelCount > 0;
            if (active) {
                loadParams();
            }
        }
    }

    @Override
    public void reset() {
        // Clearing format after flush() means a later flush() skips reloading until configure()
        // runs again.
        flush();
        format = AudioFormat.NOT_SET;
        active = false;
        sampleRate = 0;
        channelCount = 0;
    }

    private void loadParams() {
        thresholdDb = AudioLimiterConfig.getThresholdDb(context);
        // Converts stored tenths to real values. For example, 120 becomes 12.0:1 and 15 becomes
        // 1.5x.
        ratio = AudioLimiterConfig.getRatioX10(context) / 10f;
        makeupGain = AudioLimiterConfig.getGainX10(context) / 10f;
        attackMs = AudioLimiterConfig.getAttackMs(context);
        releaseMs = AudioLimiterConfig.getReleaseMs(context);
        // Keeps the ratio at least 1 and the makeup gain positive, whatever the config returns.
        if (ratio < 1f) {
            ratio = 1f;
        }
        if (makeupGain <= 0f) {
            makeupGain = 1f;
        }
    }

    private void ensureOutputCapacity(int size) {
        if (outputBuffer.capacity() < size) {
            // Direct buffer in native byte order, which is the order used by the putShort and
            // getShort calls here.
            outputBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        } else {
            ((Buffer) outputBuffer).clear();
        }
    }

    private void applyFrameGain(int start, int end, int framePeak) {
        float targetGain = calculateTargetGain(framePeak);
        // The attack time applies when the gain must fall, and the release time when it rises.
        float timeMs = targetGain < currentGain ? attackMs : releaseMs;
        float coefficient = smoothingCoefficient(timeMs);
        // One-pole step toward the target. With coefficient 0.1, a gain of 1.0 moving toward 0.5
        // becomes 0.95.
        currentGain += (targetGain - currentGain) * coefficient;

        for (int i = start; i < end; i += 2) {
            // Scaled samples are rounded and then clamped to the 16-bit range, so gain above 1
            // saturates instead of wrapping.
            int value = Math.round(outputBuffer.getShort(i) * currentGain);
            if (value > Short.MAX_VALUE) {
                value = Short.MAX_VALUE;
            } else if (value < Short.MIN_VALUE) {
                value = Short.MIN_VALUE;
            }
            outputBuffer.putShort(i, (short) value);
        }
    }

    private float calculateTargetGain(int framePeak) {
        if (framePeak <= 0) {
            return makeupGain;
        }
        // Converts the peak to dB relative to full scale. A peak of 16384 gives 20 * log10(0.5) ≈
        // -6.02 dB.
        double levelDb = 20.0 * Math.log10(Math.max(framePeak / 32768.0, 0.000000001));
        if (levelDb <= thresholdDb) {
            return makeupGain;
        }
        // Worked example: threshold -24, ratio 12 and level -6 give an output of -24 + 18 / 12 =
        // -22.5 dB. That is a gainDb of -16.5, a linear gain of about 0.150, and about 0.224 after
        // a makeup gain of 1.5.
        double gainDb = thresholdDb + (levelDb - thresholdDb) / ratio - levelDb;
        return (float) (makeupGain * Math.pow(10.0, gainDb / 20.0));
    }

    private float smoothingCoefficient(float timeMs) {
        if (timeMs <= 0 || sampleRate <= 0) {
            return 1f;
        }
        // The coefficient is one over the time in samples, capped at 1. For example, 3 ms at 48000
        // Hz is 144 samples, giving about 0.0069; 250 ms gives 1/12000. A zero time or sample rate
        // jumps straight to the target.
        return Math.min(1f, 1f / Math.max(1f, (timeMs * sampleRate / 1000f)));
    }
}
