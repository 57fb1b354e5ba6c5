/*
 * Each recorder event travels as an Intent with the same action. The "kind" extra says which event
 * it is, "recorderSourceType" which take it belongs to, and "result" and "result_info" give its
 * outcome. Each static factory fixes the kind, and sometimes the type and result as well.
 * onReceive reads the four extras back and calls exactly one abstract callback, so a subclass
 * registered for ACTION receives the events these factories build.
 */
package com.rd.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Builds the recorder's broadcasts (one action, "com.rd.car.RECORDER_MESSAGE") and, as a receiver,
 * hands each one to the callback for its kind. Record type 1 is a live stream, 2 a file.
 */
public abstract class BroadcastFactory extends BroadcastReceiver {
    static final String ACTION = "com.rd.car.RECORDER_MESSAGE";
    /**
     * Values of the "kind" extra. 0 is not among them; it is what onReceive sees when the extra is
     * missing, and it sends that case to onIdle.
     */
    private static final int START = 1, STOP = 2, RESULT = 3, SCREENSHOT = 4, ERROR = 5, CAMERA = 6,
            RECONNECT = 7;

    /**
     * All four extras are always put, so intents built here never rely on getIntExtra defaults on
     * the receiving side; info may be null.
     */
    private static Intent create(int kind, int type, int result, String info) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("kind", kind);
        intent.putExtra("recorderSourceType", type);
        intent.putExtra("result", result);
        intent.putExtra("result_info", info);
        return intent;
    }

    static Intent createStartIntent(int index, int type, int result, String info) {
        return create(START, type, result, info);
    }

    static Intent createStopIntent(int index, int type, int result, String info) {
        return create(STOP, type, result, info);
    }

    /**
     * A failure during a take; the caller puts "result" and "result_info".
     */
    static Intent createResultIntent(int index, int type) {
        // Starts with result -1 and no info, so if the caller adds nothing the receiver reports
        // -1.
        return create(RESULT, type, -1, null);
    }

    static Intent resultIntent(int index, int type) {
        return createResultIntent(index, type);
    }

    /**
     * A captured frame: flag 1 with its path, -1 on failure.
     */
    static Intent createBroadcast(int flag, String path) {
        // Type 0 here because onReceive ignores the type for SCREENSHOT; the path travels in
        // result_info.
        return create(SCREENSHOT, 0, flag, path);
    }

    static Intent errorIntent(int result, String info) {
        return create(ERROR, 0, result, info);
    }

    /**
     * A camera error; the caller puts "result" and "result_info".
     */
    static Intent intent() {
        return create(CAMERA, 0, -1, null);
    }

    /**
     * The camera could not be opened (-2).
     */
    static Intent messageIntent(String info) {
        return create(CAMERA, 0, -2, info);
    }

    static Intent statusIntent(String info) {
        // Type 1 with result 0 marks a reconnection status. onReceive ignores the type for
        // RECONNECT, so only the result tells this apart from the -23 timeout.
        return create(RECONNECT, 1, 0, info);
    }

    /**
     * Reconnecting timed out (-23).
     */
    static Intent timeoutIntent(String info) {
        return create(RECONNECT, 1, -23, info);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These defaults apply to an intent without the extras: type 0 (neither live nor file),
        // result -1 and info null.
        int type = intent.getIntExtra("recorderSourceType", 0);
        int result = intent.getIntExtra("result", -1);
        String info = intent.getStringExtra("result_info");
        // For example, kind 3 with type 1 and result -5 calls onLiveRecordFailed(context, -5,
        // info), while kind 3 with type 2 or 0 goes to onRecordFailed.
        switch (intent.getIntExtra("kind", 0)) {
            // START is the only kind with three branches: type 2 goes to onRecordBegin, 1 to
            // onLiveRecordBegin, and any other value, including the default 0, to onRecordCheck.
            case START:
                if (type == 2) {
                    onRecordBegin(context, result, info);
                } else if (type == 1) {
                    onLiveRecordBegin(context, result, info);
                } else {
                    onRecordCheck(context, result, info);
                }
                break;
            // STOP only separates live (1) from everything else, so type 0 ends in onRecordEnd
            // rather than a check callback.
            case STOP:
                if (type == 1) {
                    onLiveRecordEnd(context, result, info);
                } else {
                    onRecordEnd(context, result, info);
                }
                break;
            case RESULT:
                if (type == 1) {
                    onLiveRecordFailed(context, result, info);
                } else {
                    onRecordFailed(context, result, info);
                }
                break;
            case SCREENSHOT:
                onScreenshot(context, result, info);
                break;
            case ERROR:
                onError(result, info);
                break;
            case CAMERA:
                onCameraError(result, info);
                break;
            case RECONNECT:
                onReconnection(result, info);
                break;
            // A missing or unknown kind lands here, including intents with this action that create
            // did not build.
            default:
                onIdle(context);
        }
    }

    public abstract void onRecordProgress(Context context, int progress, int duration);

    public abstract void onCameraError(int result, String info);

    public abstract void onScreenshot(Context context, int flag, String path);

    public abstract void onIdle(Context context);

    public abstract void onError(int result, String info);

    public abstract void onReconnection(int result, String info);

    public abstract void onRecordCheck(Context context, int result, String info);

    public abstract void onRecordFailed(Context context, int result, String info);

    public abstract void onRecordEnd(Context context, int result, String info);

    public abstract void onRecordBegin(Context context, int result, String info);

    public abstract void onLiveRecordFailed(Context context, int flag, String info);

    public abstract void onLiveRecordEnd(Context context, int flag, String info);

    public abstract void onLiveRecordBegin(Context context, int flag, String info);
}
