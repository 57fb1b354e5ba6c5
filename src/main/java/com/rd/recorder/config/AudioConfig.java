package com.rd.recorder.config;

/**
 * Audio capture settings handed to the recorder: 44.1 kHz, mono, 16 bits a sample.
 */
public class AudioConfig {
    private int sampleRate = 44100;
    private int channels = 1;
    private int bitsPerSample = 16;

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    /**
     * In the order the native recorder reads them: sample rate, channels, bits per sample.
     */
    public int[] toInts() {
        return new int[]{sampleRate, channels, bitsPerSample};
    }
}
