/*
 * Shows StyleInfo entries in a grid, one labelled cell each, highlighting selectedPosition and
 * showing a state icon on cells whose style is neither downloaded nor downloading.
 * updateDownloadState starts every download and records it in downloads under the style's list
 * position. The download callbacks post their view changes through a main-thread handler, which
 * also drops the finished entry. Both the downloads map and the broadcast identify a style by its
 * position in the list, not by its id.
 */
package com.rd.xpkuisdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.downfile.utils.DownLoadUtils;
import com.rd.downfile.utils.IDownFileListener;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.helper.EffectBase;
import com.rd.xpkuisdk.helper.FileUtils2;
import com.rd.xpkuisdk.manager.CaptionManager;
import com.rd.xpkuisdk.manager.ResourceCleaner;
import com.rd.xpkuisdk.model.StyleInfo;
import com.rd.xpkuisdk.ui.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;

/**
 * The caption styles in the effect panel's grid. A style not downloaded yet is fetched when it is
 * picked: its package (a zip beside its icon on the server) is unpacked into the cache and read,
 * the kept list is saved and read again by CaptionManager, and "special_downLoaded" is broadcast
 * with the style's position.
 */
public class StyleAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Download callbacks reach the views and the downloads map only through runnables posted to
     * this main-thread handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the position in styles; an entry exists while that style's download runs, and
     * getView hides the state icon for it.
     */
    private final SparseArray<DownLoadUtils> downloads = new SparseArray<DownLoadUtils>();
    private ArrayList<StyleInfo> styles = new ArrayList<StyleInfo>();
    private GridView gridView;
    /**
     * Starts at 0, so the first cell is highlighted; -1 highlights none.
     */
    private int selectedPosition = 0;

    public StyleAdapter(Context context, boolean subtitle) {
        this.context = context;
    }

    public void setStyles(ArrayList<StyleInfo> styles) {
        // Copied and not announced to the grid; call refresh() afterwards to redraw it. A null
        // list throws NullPointerException.
        this.styles = new ArrayList<StyleInfo>(styles);
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public Object getItem(int position) {
        return getStyleAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public StyleInfo getStyleAt(int position) {
        return position >= 0 && position < styles.size() ? styles.get(position) : null;
    }

    /** @return the position of the style with this id, or -1 */
    public int getPositionOfStyle(int id) {
        // Linear scan; when ids repeat, the first match wins.
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setSelectedPosition(-1);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void pauseDownloads() {
        cancelDownloads();
    }

    public void cancelDownloads() {
        if (downloads.size() > 0) {
            // Runs only when this adapter has a download open; the map is emptied here at once
            // rather than through the Canceled callbacks.
            DownLoadUtils.forceCancelAll();
            downloads.clear();
        }
    }

    /** Starts the style's download, unless it runs already, showing its progress in the cell. */
    public void updateDownloadState(final int position, final ImageView state, final CircleProgressBar bar) {
        final StyleInfo style = getStyleAt(position);
        // Already downloaded, no style at this position, or a download already running: nothing
        // starts, so a second tap cannot begin a duplicate.
        if (style == null || style.downloaded || downloads.get(position) != null) {
            return;
        }
        state.setVisibility(View.GONE);
        bar.setVisibility(View.VISIBLE);
        bar.setMax(100);
        bar.setProgress(0);
        // The package sits beside the icon: "a/b.png" becomes "a/b.zip". An icon with no dot makes
        // substring throw.
        String url = style.icon.substring(0, style.icon.lastIndexOf('.')) + ".zip";
        DownLoadUtils download = new DownLoadUtils(position, url, "zip");
        // Registered before DownFile is called, so a repeat call for this position sees it.
        downloads.put(position, download);
        download.DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long id, final int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bar.setProgress(progress);
                    }
                });
            }

            @Override
            public void Finished(long id, String localPath) {
                // A failed unzip or read is only logged; saving, reloading and clearing the cell
                // still happen.
                try {
                    String dir = FileUtils2.unzip(localPath,
                            new File(AppConst.getCacheDir(), "special_" + style.code).getAbsolutePath());
                    EffectBase.prepareStyle(new File(dir), style);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on the callback's thread, whether the unpacking succeeded or not.
                ResourceCleaner.getInstance().save(styles);
                CaptionManager.getInstance().reload();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloads.remove(position);
                        bar.setVisibility(View.GONE);
                        notifyDataSetChanged();
                        // The flag is read after the unpacking above. The broadcast goes out only
                        // if the style counts as downloaded by now.
                        if (style.downloaded) {
                            context.sendBroadcast(new Intent("special_downLoaded").putExtra("position", position));
                        }
                    }
                });
            }

            @Override
            public void Canceled(long id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloads.remove(position);
                        bar.setVisibility(View.GONE);
                        // Shows the state icon again, so the style can be picked and fetched once
                        // more.
                        state.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.xpk_special_style_item, parent, false);
        }
        // No bounds check; the grid asks only for positions below getCount().
        StyleInfo style = styles.get(position);
        TextView text = (TextView) convertView.findViewById(R.id.tv_item_text);
        text.setText(style.caption);
        text.setBackgroundColor(position == selectedPosition ? Color.rgb(255, 140, 0) : Color.rgb(69, 90, 100));
        // Hidden once the style is downloaded and while its download runs.
        convertView.findViewById(R.id.ttf_state).setVisibility(
                style.downloaded || downloads.get(position) != null ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
