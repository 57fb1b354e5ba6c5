/*
 * Records microphone takes against video playback and keeps them apart from the saved takes until
 * save. onCreate copies the saved takes from ThemeSettings. The record button calls startRecording
 * or stopRecording depending on whether a recorder exists, and each kept take records the playback
 * span it was made over. save writes the takes back into ThemeSettings' list, discard and restore
 * reload copies, and hasChanges compares the two lists.
 */
package com.rd.xpkuisdk.fragment;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.EditorHost;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.ThemeSettings;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.helper.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 配音: records a voice-over on the timeline. Recording plays the video from where it stands and
 * records the microphone until stopped; the take lies over that stretch of the video. Saved takes
 * are the edit's dubbed audio (ThemeSettings' audio infos), which the preview and the export play.
 */
public class DubbingFragment extends BaseFragment2 {
    /**
     * Working takes, copies of the saved ones until save.
     */
    private final ArrayList<AudioInfo2> dubbings = new ArrayList<AudioInfo2>();
    /**
     * Non-null only while recording; the button, discard and teardown check it to tell whether a
     * take is in progress.
     */
    private MediaRecorder recorder;
    private String recordPath;
    /**
     * Host playback position when recording began.
     */
    private int recordStart;
    private TextView recordButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_edit_dubbing, container, false);
        recordButton = (TextView) root.findViewById(R.id.dubbing_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        return root;
    }

    private void startRecording() {
        EditorHost host = (EditorHost) getActivity();
        // A timestamped name in the cache directory gives each take its own file.
        recordPath = new File(AppConst.getCacheDir(), "dub_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, output format, encoder, output file,
            // prepare, start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordPath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogUtil.error("dubbing: " + e);
            // On failure the recorder is released and cleared and playback is not started, so the
            // next tap tries again.
            recorder.release();
            recorder = null;
            return;
        }
        // Read after the recorder has started; playback then begins from there.
        recordStart = host.getCurrentPosition();
        host.start();
        recordButton.setText(R.string.dubbing_stop);
    }

    private void stopRecording() {
        EditorHost host = (EditorHost) getActivity();
        // Pausing first fixes the end position read below.
        host.pause();
        try {
            // MediaRecorder.stop throws when no valid audio was captured.
            recorder.stop();
        } catch (RuntimeException e) {
            // Nothing was recorded.
            LogUtil.error("dubbing: " + e);
        }
        recorder.release();
        recorder = null;
        recordButton.setText(R.string.dubbing_record);
        int end = host.getCurrentPosition();
        // A take is kept only if playback moved forward and the file holds data; its number is one
        // more than the count of takes already kept.
        if (end > recordStart && new File(recordPath).length() > 0) {
            AudioInfo2 take = new AudioInfo2(dubbings.size() + 1, recordPath);
            take.setStartRecordTime(recordStart);
            take.setEndRecordTime(end);
            dubbings.add(take);
            host.refresh(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Ends a take in progress so the recorder is released along with the view.
        if (recorder != null) {
            stopRecording();
        }
        super.onDestroyView();
    }

    /** The takes as audio objects, for the preview. */
    public List<MediaObject> getDubbings() {
        ArrayList<MediaObject> list = new ArrayList<MediaObject>();
        for (AudioInfo2 take : dubbings) {
            list.add(take.getAudioObject());
        }
        return list;
    }

    public boolean hasChanges() {
        // Compares the two lists take by take, through AudioInfo2's equals.
        return !dubbings.equals(ThemeSettings.getInstance().getAudioInfos());
    }

    /** Keeps the takes as the edit's dubbed audio. */
    public void save() {
        ArrayList<AudioInfo2> saved = ThemeSettings.getInstance().getAudioInfos();
        // Replaces the saved list's contents with these same take objects, not copies; restore
        // copies them back.
        saved.clear();
        saved.addAll(dubbings);
    }

    /** Goes back to the saved takes. */
    public void restore() {
        dubbings.clear();
        for (AudioInfo2 take : ThemeSettings.getInstance().getAudioInfos()) {
            dubbings.add(new AudioInfo2(take));
        }
    }

    /** Drops the takes not saved. */
    public void discard() {
        // A take in progress is stopped first, and restore then drops it along with every other
        // unsaved take.
        if (recorder != null) {
            stopRecording();
        }
        restore();
    }
}
