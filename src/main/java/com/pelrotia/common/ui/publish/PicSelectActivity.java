/*
 * Loads the file path of every image in the media store, newest added first, into mPaths once in
 * onCreate, and shows them in a grid whose adapter reads that same list. A tap sets the tapped
 * path as the "path" extra with RESULT_OK and finishes. The back button finishes without setting a
 * result. The list is filled before the adapter is attached and never changed after, so grid
 * positions and list indexes always match.
 */
package com.pelrotia.common.ui.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrotia.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The album: the phone's pictures, newest first. A tap answers RESULT_OK with the picture's file
 * in "path".
 */
public class PicSelectActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * The paths in query order, read by position from both the adapter and onItemClick.
     */
    private final List<String> mPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_select);
        ((TextView) findViewById(android.R.id.title)).setText(R.string.pic_select_title);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // Only the DATA column (the file path) is requested, so getString(0) below reads it;
        // sorting by DATE_ADDED descending puts the newest picture at position 0.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves the list empty, and the grid then shows its empty view.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        GridView grid = (GridView) findViewById(R.id.pic_grid);
        // Shown instead of the grid whenever the adapter has no items, for example when no
        // pictures are found.
        grid.setEmptyView(findViewById(R.id.pic_empty));
        grid.setAdapter(new PicAdapter(this));
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mPaths directly because the adapter's items are mPaths in the same
        // order.
        setResult(RESULT_OK, new Intent().putExtra("path", mPaths.get(position)));
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener; finishing without setResult leaves the
        // result as RESULT_CANCELED.
        finish();
    }

    private class PicAdapter extends BaseAdapter {
        private final Context mContext;

        PicAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is always an ImageView built below; a new one fills the column width
            // with the fixed pic_select_cell height.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(mContext);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
                        mContext.getResources().getDimensionPixelSize(R.dimen.pic_select_cell)));
            }
            ImageLoader.getInstance().displayImage("file://" + mPaths.get(position), image);
            return image;
        }
    }
}
