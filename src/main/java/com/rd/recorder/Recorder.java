/*
 * Drives one native encoder instance that either streams (type 1) or records locally (type 2).
 * Configuration calls go straight to the native initialize method with a numeric selector, while
 * start, stop, frame encoding and periodic progress reports are queued to a dedicated
 * HandlerThread and run in handleMessage. Native results are mapped through errorTable to app
 * codes and reported as broadcasts built by BroadcastFactory and, after an encode failure, as a
 * message to notifyHandler. The recording, starting and stopping flags, guarded by the instance
 * lock, keep callers and the worker thread from starting or stopping twice. After release the
 * worker handler is null, so frames and queued messages are ignored.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rd.recorder.config.AudioConfig;
import com.rd.recorder.config.VideoConfig;
import com.rd.recorder.util.HardwareSupport;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
class Recorder implements Handler.Callback
{
    private int recordId;
    /**
     * Used in the worker thread name, as the first field of the start string and in the start and
     * stop broadcasts.
     */
    private int recordIndex = 0;
    /**
     * startRecord accepts only 1 and 2; the type also decides the fallback error codes and whether
     * progress is reported.
     */
    private int recordType = 0;
    private Context context;
    private String outputUrl = null;
    private EGLContext eglContext;
    private Handler notifyHandler;

    /**
     * Passed with every texture frame to native encoding; written under the instance lock.
     */
    private int encodeMode;

    Recorder(Context context, int index, Handler notifyHandler)
    {
        this.context = context;
        this.recordIndex = index;
        this.notifyHandler = notifyHandler;
        // Selector 7 receives 1 when RecorderManager.isLowLatency() is true, else 0, before the
        // worker thread exists.
        int logEnabled[] = {(RecorderManager.isLowLatency() ? 1 : 0)};
        this.initialize(7, logEnabled);
        // This object is the handler callback, so every queued message runs in handleMessage on
        // this recorder's own thread.
        handlerThread = new HandlerThread("LiveCarRecorderThread" + index);
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper(), this);
    }

    public int getRecordId()
    {
        return recordId;
    }

    public void setRecordType(int type)
    {
        this.recordType = type;
    }

    int getCurrentFps()
    {
        // Native code is queried for the frame rate only while recording.
        return isRecording() ? getRecordFps() : 0;
    }

    int getRecordType()
    {
        return recordType;
    }

    /**
     * The last failure code of a start or an encode; 0 after a good start.
     */
    int getLastError()
    {
        return lastError;
    }

    /**
     * True only while recording and while the last start or encode code was 0.
     */
    boolean isConnected()
    {
        return isRecording() && lastError == 0;
    }

    void setRecordConfig(int[] config)
    {
        initialize(4, config);
    }

    void setRotation(int rotation)
    {
        initialize(1, new int[]{rotation});
    }

    private int lastError;


    @SuppressLint("NewApi")
    void release()
    {
        // Native selector 8 runs first; nulling workerHandler under the lock then stops pushFrame,
        // onPreviewFrame and stopRecord from queueing, and handleMessage skips anything still
        // queued.
        initialize(8, null);

        synchronized (this)
        {
            if (workerHandler != null)
            {
                workerHandler.removeMessages(MSG_LOCAL_AUDIO);
                workerHandler.removeMessages(MSG_LIVE_AUDIO);
                workerHandler = null;
            }
        }
        if (handlerThread != null)
        {
            // quitSafely lets messages already due finish before the thread ends; quit drops all
            // pending messages.
            if (HardwareSupport.isSupported())
            {
                handlerThread.quitSafely();
            }
            else
            {
                handlerThread.quit();
            }
            handlerThread = null;
        }
        notifyHandler = null;
    }

    int getColorSpace()
    {
        return colorSpace;
    }

    void setColorSpace(int colorSpace)
    {
        // 17 is always accepted and -1 only on API 18 or later; for example -1 on API 17, or any
        // other value, throws InvalidParameterException and keeps the old value.
        boolean extraType = (colorSpace == -1) && Build.VERSION.SDK_INT >= 18;
        if (!(colorSpace == 17 || extraType))
        {
            throw new InvalidParameterException("颜色空间不支持");
        }
        this.colorSpace = colorSpace;
    }

    private int colorSpace = 17;

    void setEglContext(EGLContext eglContext)
    {
        this.eglContext = eglContext;
    }


    void setEncodeMode(int encodeMode)
    {
        synchronized (this)
        {
            this.encodeMode = encodeMode;
        }

    }

    private int timeout = 10000;
    private final int MAX_TIMEOUT = 10000;

    private void setRecording(boolean isRecording)
    {
        synchronized (this)
        {
            this.recording = isRecording;
        }
    }

    boolean isRecording()
    {
        synchronized (this)
        {
            return recording;
        }
    }

    /**
     * True only between a successful native start and the next stop; read and written under the
     * instance lock.
     */
    private boolean recording;
    private Handler workerHandler;
    private HandlerThread handlerThread;
    private int m_nNativeHandle;
    private boolean paused = false;
    private int countdown = 0;
    private Handler statusHandler;
    /**
     * Set when a start is queued and cleared once the worker has tried it, so a second startRecord
     * in between throws -4.
     */
    private boolean starting;
    /**
     * Set by the stopRecord call that queues a stop and cleared by doStopRecord, so repeated stop
     * requests queue only one stop.
     */
    private boolean stopping;


    /**
     * Selector 9 carries RecorderManager.getReconnectDelay(); it is sent before every stream
     * start.
     */
    private void applyReconnectDelay()
    {
        initialize(9, new int[]{RecorderManager.getReconnectDelay()});
    }

    void setMuteState(boolean isMute)
    {
        int muteState[] = {isMute ? 1 : 0};
        initialize(6, muteState);
    }

    void setVideoConfig(VideoConfig vf)
    {
        // A null config is skipped, and a nonzero native result is only logged; the recorder keeps
        // its previous settings as far as this code knows.
        if (vf != null && (initialize(3, vf.toInts()) != 0))
        {
            Log.e("Recorder", "配置了无效视频参数！");
        }
    }

    void setAudioConfig(AudioConfig af)
    {
        if ((af != null) && (initialize(2, af.toInts()) != 0))
        {
            Log.e("Recorder", "配置了无效音频参数！");
        }
    }

    void setOutputMode(int recordType)
    {
        initialize(5, new int[]{recordType});
    }

    void setOutputUrl(String url)
    {
        this.outputUrl = url;
    }

    @SuppressLint("DefaultLocale")
    int startRecord() throws CameraError
    {
        synchronized (this)
        {
            if (isRecording()) throw new CameraError(-4, "录制进行中..");

            synchronized (this)
            {
                if (recordType == 2)
                {
                    if (starting)
                        throw new CameraError(-4, "本地录制正在准备...");

                    // For example index 0 with outputUrl "out.mp4" gives "0|<video
                    // params>|out.mp4|0"; a null outputUrl is formatted as the text "null".
                    String path = String.format("%d|%s|%s|0", recordIndex, RecorderManager.getRecorderConfig().getVideoConfig().toParamString(), outputUrl);
                    starting = true;
                    workerHandler.obtainMessage(MSG_RECORD_START, path).sendToTarget();
                }
                else if (recordType == 1)
                {
                    if (starting)
                    {
                        throw new CameraError(-4, "直播正在准备...");
                    }

                    // The fourth field is the configured frame rate, so 25 fps ends the string in
                    // "|25".
                    String path = String.format("%d|%s|%s|%s",
                            recordIndex,
                            RecorderManager.getRecorderConfig().getVideoConfig().toParamString(),
                            outputUrl,
                            RecorderManager.getRecorderConfig().getVideoConfig().getFrameRate() + "");
                    starting = true;
                    workerHandler.obtainMessage(MSG_RECORD_START, path).sendToTarget();
                }
                else
                {
                    // Any other type throws without queueing anything or setting starting.
                    throw new CameraError(-1, "Start record  failed,wrong recording type!");
                }
            }
            return 0;
        }
    }

    /**
     * Runs on the worker thread and always ends with a start broadcast, whether the native start
     * succeeded or not.
     */
    private void doStartRecord(String path)
    {
        int code = 0;
        String errorMsg = "";
        long nativeContext = 0;
        try
        {
            // Color space -1 on API 18+ means the encoder is given the shared EGL context, so its
            // native handle is needed; otherwise nativeContext stays 0.
            if (getColorSpace() == -1 && Build.VERSION.SDK_INT >= 18)
            {
                // Wait until the shared EGL context has been handed over
                while (getColorSpace() == -1 && eglContext == null) ;
                // getNativeHandle exists from API 21; older versions use getHandle, whose int
                // result is widened to long.
                nativeContext = (Build.VERSION.SDK_INT >= 21) ? eglContext.getNativeHandle() : eglContext.getHandle();
            }
            applyReconnectDelay();
            code = startStreamTransmission(path, getColorSpace(), nativeContext, 0, HardwareSupport.getEncoderType());

        }
        catch (Exception jniExc)
        {
            code = -1;
            errorMsg = jniExc.getMessage();
        }

        // lastError keeps the raw native code, before it is mapped to an app result.
        lastError = code;
        if (code != 0)
        {
            // A table hit supplies the app result and message; with no entry, type 1 becomes -8
            // and type 2 keeps the raw code, e.g. -1 from an exception is above -65535, finds no
            // entry and stays -1.
            ErrorInfo error = findErrorByCode(code);
            if (error != null)
            {
                errorMsg = error.message;
                code = error.appResult;
            }
            else
            {
                if (recordType == 1)
                {
                    code = -8;
                }
            }
            synchronized (this)
            {
                starting = false;
            }
        }
        else
        {
            // Success is reported as 1, not as the native 0.
            setRecording(true);
            code = 1;
        }
        synchronized (this)
        {
            starting = false;
        }
        Log.d("Recorder", "onStartRecord called");
        // The broadcast carries the recorder index, type, result code and message.
        Intent intent = BroadcastFactory.createStartIntent(recordIndex, recordType, code, errorMsg);
        context.sendBroadcast(intent);
    }

    boolean stopRecord()
    {
        boolean isStopped = false;
        synchronized (this)
        {
            if (!stopping)
            {
                stopping = true;
                if (workerHandler != null)
                {
                    workerHandler.removeMessages(MSG_LIVE_NOTIFY_SPEED);
                    workerHandler.removeMessages(MSG_LIVE_STOP);
                    workerHandler.obtainMessage(MSG_LIVE_STOP, 0, 0).sendToTarget();
                }
                isStopped = true;
            }
            return isStopped;
        }
    }

    /**
     * With silent true the stop broadcast is left out; notifyResult uses that after an encode
     * failure so only the failure result is broadcast.
     */
    protected void doStopRecord(boolean silent)
    {
        synchronized (this)
        {
            // Not recording means nothing to stop: only the stopping flag is cleared, and no
            // broadcast goes out.
            if (!this.recording)
            {
                this.stopping = false;
                return;
            }
        }

        String errorMsg = "";
        int result = 1;
        synchronized (this)
        {
            if (workerHandler != null)
            {
                // Queued frame messages are dropped so none waits to be encoded after the stream
                // has stopped.
                workerHandler.removeMessages(MSG_LIVE_AUDIO);
                workerHandler.removeMessages(MSG_LOCAL_AUDIO);
            }
        }

        int code = stopStreamTransmission();
        setRecording(false);

        if (!silent)
        {
            // Native 0 reports 1; codes below -65535 are mapped through findErrorByCode, and any
            // other nonzero code reports -1.
            if (code != 0)
            {
                ErrorInfo error = findErrorByCode(code);
                if (error != null)
                {
                    errorMsg = error.message;
                    result = error.appResult;
                }
                else
                {
                    result = -1;
                }
            }

            Intent intent = BroadcastFactory.createStopIntent(recordIndex, recordType, result, errorMsg);
            context.sendBroadcast(intent);
        }
        synchronized (this)
        {
            this.stopping = false;
        }
    }

    static void getJniRtmp(String path)
    {
        if (!TextUtils.isEmpty(path))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(path);
                int result = jsonObject.getInt("code");
                if (result == 200)
                {
                    JSONObject item = jsonObject.getJSONObject("data");
                    String liveId = item.getString("liveid");
                    String liveUrl = item.getString("rtmpurl");
                    String chatroomId = item.getString("chatroomid");
                    RecorderManager.lastMessage = chatroomId;
                    RecorderManager.liveReady = true;
                    RecorderManager.onLiveResult(liveUrl, liveId, true);
                }
                else
                {
                    // Any other code reports failure with the reply's message field, or "" when it
                    // is absent.
                    RecorderManager.onLiveResult(null, jsonObject.optString("message", ""), false);
                }
            }
            catch (JSONException e)
            {
                RecorderManager.onLiveResult(null, e.getMessage(), false);
            }
        }
    }

    /**
     * The data goes to native code at once; any pending preview-encode message is replaced, so the
     * worker encodes once for the latest data instead of queueing a backlog. Frames arriving while
     * not recording are dropped.
     */
    void onPreviewFrame(byte[] data)
    {
        synchronized (this)
        {
            if (recording && workerHandler != null)
            {
                setCameraPreviewData(data);
                workerHandler.removeMessages(MSG_LOCAL_AUDIO);
                workerHandler.sendEmptyMessage(MSG_LOCAL_AUDIO);
            }
        }
    }

    /**
     * An older pending frame message is replaced by this one. FrameData keeps the caller's arrays
     * themselves, not copies.
     */
    void pushFrame(long timestamp, float[] matrix, int[] frameInfo)
    {
        synchronized (this)
        {
            if (this.recording && workerHandler != null)
            {
                workerHandler.removeMessages(MSG_LIVE_AUDIO);
                FrameData data = new FrameData(matrix, frameInfo);
                // The 64-bit timestamp is split into two ints: 0x100000005 gives arg1 1 and arg2
                // 5; encodeFrame joins them again.
                workerHandler.obtainMessage(MSG_LIVE_AUDIO, (int) (timestamp >> 32), (int) timestamp, data).sendToTarget();
            }
        }

    }

    public boolean isPaused()
    {
        synchronized (this)
        {
            return paused;
        }
    }

    /**
     * Returns -1 without calling native code when not recording; otherwise pending preview-encode
     * messages are dropped and paused is set before the native call, whatever it returns.
     */
    int pauseLive()
    {
        int code = -1;
        if (isRecording())
        {
            workerHandler.removeMessages(MSG_LOCAL_AUDIO);
            paused = true;
            code = pauseStreamTransmission();

            Log.e("onLivePause", code + "...");
        }
        return code;
    }

    /**
     * Returns -1 unless paused; paused is cleared before the native call, whatever that call
     * returns.
     */
    int resumeStream()
    {
        int code = -1;
        if (isPaused())
        {
            paused = false;
            code = continueStreamTransmission();
        }
        return code;
    }

    private void encodeFrame(Message msg)
    {
        // Frames queued before a stop are ignored once recording is false.
        if (isRecording())
        {
            int code = 0;
            if (msg.what == MSG_LIVE_AUDIO)
            {
                // Masking arg2 stops sign extension: for a low word of 0x80000000, arg2 is
                // negative and would otherwise set all high 32 bits, hiding arg1.
                long when = (long) msg.arg1 << 32 | ((long) msg.arg2 & 0xFFFFFFFFL);
                FrameData data = (FrameData) msg.obj;
                // The front-facing flag is read from RecorderManager on every frame, so it follows
                // camera switches.
                code = videoTextureEncodeAndTransmit(RecorderManager.isFrontFacing(), encodeMode, when, data.transformMatrix, data.frameInfo);
            }
            else
            {
                // Preview-data encoding runs under the instance lock, which onPreviewFrame also
                // holds while handing over data, so the two native calls never overlap.
                synchronized (this)
                {
                    code = videoEncodeAndTransmit();
                }
            }
            notifyResult(code);
        }
    }

    /**
     * Codes of 0 or less are failures and stop the recording; positive codes only report progress.
     * For example a type 1 failure of -1 finds no table entry and is reported as -10.
     */
    private void notifyResult(int code)
    {
        String errorMsg = "";
        if (code <= 0)
        {
            ErrorInfo error = findErrorByCode(code);
            if (error != null)
            {
                errorMsg = error.message;
                code = error.appResult;
            }
            else
            {
                if (recordType == 1)
                {
                    code = -10;
                    errorMsg = "推送直播数据失败！";
                }
                else if (recordType == 2)
                {
                    code = -1;
                    errorMsg = "本地录制失败！";
                }
            }

            // After a failure the recording is stopped silently, notifyHandler gets the code and a
            // result broadcast carries the code and message; a type other than 1 or 2 keeps its
            // raw code with an empty message.
            lastError = code;
            doStopRecord(true);
            sendResult(code);
            Intent intent = BroadcastFactory.createResultIntent(0, recordType);
            intent.putExtra("result", code);
            intent.putExtra("result_info", errorMsg);
            context.sendBroadcast(intent);
        }
        else
        {
            if (recordType == 1 || recordType == 2)
            {
                // Progress is the native uploaded time and frame rate, passed on to
                // RecorderManager.
                int sended = getRecordUploadedTime();
                int rate = getRecordFps();
                RecorderManager.reportProgress(sended, rate);
            }
        }
    }

    /**
     * Public entry that treats an outside status code exactly like an encode result, so 0 or less
     * stops the recording.
     */
    public void onGetNotifyStatus(int status)
    {
        notifyResult(status);
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        boolean result = true;
        try
        {
            if (statusHandler != null)
            {
                int what = msg.what;
            }

            // Once release has nulled workerHandler, messages still queued are ignored.
            if (this.workerHandler != null)
            {
                switch (msg.what)
                {
                    case MSG_LIVE_AUDIO:
                    case MSG_LOCAL_AUDIO:
                        encodeFrame(msg);
                        break;
                    case MSG_RECORD_START:
                        doStartRecord(String.valueOf(msg.obj));
                        break;
                    case MSG_LIVE_STOP:
                        // arg1 1 makes the stop silent; stopRecord always queues 0.
                        doStopRecord(msg.arg1 == 1);
                        break;
                    case MSG_LIVE_NOTIFY_SPEED:
                        // notifyResult(1) takes the progress branch, and a new report is scheduled
                        // 800 ms later only while still recording.
                        notifyResult(1);
                        workerHandler.removeMessages(MSG_LIVE_NOTIFY_SPEED);
                        if (isRecording())
                        {
                            Message newMsg = workerHandler.obtainMessage(MSG_LIVE_NOTIFY_SPEED);
                            workerHandler.sendMessageDelayed(newMsg, 800);
                        }
                        break;
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions from any step are logged with the message code and make the callback
            // return false.
            Log.e("Recorder", "Check handler" + msg.what + "," + e.getMessage());
            result = false;
        }

        return result;
    }

    private void sendResult(int result)
    {
        if (notifyHandler != null)
        {
            // Message what 1 carries the record type in arg1 and the result code in arg2.
            notifyHandler.obtainMessage(1, this.recordType, result).sendToTarget();
        }
    }

    public static native void check(String liveId, String key, String recordTime, String version);

    public static native void getLiveRtmp(String name);

    public native int updateOSD(Bitmap bmp, int x, int y);

    private native void setCustomData(Bitmap bmp, byte[] yuv);

    public native int pauseStreamTransmission();

    public native int continueStreamTransmission();

    private native void setCameraPreviewData(byte[] data);

    public native int audioEncodeAndTransmit(short[] pcmData, int pcmLength);

    private native int videoTextureEncodeAndTransmit(boolean mirror, int encodeMode, long eglContext, float[] matrix, int[] fatures);

    private native int setCountdownTime(long countdownSeconds);

    /**
     * The first argument selects what the array configures; in this class 1 is rotation, 2 audio,
     * 3 video, 4 record config, 5 output mode, 6 mute, 9 reconnect delay, while 7 runs at
     * construction and 8 at release with a null array.
     */
    private native int initialize(int encodeType, int[] extraParams);

    private native int videoEncodeAndTransmit();

    private native int startStreamTransmission(String path, int colorSpace, long nativeContext, long parent, int encoderType);

    private native int stopStreamTransmission();

    public native int setAudioMute(boolean state);

    private native int getRecordUploadedTime();
    private native int getRecordFps();
    private static final int MSG_RECORD_START = 0x5;
    private static final int MSG_LIVE_STOP = 0x6;
    private static final int MSG_LIVE_NOTIFY_SPEED = 0x9;
    private static final int MSG_LIVE_AUDIO = 0x7;
    private static final int MSG_LOCAL_AUDIO = 0x4;
    /**
     * Maps the native error number (the low 16 bits of a packed code) to an app result code and
     * message; numbers 12 and 13 have no entry.
     */
    private static final ErrorInfo[] errorTable = {
            new ErrorInfo(2, -8, "连接服务器失败！"),
            new ErrorInfo(3, -10, "推送直播数据失败！"),
            new ErrorInfo(4, -11, "打开视频编码器失败！"),
            new ErrorInfo(5, -12, "打开音频编码器失败！"),
            new ErrorInfo(6, -13, "打开视频解码器失败！"),
            new ErrorInfo(7, -14, "打开音频编码器失败！"),
            new ErrorInfo(8, -15, "视频编码失败！"),
            new ErrorInfo(9, -16, "音频编码失败！"),
            new ErrorInfo(10, -17, "视频解码失败！"),
            new ErrorInfo(11, -18, "音频编码失败！"),
            new ErrorInfo(14, -19, "无效参数！")
    };

    /**
     * Carries one texture frame's matrix and frame info from pushFrame to encodeFrame across the
     * worker queue.
     */
    private static class FrameData
    {
        float[] transformMatrix;
        int[] frameInfo;

        public FrameData(float[] transformMatrix, int[] frameInfo)
        {
            this.transformMatrix = transformMatrix;
            this.frameInfo = frameInfo;
        }
    }

    public static ErrorInfo findErrorByCode(int error)
    {
        int line = 0;
        int code = 0;

        // Native errors below -65535 carry the source line in the high bits and the error number in the low 16 bits;
        // any other code carries no error number, and null leaves it to the caller
        if (error < -65535)
        {
            int temp = (-error);
            line = temp >> 16;
            code = temp & 0xFFFF;
        }
        else
        {
            return null;
        }

        int length = errorTable.length;
        for (int i = 0; i < length; i++)
        {
            ErrorInfo item = errorTable[i];
            if (item.code == code)
            {
                Log.e("Recorder", String.format("errorLine:%d,errorNo:%d,appResult:%d", line, item.code, item.appResult));
                return item;
            }
        }
        // A number missing from the table still yields an entry: number 20 gives -20 as both its
        // first two values, with an empty message and the decoded line.
        ErrorInfo errorMsg = new ErrorInfo(-code, -code, "", line);
        return errorMsg;
    }

}
