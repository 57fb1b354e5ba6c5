package com.rd.recorder.util;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The one probe of what the device offers the recorder: a hardware H.264 encoder fed from GL
 * (the CameraPreview path, else SurfaceCamera), cameras, cores and the network.
 */
public class HardwareSupport {
    private static List<String> encoders;

    /**
     * Probed once: the H.264 encoders of the device (none below API 21).
     */
    public static List<String> getEncoders() {
        if (encoders == null) {
            List<String> found = new ArrayList<String>();
            if (Build.VERSION.SDK_INT >= 21) {
                for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                    for (String type : info.getSupportedTypes()) {
                        if (info.isEncoder() && "video/avc".equalsIgnoreCase(type)) {
                            found.add(info.getName());
                        }
                    }
                }
            }
            encoders = found;
        }
        return encoders;
    }

    public static boolean isSupported() {
        return !getEncoders().isEmpty();
    }

    /**
     * 1 encodes in hardware, 0 in software.
     */
    public static int getEncoderType() {
        return isSupported() ? 1 : 0;
    }

    public static boolean hasMultipleCameras() {
        return Camera.getNumberOfCameras() > 1;
    }

    public static boolean isHighEnd() {
        return Runtime.getRuntime().availableProcessors() >= 4;
    }

    /**
     * The encoder and the live transport are native on every device.
     */
    public static boolean needsNativeLibs() {
        return true;
    }

    /**
     * Camera.CameraInfo exists from Gingerbread on.
     */
    public static boolean usesCameraInfo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * 0 without a connection, 1 on Wi-Fi, 2 on any other network.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
