package com.rd.recorder;

import android.os.RemoteException;

/**
 * A camera or recorder failure with the result code reported to the app (-1 when none is given).
 */
public class CameraError extends RemoteException {
    private final int code;

    public CameraError(String message) {
        this(-1, message);
    }

    public CameraError(int code, String message) {
        super(message);
        this.code = code;
    }

    public CameraError(int code, String message, Exception cause) {
        this(code, message);
        initCause(cause);
    }

    public int getCode() {
        return code;
    }
}
