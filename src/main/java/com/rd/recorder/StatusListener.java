package com.rd.recorder;

/**
 * Receives recorder status, warnings and errors as integer codes with message text.
 */
public interface StatusListener
{

    void onWarning(int i,String msg);

    void onRecordStatus(int code, int type, int supportSize);
    void onRecordFailed(int code,String msg);
    void onStopped(int code, String summary);

    void onPaused(int code, String summary);

    void onCameraError(int code, String summary);

    void onStarted(int code, String summary);

    void onReady(int code, String summary);
    
}
