package com.rd.xpkuisdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpkuisdk.helper.TimeFormat;
import com.rd.xpkuisdk.model.VideoOb;

/**
 * Sets how long a picture shows, in tenths of a second up to 10 s. Started with the picture's
 * VideoOb under "video_info_key". It answers either "extra_media_objects_ext_applytoall" = the
 * new duration in ms, for every plain picture, or "extra_media_objects" = the VideoOb with the
 * picture and its ranges set to the new duration.
 */
public class ImageDurationActivity extends BaseActivity {
    private static final int STEP = 100;
    private VideoOb videoOb;
    private SeekBar durationBar;
    private TextView durationText;
    private CheckBox applyToAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.image_duration_title);
        setContentView(R.layout.activity_image_duration);
        videoOb = getIntent().getParcelableExtra("video_info_key");
        durationText = (TextView) findViewById(R.id.tvImageDuration);
        applyToAll = (CheckBox) findViewById(R.id.cbApplyToAll);
        durationBar = (SeekBar) findViewById(R.id.sbImageDuration);
        durationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                durationText.setText(TimeFormat.format(getDuration(), true, true));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        durationBar.setProgress(videoOb.mediaObject.getClipDuration() / STEP);
        durationText.setText(TimeFormat.format(getDuration(), true, true));
    }

    /**
     * The chosen duration in ms, at least one step.
     */
    private int getDuration() {
        return Math.max(durationBar.getProgress(), 1) * STEP;
    }

    @Override
    public void clickView(View v) {
        int id = v.getId();
        if (id == R.id.public_menu_sure) {
            int duration = getDuration();
            Intent data = new Intent();
            if (applyToAll.isChecked()) {
                data.putExtra("extra_media_objects_ext_applytoall", duration);
            } else {
                ImageObject object = (ImageObject) videoOb.mediaObject;
                object.setClipRange(0, duration);
                object.setDuration(duration);
                videoOb.startPos = videoOb.rateStart = videoOb.timeStart = object.getClipStart();
                videoOb.endPos = videoOb.scaledEnd = videoOb.totalLength = object.getClipEnd();
                data.putExtra("extra_media_objects", videoOb);
            }
            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.public_menu_cancel) {
            finish();
        }
    }
}
