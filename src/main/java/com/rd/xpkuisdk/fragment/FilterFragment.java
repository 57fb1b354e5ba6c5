/*
 * Shows the filter choices in a horizontal list and passes the one the user taps to the host
 * activity. The attached activity serves as the EditorHost: it supplies the editor and receives
 * the filter type. The fragment itself is handed to FilterFactory together with the adapter. The
 * chosen type lives in the static selectedType, so a later instance of the panel starts from it,
 * mapping types 1 and 2 back to item ids 40 and 41 to find the group to select.
 */
package com.rd.xpkuisdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rd.xpkuisdk.EditorHost;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.adapter.ItemAdapter;
import com.rd.xpkuisdk.helper.FilterFactory;
import com.rd.xpkuisdk.helper.ThumbnailConfig;
import com.rd.xpkuisdk.model.GroupItemView;
import com.rd.xpkuisdk.model.ImageCache2;
import com.rd.xpkuisdk.model.ItemView;
import com.rd.xpkuisdk.ui.HorizontalListViewEx;

/**
 * 滤镜界面
 *
 */
public class FilterFragment extends BaseFragment2 implements
        ItemView.OnItemClickListener {
    /**
     * 已选择
     */
    public static int selectedType = 0;
    private Context context;
    private EditorHost host;
    private HorizontalListViewEx listView;
    private LinearLayout containerLayout;
    private ItemView selectedView;
    private ItemAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // The cast throws ClassCastException if the activity does not implement EditorHost;
        // initView later relies on host for the editor, so onAttach must run before the view is
        // built.
        host = (EditorHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.filter);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_edit_filter,
                null);
        initView(rootView);

        return rootView;
    }



    private void initView(View rootView) {
        ImageCache2.getInstance(getActivity()).setThumbSize(ThumbnailConfig.thumbSize,
                ThumbnailConfig.thumbSize);

        containerLayout = (LinearLayout) rootView
                .findViewById(R.id.ll_container_layout_id);
        listView = (HorizontalListViewEx) rootView
                .findViewById(R.id.hlv_show_styel_listview);
        listView.setHeaderView(containerLayout);

        adapter = new ItemAdapter();
        // FilterFactory.init receives this fragment, which implements
        // ItemView.OnItemClickListener; it runs before adapter.init() and setEditor.
        FilterFactory.init(adapter, context, this);
        adapter.init();
        adapter.setEditor(host.getEditor());

        listView.setAdapter(adapter);
        // The first item counts as the selected one until a tap, so the first tap deselects it in
        // onItemClick.
        selectedView = adapter.get(0);
        // The panel opens again on the filter chosen before: its group open, its entry ticked.
        int entry = selectedType == 1 ? 40 : selectedType == 2 ? 41 : selectedType;
        // Example: selectedType 2 gives entry 41, and each group whose holds(41) is true is passed
        // to setSelectedItem; types other than 1 and 2 are looked up unchanged.
        for (ItemView item : adapter) {
            if (item instanceof GroupItemView && ((GroupItemView) item).holds(entry)) {
                adapter.setSelectedItem(item);
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onItemClick(int position, ItemView actionView) {
        // the two action ids map to filter types 1 and 2
        if (position == 40) {
            position = 1;
        } else if (position == 41) {
            position = 2;
        }
        // Example: a tap on id 41 stores and sends type 2; any other position is stored and sent
        // unchanged.
        selectedType = position;
        host.setFilterType(selectedType);


        // Only the previously stored view is deselected; the tapped view becomes the one to clear
        // on the next tap.
        if (selectedView != null)
            selectedView.deselect();
        selectedView = actionView;
    }

}
