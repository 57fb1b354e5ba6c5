/*
 * Works on copies of two lists: the media in display order and their VideoObs, matched by media
 * id. Rows are rebuilt from the media list after every move. The up and down buttons swap the
 * checked row with its neighbour in the media list, and also swap the two matching VideoObs
 * wherever they sit. Confirming returns both lists under their original keys, and cancelling
 * finishes without a result.
 */
package com.rd.xpkuisdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.helper.TimeFormat;
import com.rd.xpkuisdk.model.VideoOb;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Orders the clips. Started with "sort_media_objects" (the media in display order) and
 * "sort_mediaob_objects" (their VideoObs); a row is picked and moved up or down, and both lists
 * come back under the same names in the new order.
 */
public class SortMediaActivity extends BaseActivity {
    private ArrayList<MediaObject> mediaObjects;
    private ArrayList<VideoOb> videoObs;
    private ListView listView;
    private ArrayAdapter<String> rowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.sort_media_title);
        setContentView(R.layout.activity_sort_media);
        Intent intent = getIntent();
        // Copies: the caller's lists change only through the result.
        mediaObjects = new ArrayList<MediaObject>(
                intent.<MediaObject>getParcelableArrayListExtra("sort_media_objects"));
        // The VideoOb list may be in a different order from the media list; they are linked only
        // by media id.
        videoObs = new ArrayList<VideoOb>(intent.<VideoOb>getParcelableArrayListExtra("sort_mediaob_objects"));
        listView = (ListView) findViewById(R.id.lvSortMedia);
        // Single choice is what lets getCheckedItemPosition name the row to move.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        rowAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
        listView.setAdapter(rowAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checked explicitly so that a tap always selects the row that up and down act on.
                listView.setItemChecked(position, true);
            }
        });
        refreshRows();
    }

    /**
     * Rebuilt in full, so the row numbers follow the new order after each move.
     */
    private void refreshRows() {
        rowAdapter.clear();
        for (int i = 0; i < mediaObjects.size(); i++) {
            MediaObject object = mediaObjects.get(i);
            String kind = getString(object instanceof VideoObject ? R.string.sort_media_video
                    : R.string.sort_media_image);
            // Rows are numbered from 1; the second clip, if it is a video, reads "2. " + the video
            // label + its duration.
            rowAdapter.add((i + 1) + ". " + kind + " " + TimeFormat.format(object.getClipDuration()));
        }
    }

    /**
     * Swaps the checked row with its neighbour at offset (-1 up, 1 down), in both lists.
     */
    private void moveChecked(int offset) {
        // Returns -1 when no row is checked, which the guard below rejects.
        int from = listView.getCheckedItemPosition();
        int to = from + offset;
        // Moving the top row up (to = -1) or the bottom row down (to = size) does nothing.
        if (from < 0 || to < 0 || to >= mediaObjects.size()) {
            return;
        }
        Collections.swap(mediaObjects, from, to);
        // After the swap, from holds the media that was at to; for example, moving A down in
        // [A,B,C] with obs [b,a,c] gives [B,A,C] and obs [a,b,c].
        VideoOb a = findVideoOb(mediaObjects.get(from));
        VideoOb b = findVideoOb(mediaObjects.get(to));
        // If either media has no VideoOb with its id, only the media list changes.
        if (a != null && b != null) {
            Collections.swap(videoObs, videoObs.indexOf(a), videoObs.indexOf(b));
        }
        refreshRows();
        // Re-checks the moved row, so pressing again keeps moving the same clip.
        listView.setItemChecked(to, true);
    }

    private VideoOb findVideoOb(MediaObject mediaObject) {
        for (VideoOb ob : videoObs) {
            // Matched by id rather than by reference, because the two lists are unparcelled
            // separately.
            if (ob.mediaObject.getId() == mediaObject.getId()) {
                return ob;
            }
        }
        return null;
    }

    @Override
    public void clickView(View v) {
        int id = v.getId();
        if (id == R.id.sort_up) {
            moveChecked(-1);
        } else if (id == R.id.sort_down) {
            moveChecked(1);
        } else if (id == R.id.public_menu_sure) {
            Intent data = new Intent();
            data.putExtra("sort_media_objects", mediaObjects);
            data.putExtra("sort_mediaob_objects", videoObs);
            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.public_menu_cancel) {
            // Without setResult the caller gets RESULT_CANCELED, and its lists stay as they were.
            finish();
        }
    }
}
