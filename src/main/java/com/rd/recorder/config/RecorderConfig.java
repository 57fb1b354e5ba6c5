package com.rd.recorder.config;

/**
 * The recorder's settings: one video config and, while sound is on, one audio config.
 */
public class RecorderConfig {
    private final VideoConfig videoConfig = new VideoConfig();
    private final AudioConfig audioConfig = new AudioConfig();
    private boolean audioEnabled = true;

    public VideoConfig getVideoConfig() {
        return videoConfig;
    }

    public void setVideoConfig(VideoConfig config) {
        videoConfig.copyFrom(config);
    }

    /**
     * Null while sound is off, so no audio is captured.
     */
    public AudioConfig getAudioConfig() {
        return audioEnabled ? audioConfig : null;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    /**
     * What the recorder is told about the take: with sound (1) or without (0).
     */
    public int[] getRecordConfig() {
        return new int[]{audioEnabled ? 1 : 0};
    }

    /**
     * Values are copied, so holders of this instance see the change.
     */
    public void copyFrom(RecorderConfig config) {
        videoConfig.copyFrom(config.videoConfig);
        audioEnabled = config.audioEnabled;
    }
}
