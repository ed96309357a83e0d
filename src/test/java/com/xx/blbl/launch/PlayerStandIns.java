package com.xx.blbl.launch;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;
import androidx.media3.exoplayer.ExoPlayer;
import java.time.Duration;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * The device's part of playback under Robolectric: pass-through decoders for the formats the API
 * stand-in serves (H.264 video, PCM audio), a Surface for the player, and a clock that moves.
 */
public final class PlayerStandIns {
    private PlayerStandIns() {}

    public static void installDecoders() {
        add("video/avc", "c2.standin.avc.decoder");
        add("audio/raw", "c2.standin.raw.decoder");
    }

    private static void add(String mime, String name) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format);
        if (mime.startsWith("video")) caps.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(caps.build()).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
    }

    /** The surface a device's player view would give. */
    public static void giveSurface(ExoPlayer player) {
        if (player != null) player.setVideoSurface(new Surface(new SurfaceTexture(0)));
    }

    /** Lets the player and the main thread run for ms of the app's time, in 10 ms steps. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }
}
