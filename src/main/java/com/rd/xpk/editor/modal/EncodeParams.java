package com.rd.xpk.editor.modal;

/**
 * VirtualVideo Export Parameters Class
 */
public class EncodeParams {
    private final int defaultWidth = 480;
    private final int defaultBitrate = 512 * 1024;
    private final int defaultFrameRate = 30;
    /**
     * Flat array handed to the encoder. Slots: 1-2 source size, 3 bitrate, 4 frame rate, 5-6
     * encode size, 7-8 output size, 10 preset, 11 custom value, 12 low power, 13 video mode, 14
     * extra option, 9 duration, 15 has audio. Unset slots stay 0.
     */
    private int[] params = new int[20];

    public EncodeParams() {
        applyDefaults();
    }

    public int[] toIntArray() {
        return getParams();
    }

    public void setDuration(int duration) {
        params[9] = duration;
    }

    /** Whether the media has an audio track. */
    public void setFlag(boolean hasAudio) {
        params[15] = hasAudio ? 1 : 0;
    }

    public void setOption(int option) {
        setCustomValue(option);
    }

    public void setOption(boolean video) {
        setVideoMode(video);
    }

    public int getPreset() {
        return params[10];
    }

    /**
     * set extra option value.
     *
     * @param customMode option value.
     */
    public void setExtraOption(int customMode) {
        params[14] = customMode;
    }

    /**
     * get Bitrate.
     */
    public int getBitrate() {
        return params[3];
    }

    /**
     * set export file bitrate.
     *
     * @param bitrate bitrate in bps.
     */
    public void setBitrate(int bitrate) {
        params[3] = bitrate;
    }

    /**
     * set the source image size.
     */
    public void setSourceSize(int width, int height) {
        params[1] = width;
        params[2] = height;
    }

    public void setLowPower(boolean lowPower) {
        params[12] = lowPower ? 1 : 0;
    }

    /**
     * apply default params: 1 Mbps, 15 fps, 640x360.
     */
    public void applyDefaults() {
        // 512 * 1024 * 2 = 1048576 bps, and 30 / 2 = 15 fps.
        setBitrate(defaultBitrate * 2);
        setFrameRate(defaultFrameRate / 2);
        setSize(640, 360);
        setOutputSize(640, 360);
        setSourceSize(640, 360);
    }

    /**
     * get encoding height.
     */
    public int getHeight() {
        return params[6];
    }

    /**
     * set custom value.
     *
     * @param paramName custom value.
     */
    public void setCustomValue(int paramName) {
        params[11] = paramName;
    }

    /**
     * get the encode params array.
     *
     * @return a encode params array.
     */
    public int[] getParams() {
        // Returns the live array, so changes made by the caller alter these params.
        return this.params;
    }

    /**
     * get encoding width.
     */
    public int getWidth() {
        return params[5];
    }

    /**
     * set preset.
     *
     * @param preset preset value.
     */
    public void setPreset(int preset) {
        params[10] = preset;
    }

    /**
     * set encoding width and height.
     *
     * @param width  width in pixel.
     * @param height height in pixel.
     */
    public void setSize(int width, int height) {
        params[5] = width;
        params[6] = height;
    }

/**
 * get encoding frameRate.
 */
    public int getFrameRate() {
        return params[4];
    }

/**
 * set encoding frameRate.
 */
    public void setFrameRate(int frameRate) {
        params[4] = frameRate;
    }

/**
 * set output file size.
 *
 * @param width  width in pixel.
 * @param height height in pixel.
 */
    public void setOutputSize(int width, int height) {
        params[7] = width;
        params[8] = height;
    }

/**
 * set video mode flag.
 */
    public void setVideoMode(boolean video) {
        params[13] = video ? 1 : 0;
    }

/**
 * get a printable string for encoding params.
 *
 * @return printable string for encoding params.
 */
    @Override
    public String toString() {
        return String.format("vw:%d,vh:%d,bitrate:%d,frame rate:%d", getWidth(), getHeight(), getBitrate(), getFrameRate());
    }
}
