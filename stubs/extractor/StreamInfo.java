package extractor;

/** Stand-in for a media library's stream info: sample rate and sample count. */
public class StreamInfo {
    public int sampleRate;
    public long totalSamples;

    public StreamInfo(int sampleRate, long totalSamples) {
        this.sampleRate = sampleRate;
        this.totalSamples = totalSamples;
    }
}
