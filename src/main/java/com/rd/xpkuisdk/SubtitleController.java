/*
 * Keeps two lists. saved holds what gets drawn, and editing is a working copy that enter() refills
 * from saved. While editing, the add button puts a Subtitle at the playing position using the
 * current font. saveEditing() copies editing into saved, and exitEditing() drops the copy and
 * removes the overlay. initLayout() must run before enter() for the controls to exist, and enter()
 * must run before adding text because it creates the overlay. Font downloads end by broadcasting
 * "TTF_downLoaded"; ttfReceiver applies it. loadSubtitles() draws a snapshot of saved on a
 * background executor.
 */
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rd.downfile.utils.DownLoadUtils;
import com.rd.downfile.utils.IDownFileListener;
import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.callback.SubtitleCallback;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.helper.BackgroundExecutor;
import com.rd.xpkuisdk.helper.FileUtils2;
import com.rd.xpkuisdk.helper.LogUtil;
import com.rd.xpkuisdk.manager.FontManager;
import com.rd.xpkuisdk.model.ScannedMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 字幕: text subtitles on the video. While editing, a text typed is added at the playing position
 * for SUBTITLE_DURATION ms (or to the end), in the font chosen among the server's
 * (FontManager.fetchFontList; one not on the phone is downloaded first); saving keeps the list.
 * The kept subtitles are drawn, each in its font, as pictures of the preview's size, laid over the
 * video for their time.
 */
public class SubtitleController {
    /**
     * At 9000 ms into a 10000 ms video, a subtitle runs from 9000 to min(11000, 10000) = 10000.
     */
    private static final int SUBTITLE_DURATION = 2000;

    /** Told of the controller's changes. */
    public interface ControllerListener {
        void onTitleChanged(int resId);

        /** The subtitles changed: the host loads them again. */
        void onReload();

        void onRightButtonVisible(boolean visible);
    }

    /**
     * start and end come from the host's current position and duration; the record never changes
     * after it is added.
     */
    private static class Subtitle {
        final String text;
        final int start;
        final int end;
        /** The font file it is drawn in; null for the default font. */
        final String fontPath;

        Subtitle(String text, int start, int end, String fontPath) {
            this.text = text;
            this.start = start;
            this.end = end;
            this.fontPath = fontPath;
        }
    }

    /** A subtitle style finished downloading. */
    public BroadcastReceiver subReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the right button again, but only while editing.
            onDownloadStateChanged(false);
        }
    };
    /** A font finished downloading: the font chosen, at its "path", is the one written in. */
    public BroadcastReceiver ttfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ends the download state first, then applies the font at the broadcast's "path".
            onDownloadStateChanged(false);
            setFont(intent.getStringExtra("path"));
        }
    };

    private final ControllerListener listener;
    private final VideoEditActivity host;
    private final FrameLayout wordContainer;
    /**
     * Only saved is drawn by loadSubtitles; editing is replaced with a copy of it on each enter().
     */
    private final ArrayList<Subtitle> saved = new ArrayList<Subtitle>();
    private final ArrayList<Subtitle> editing = new ArrayList<Subtitle>();
    private View editorLayout;
    private EditText textInput;
    private ImageView playButton;
    private TextView overlay;
    /**
     * Gates exitEditing, onDownloadStateChanged and onPause.
     */
    private boolean isEditing;
    private Spinner fontPicker;
    /** The server's fonts, once listed. */
    private ArrayList<ScannedMedia> fonts;
    /**
     * The font given to the next subtitle added; null means the default. Each Subtitle keeps its
     * own copy, so later choices do not restyle it.
     */
    private String fontPath;

    public SubtitleController(View root, ControllerListener listener, VideoEditActivity host,
                              FrameLayout wordContainer) {
        this.listener = listener;
        this.host = host;
        // enter() adds the overlay to its own container argument, but exitEditing() removes it
        // from this one, so the two must be the same container.
        this.wordContainer = wordContainer;
    }

    /** Puts the editor's controls into layout. */
    public void initLayout(View layout) {
        // With attachToRoot true, inflate returns layout itself, so editorLayout is layout and
        // hiding it hides all of layout.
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
                // Trimmed text; empty text is ignored by addText.
                addText(textInput.getText().toString().trim());
            }
        });
        fontPicker = (Spinner) editorLayout.findViewById(R.id.subtitle_font);
        fontPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the default font, so picker positions run one ahead of fonts.
                chooseFont(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        editorLayout.findViewById(R.id.subtitle_remove_last).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last entry, which may be a saved subtitle copied in by enter().
                if (!editing.isEmpty()) {
                    editing.remove(editing.size() - 1);
                    showCount();
                }
            }
        });
    }

    /** Opens the editor over the preview. */
    public void enter(FrameLayout container) {
        // Starts from a copy of saved, so leaving without saving keeps saved as it was.
        isEditing = true;
        editing.clear();
        editing.addAll(saved);
        // A new overlay for each session; exitEditing removes it.
        overlay = new TextView(host);
        overlay.setTextColor(Color.WHITE);
        container.addView(overlay);
        // Null until initLayout runs, in which case no editor controls are shown.
        if (editorLayout != null) {
            editorLayout.setVisibility(View.VISIBLE);
            textInput.setText("");
        }
        listener.onTitleChanged(R.string.subtitle);
        showCount();
        // Fetched once per controller: showFonts sets fonts, which stops later fetches.
        if (fonts == null && fontPicker != null) {
            // On a thread of its own, so the subtitles' drawing never waits for the network.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<ScannedMedia> list = FontManager.fetchFontList();
                    // The spinner is a view, so the list is applied back on the UI thread.
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFonts(list);
                        }
                    });
                }
            }).start();
        }
    }

    /** The picker offers the default font, then the server's. */
    private void showFonts(ArrayList<ScannedMedia> list) {
        // A null result becomes an empty list, so the fetch still counts as done.
        fonts = list != null ? list : new ArrayList<ScannedMedia>();
        ArrayList<String> names = new ArrayList<String>();
        names.add(host.getString(R.string.subtitle_font_default));
        for (ScannedMedia font : fonts) {
            names.add(font.title);
        }
        fontPicker.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_spinner_item, names));
    }

    /** A font on the phone is used at once; another is downloaded first, then "TTF_downLoaded" is sent. */
    private void chooseFont(int position) {
        if (position == 0) {
            setFont(null);
            return;
        }
        // The offset skips the default entry; position 2 picks fonts.get(1).
        final ScannedMedia font = fonts.get(position - 1);
        // When FileUtils2.isValid accepts the stored path, the font is applied without
        // downloading.
        if (FileUtils2.isValid(font.fontPath)) {
            setFont(font.fontPath);
            return;
        }
        // Hides the right button for the length of the download.
        onDownloadStateChanged(true);
        new DownLoadUtils(font.index, font.url, "ttf").DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void Finished(long id, String localPath) {
                // Kept where fetchFontList finds it next time.
                File kept = new File(FontManager.keptFontPath(font.title));
                // If the rename fails, the downloaded file is used where it is.
                font.fontPath = new File(localPath).renameTo(kept) ? kept.getAbsolutePath() : localPath;
                // Finished does not end the download state itself; ttfReceiver reads this "path"
                // extra, ends the state and applies the font.
                host.sendBroadcast(new Intent("TTF_downLoaded").putExtra("path", font.fontPath));
            }

            @Override
            public void Canceled(long id) {
                // A cancel brings back the right button and leaves the current font unchanged.
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onDownloadStateChanged(false);
                    }
                });
            }
        });
    }

    private void setFont(String path) {
        fontPath = path;
        // Before the first enter() there is no overlay; the path is still stored for later
        // subtitles.
        if (overlay != null) {
            overlay.setTypeface(FontManager.loadTypeface(path));
        }
    }

    private void addText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int start = host.getCurrentPosition();
        int end = Math.min(start + SUBTITLE_DURATION, host.getDuration());
        // At or past the end there is no room, for example position 10000 in a 10000 ms video, and
        // nothing is added.
        if (end <= start) {
            return;
        }
        editing.add(new Subtitle(text, start, end, fontPath));
        textInput.setText("");
        // The overlay shows the latest text added.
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
        // Replaces saved in full; the editor stays open, and the result is always 1.
        saved.clear();
        saved.addAll(editing);
        return 1;
    }

    /** Closes the editor, dropping what was not saved; 1 when the host must load again. */
    public int exitEditing() {
        // Returns 0 when not editing, so a second call does nothing.
        if (!isEditing) {
            return 0;
        }
        isEditing = false;
        // Drops unsaved changes; saved is untouched.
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
            // Outside editing the call is ignored.
            listener.onRightButtonVisible(!isDownloading);
        }
    }

    public void onPause() {
        // Stops playback when the screen pauses during editing.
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
        // A snapshot, so saves made while drawing do not change this run.
        final ArrayList<Subtitle> list = new ArrayList<Subtitle>(saved);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<SubtitleEffectsObject> objects = new ArrayList<SubtitleEffectsObject>();
                // A width or height of 0 or less draws nothing, and the callback gets an empty
                // list.
                for (int i = 0; i < list.size() && width > 0 && height > 0; i++) {
                    Subtitle sub = list.get(i);
                    String path = draw(sub, width, height, i);
                    // A picture that failed to write is skipped; the others keep their own time
                    // ranges.
                    if (path != null) {
                        SubtitleEffectsObject object = new SubtitleEffectsObject(path, width, height);
                        object.setTimeline(sub.start, sub.end);
                        objects.add(object);
                    }
                }
                // Called on the background thread, so the callback must move to the UI thread
                // itself before touching views.
                callback.onLoaded(objects);
            }
        });
    }

    private String draw(Subtitle sub, int width, int height, int index) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FontManager.loadTypeface(sub.fontPath));
        paint.setColor(Color.WHITE);
        // Scales with the picture: at a height of 720 the text is 60 px, with its baseline at 720
        // - 72 = 648.
        paint.setTextSize(height / 12f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        new Canvas(bitmap).drawText(sub.text, width / 2f, height - height / 10f, paint);
        // Named by list position, so each run overwrites the files of the previous run.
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
            // Recycled on both paths, only after compress has used it.
            bitmap.recycle();
        }
    }

    /** Forgets the subtitles. */
    public void release() {
        // Clears both lists; the next loadSubtitles hands the callback an empty list.
        saved.clear();
        editing.clear();
    }
}
