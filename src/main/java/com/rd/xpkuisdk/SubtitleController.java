package com.rd.xpkuisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.callback.SubtitleCallback;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.helper.BackgroundExecutor;
import com.rd.xpkuisdk.helper.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 字幕: text subtitles on the video. While editing, a text typed is added at the playing position
 * for SUBTITLE_DURATION ms (or to the end); saving keeps the list. The kept subtitles are drawn as
 * pictures of the preview's size, laid over the video for their time.
 */
public class SubtitleController {
    private static final int SUBTITLE_DURATION = 2000;

    /** Told of the controller's changes. */
    public interface ControllerListener {
        void onTitleChanged(int resId);

        /** The subtitles changed: the host loads them again. */
        void onReload();

        void onRightButtonVisible(boolean visible);
    }

    private static class Subtitle {
        final String text;
        final int start;
        final int end;

        Subtitle(String text, int start, int end) {
            this.text = text;
            this.start = start;
            this.end = end;
        }
    }

    /** A subtitle style finished downloading. */
    public BroadcastReceiver subReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadStateChanged(false);
        }
    };
    /** A font finished downloading. */
    public BroadcastReceiver ttfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDownloadStateChanged(false);
        }
    };

    private final ControllerListener listener;
    private final VideoEditActivity host;
    private final FrameLayout wordContainer;
    private final ArrayList<Subtitle> saved = new ArrayList<Subtitle>();
    private final ArrayList<Subtitle> editing = new ArrayList<Subtitle>();
    private View editorLayout;
    private EditText textInput;
    private ImageView playButton;
    private TextView overlay;
    private boolean isEditing;

    public SubtitleController(View root, ControllerListener listener, VideoEditActivity host,
                              FrameLayout wordContainer) {
        this.listener = listener;
        this.host = host;
        this.wordContainer = wordContainer;
    }

    /** Puts the editor's controls into layout. */
    public void initLayout(View layout) {
        editorLayout = LayoutInflater.from(host).inflate(R.layout.subtitle_editor, (ViewGroup) layout, true);
        editorLayout.setVisibility(View.GONE);
        textInput = (EditText) editorLayout.findViewById(R.id.subtitle_text);
        playButton = (ImageView) editorLayout.findViewById(R.id.subtitle_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host.isPlaying()) {
                    host.pause();
                } else {
                    host.start();
                }
            }
        });
        editorLayout.findViewById(R.id.subtitle_add_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addText(textInput.getText().toString().trim());
            }
        });
        editorLayout.findViewById(R.id.subtitle_remove_last).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editing.isEmpty()) {
                    editing.remove(editing.size() - 1);
                    showCount();
                }
            }
        });
    }

    /** Opens the editor over the preview. */
    public void enter(FrameLayout container) {
        isEditing = true;
        editing.clear();
        editing.addAll(saved);
        overlay = new TextView(host);
        overlay.setTextColor(Color.WHITE);
        container.addView(overlay);
        if (editorLayout != null) {
            editorLayout.setVisibility(View.VISIBLE);
            textInput.setText("");
        }
        listener.onTitleChanged(R.string.subtitle);
        showCount();
    }

    private void addText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int start = host.getCurrentPosition();
        int end = Math.min(start + SUBTITLE_DURATION, host.getDuration());
        if (end <= start) {
            return;
        }
        editing.add(new Subtitle(text, start, end));
        textInput.setText("");
        overlay.setText(text);
        showCount();
    }

    private void showCount() {
        if (editorLayout != null) {
            ((TextView) editorLayout.findViewById(R.id.subtitle_count)).setText(String.valueOf(editing.size()));
        }
    }

    public boolean isEditing() {
        return isEditing;
    }

    /** Keeps the subtitles edited; 1 when the host must load them again. */
    public int saveEditing() {
        saved.clear();
        saved.addAll(editing);
        return 1;
    }

    /** Closes the editor, dropping what was not saved; 1 when the host must load again. */
    public int exitEditing() {
        if (!isEditing) {
            return 0;
        }
        isEditing = false;
        editing.clear();
        wordContainer.removeView(overlay);
        if (editorLayout != null) {
            editorLayout.setVisibility(View.GONE);
        }
        return 1;
    }

    public void setPlayIcon(int resId) {
        if (playButton != null) {
            playButton.setImageResource(resId);
        }
    }

    public void onDownloadStateChanged(boolean isDownloading) {
        if (isEditing) {
            listener.onRightButtonVisible(!isDownloading);
        }
    }

    public void onPause() {
        if (isEditing && host.isPlaying()) {
            host.pause();
        }
    }

    public void onResume() {
    }

    /**
     * Draws each kept subtitle, on a background thread, as a width x height picture with its text
     * at the bottom, and hands the pictures to callback.
     */
    public void loadSubtitles(final int width, final int height, final SubtitleCallback callback) {
        final ArrayList<Subtitle> list = new ArrayList<Subtitle>(saved);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<SubtitleEffectsObject> objects = new ArrayList<SubtitleEffectsObject>();
                for (int i = 0; i < list.size() && width > 0 && height > 0; i++) {
                    Subtitle sub = list.get(i);
                    String path = draw(sub.text, width, height, i);
                    if (path != null) {
                        SubtitleEffectsObject object = new SubtitleEffectsObject(path, width, height);
                        object.setTimeline(sub.start, sub.end);
                        objects.add(object);
                    }
                }
                callback.onLoaded(objects);
            }
        });
    }

    private String draw(String text, int width, int height, int index) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 12f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        new Canvas(bitmap).drawText(text, width / 2f, height - height / 10f, paint);
        File file = new File(AppConst.getCacheDir(), "subtitle_" + index + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.error("subtitle: " + e);
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /** Forgets the subtitles. */
    public void release() {
        saved.clear();
        editing.clear();
    }
}
