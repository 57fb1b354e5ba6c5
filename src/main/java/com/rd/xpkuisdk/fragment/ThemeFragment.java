/*
 * Shows a horizontal list of theme choices for an editor screen and stores the user's pick in
 * ThemeSettings. A background task builds the items: a download item at position 0, a "none" item
 * at 1, then one item per ThemeDataManager entry from 2 on. The UI thread then fills the adapter
 * and reselects the remembered position. Clicking position 0 opens MoreThemeActivity for a result,
 * and its return clears, reloads and rebuilds the list; any other click updates ThemeSettings and
 * refreshes the EditorHost, and getThemeObjects maps the same position back to an entry's media.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.EditorHost;
import com.rd.xpkuisdk.MoreThemeActivity;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.ThemeSettings;
import com.rd.xpkuisdk.adapter.ItemAdapter;
import com.rd.xpkuisdk.helper.ThumbnailConfig;
import com.rd.xpkuisdk.model.FilterItemView;
import com.rd.xpkuisdk.model.ImageCache2;
import com.rd.xpkuisdk.model.ItemView;
import com.rd.xpkuisdk.model.ThemeItemInfo;
import com.rd.xpkuisdk.theme.ThemeData.ThemeEntryItem;
import com.rd.xpkuisdk.theme.manager.ThemeDataManager;
import com.rd.xpkuisdk.theme.model.ThemeEntry;
import com.rd.xpkuisdk.ui.HorizontalListViewEx;

import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends BaseFragment2 {

    private View rootView;
    private LinearLayout container;
    private HorizontalListViewEx listView;
    private ItemAdapter itemAdapter;


    private EditorHost editorHost;
    private Context context;

    /**
     * List position of the current choice; the default 1 is the "none" item, and a position p of 2
     * or more stands for theme entry p - 2, so position 4 means entry 2.
     */
    protected int selectedPosition = 1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // The host activity must implement EditorHost, or this cast throws ClassCastException on
        // attach.
        editorHost = (EditorHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation so it is inflated only once, and without a
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_theme, null);
        }
        ImageCache2.getInstance(getActivity()).setThumbSize(ThumbnailConfig.thumbSize, ThumbnailConfig.thumbSize);
        listView = (HorizontalListViewEx) rootView.findViewById(R.id.hlv_show_styel_listview);
        this.container = (LinearLayout) rootView.findViewById(R.id.ll_container_layout_id);
        listView.setContainer(this.container);
        itemAdapter = new ItemAdapter();
        // Passing selectedPosition lets a rebuilt list reselect the choice the user already made.
        new LoadThemesTask().execute(selectedPosition);
        return rootView;
    }

    private static final int REQUEST_FOR_DOWN = 156;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code and data are not checked, so any return from the download screen rebuilds
        // the list; clearing first keeps the old items from being added twice.
        if (REQUEST_FOR_DOWN == requestCode) {
            itemAdapter.clear();
            ThemeDataManager.getInstance().reload();
            new LoadThemesTask().execute(selectedPosition);
        }
    }

    private class LoadThemesTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Items are built off the UI thread and only handed to the adapter in onPostExecute, which
         * runs on the UI thread.
         */
        private final List<ItemView> items = new ArrayList<ItemView>();

        @Override
        protected Integer doInBackground(Integer... params) {
            ItemView itemView = new FilterItemView(context, selectListener,
                    new ThemeItemInfo(R.drawable.down_more, getString(R.string.download_theme), R.drawable.down_more), 0);
            items.add(itemView);

            itemView = new FilterItemView(context, selectListener,
                    new ThemeItemInfo(R.drawable.theme_none, getString(R.string.theme_none), R.drawable.theme_none), 1);
            items.add(itemView);

            // Theme entries start at id 2, after the "download" and "none" items
            ArrayList<ThemeEntry> themeEntries = ThemeDataManager.getInstance().getThemeEntries();
            int count = themeEntries.size();
            for (int i = 0, id = 2; i < count; i++, id++) {
                ThemeEntry entry = themeEntries.get(i);

                itemView = new ThemeEntryItem(context, selectListener, entry, id);
                items.add(itemView);
            }
            // Echoes the requested position back to onPostExecute, falling back to 1 ("none") when
            // the task was started without one.
            return params.length > 0 ? params[0] : 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            applyResult(result);
        }

        protected void applyResult(Integer position) {
            for (ItemView item : items) {
                itemAdapter.add(item);
            }
            itemAdapter.reset();

            itemAdapter.setSelectedPosition(position);
            listView.setAdapter(itemAdapter);
        }
    }

    private ItemView.OnItemClickListener selectListener = new ItemView.OnItemClickListener() {
        @Override
        public void onItemClick(int position, ItemView view) {
            // The position is the id each item was built with, which matches its place in the
            // list.
            switch (position) {
                case 0:
                    Intent intent = new Intent(context, MoreThemeActivity.class);
                    startActivityForResult(intent, REQUEST_FOR_DOWN);
                    break;
                default:
                    selectedPosition = position;
                    if (selectedPosition >= 2) {
                        // Assumes the manager still lists its entries in the order used to build
                        // the list; subtracting 2 undoes the offset applied in doInBackground.
                        ThemeEntry entry = ThemeDataManager.getInstance().getThemeEntries().get(selectedPosition - 2);
                        if (entry != null) {
                            ThemeSettings.getInstance().setThemeId(entry.getId());
                            ThemeSettings.getInstance().setThemeIndex(entry.getIndex());
                        }
                    } else {
                        // Choosing "none" resets both theme id and index to 0.
                        ThemeSettings.getInstance().setThemeId(0);
                        ThemeSettings.getInstance().setThemeIndex(0);
                    }
                    // The host is told to drop its selection and redraw so the new theme setting
                    // takes effect.
                    editorHost.setSelectionEnabled(false);
                    editorHost.refresh();
                    break;
            }
        }
    };

    /**
     * Media of the selected theme, or null when no theme entry is selected.
     */
    public List<MediaObject> getThemeObjects() {
        List<MediaObject> mediaObject = null;
        // Positions 0 and 1 have no theme entry, so with "none" selected this returns null.
        if (selectedPosition >= 2) {
            ThemeEntry entry = ThemeDataManager.getInstance().getThemeEntries().get(selectedPosition - 2);
            if (entry != null) {
                mediaObject = entry.getMediaList();
            }
        }
        return mediaObject;
    }

}
