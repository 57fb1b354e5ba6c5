/*
 * Lets the user draw over the video and keeps each finished drawing as a full-length overlay.
 * setDrawingView must come first: it clears and shows the host's drawing layer and turns drawing
 * on. finishEditing or cancelEditing then end the session through endEditing, which uses that
 * layer without a null check. A finished, non-empty drawing is written as a PNG to the cache
 * directory and becomes an overlay in the list getDoodles returns.
 */
package com.rd.xpkuisdk.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.EditorHost;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.helper.LogUtil;
import com.rd.xpkuisdk.ui.DrawingView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 涂图: draws on the video. While editing, a finger draws on the editor's drawing layer; finishing
 * keeps the drawing as a picture laid over the whole video, cancelling drops it.
 */
public class DoodleFragment extends BaseFragment2 {
    /**
     * Overlays in the order they were kept; nothing here removes them, and getDoodles hands out
     * this list itself.
     */
    private final ArrayList<SubtitleEffectsObject> doodles = new ArrayList<SubtitleEffectsObject>();
    private DrawingView drawingView;
    private boolean editing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_edit_doodle, container, false);
        root.findViewById(R.id.doodle_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons may be tapped before any layer is set.
                if (drawingView != null) {
                    drawingView.undo();
                }
            }
        });
        root.findViewById(R.id.doodle_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawingView != null) {
                    drawingView.clear();
                }
            }
        });
        return root;
    }

    /** Starts drawing on the given layer. */
    public void setDrawingView(DrawingView view) {
        drawingView = view;
        drawingView.clear();
        drawingView.setVisibility(View.VISIBLE);
        drawingView.setDrawingEnabled(true);
        editing = true;
    }

    public boolean isEditing() {
        return editing;
    }

    /** Drops the drawing. */
    public void cancelEditing() {
        endEditing();
    }

    /** Keeps the drawing over the whole video and shows it in the preview. */
    public void finishEditing() {
        // An empty drawing is skipped and just ends the session.
        Bitmap bitmap = drawingView.isEmpty() ? null : drawingView.getBitmap();
        if (bitmap != null) {
            File file = new File(AppConst.getCacheDir(), "doodle_" + System.currentTimeMillis() + ".png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                EditorHost host = (EditorHost) getActivity();
                SubtitleEffectsObject doodle = new SubtitleEffectsObject(file.getAbsolutePath(),
                        bitmap.getWidth(), bitmap.getHeight());
                // Covers the whole video, from 0 to the host's present duration.
                doodle.setTimeline(0, host.getDuration());
                doodles.add(doodle);
                endEditing();
                // The preview is refreshed only after the layer has been cleared and hidden.
                host.refresh(false);
                return;
            } catch (Exception e) {
                LogUtil.error("doodle: " + e);
                // On failure with an activity attached, a toast is shown and the session stays
                // open, so the drawing can be kept or cancelled again; with no activity it falls
                // through and the drawing is dropped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "涂鸦保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        endEditing();
    }

    /**
     * Drawing is turned off before the layer is cleared and hidden.
     */
    private void endEditing() {
        editing = false;
        drawingView.setDrawingEnabled(false);
        drawingView.clear();
        drawingView.setVisibility(View.GONE);
    }

    public List<SubtitleEffectsObject> getDoodles() {
        return doodles;
    }
}
