/*
 * Shows the user's music as a list with pinned section headers, in up to three groups: downloaded
 * tracks (enriched from a server response), tracks read from musicScanner, and scanned local
 * files. loadMusicList builds TreeNodes on a background thread, adding each one to both the
 * adapter and the items list, then sends msgRefresh so the handler gives items to the adapter. The
 * needsRefresh flag is set by initViews, the scan dialog and broadcasts, and only refreshIfNeeded
 * turns it into a reload. sectionStart and sectionEnd hold the positions of server-confirmed
 * downloaded rows, the only rows a long press can delete.
 */
package com.rd.xpkuisdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.rd.net.JSONObjectEx;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.SightseeingFileActivity;
import com.rd.xpkuisdk.adapter.MusicAdapter;
import com.rd.xpkuisdk.adapter.MusicAdapter.TreeNode;
import com.rd.xpkuisdk.helper.BackgroundExecutor;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.helper.ScanProgressDialog;
import com.rd.xpkuisdk.helper.ServerRequest;
import com.rd.xpkuisdk.helper.StorageUtils;
import com.rd.xpkuisdk.hb.views.PinnedSectionListView;
import com.rd.xpkuisdk.manager.AppManager;
import com.rd.xpkuisdk.manager.DataManager;
import com.rd.xpkuisdk.model.LocalMediaInfo;
import com.rd.xpkuisdk.model.MusicInfo;
import com.rd.xpkuisdk.model.MusicScanList;
import com.rd.xpkuisdk.model.WebMusicInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMusicFragment extends BaseV4Fragment {
    private MusicAdapter adapter;
    private MusicScanList musicScanner;
    private DownloadCompleteReceiver downloadReceiver;

    private View rootView;
    private PinnedSectionListView listView;
    private View scanButton;

    /**
     * Holds the same nodes, in the same order, that are added to the adapter; the msgRefresh
     * handler passes it to adapter.setData.
     */
    private ArrayList<TreeNode> items = new ArrayList<>();
    /**
     * Cleared to empty by the msgRefresh handler when the file it names no longer exists.
     */
    private String selectedPath = "";
    private final String tag = "mymusicfragment";
    /**
     * Counts the sections built so far; rows take the value current when they are added.
     */
    private int sectionIndex = 0;
    /**
     * Next listPosition to hand out, shared by headers and rows across all sections, so positions
     * run 0, 1, 2, ... over the whole list.
     */
    private int nextItemId = 0;
    /**
     * sectionStart and sectionEnd are the inclusive positions of downloaded rows parsed from a
     * successful server response; both are -1 when there are none.
     */
    private int sectionStart = -1;
    private int sectionEnd = -1;
    /**
     * Reloads at once when the "intent_update" broadcast carries a true extra under the key
     * checked below.
     */
    private BroadcastReceiver sightseeingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("siahtseeingUpdate", false)) {
                needsRefresh = true;
                refreshIfNeeded();
            }
        }
    };
    private MusicScanList scanList;
    private ScanVisibilityReceiver scanVisibilityReceiver;

    /**
     * Row clicks are handled entirely by the adapter.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adv, View view, int pos, long id) {
            adapter.handleItemClick(view, pos);
        }
    };
    /**
     * Consumes every long press, but only offers deletion inside the downloaded row range.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adv, View view, int pos, long id) {
            // Example: downloaded header at 0 and rows at 1..3 give range 1..3, so pressing 2
            // opens the dialog, while pressing 0 or the built-in header at 4 does nothing.
            if (sectionStart != -1 && sectionEnd != -1 && pos >= sectionStart && pos <= sectionEnd) {
                showDeleteDialog(pos);
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app manager is initialised with the activity before any other setup.
        AppManager.getInstance().init(getActivity());
        title = getString(R.string.mymusic);

        // Two lists are used: musicScanner is iterated for the built-in section, and scanList is
        // loaded by loadScannedMusic and driven by the scan dialog.
        musicScanner = new MusicScanList();
        FragmentActivity context = getActivity();
        musicScanner.setContext(context);
        scanList = new MusicScanList(context);
        scanVisibilityReceiver = new ScanVisibilityReceiver();
        // Registered here and unregistered in onDestroy, for the fragment's whole lifetime.
        getActivity().registerReceiver(scanVisibilityReceiver, new IntentFilter("是否显示scansd"));
    }

    /**
     * Set to ask for a full reload; cleared by refreshIfNeeded just before it starts one.
     */
    private boolean needsRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and reused when the view is recreated, but initViews
        // still runs on every call and creates a new adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.xpk_mymusic_layout, null);
        }
        initViews(getActivity());
        return rootView;
    }

    /**
     * Wires the list, the scan button and the receivers, then marks the list for loading on the
     * next refreshIfNeeded call.
     */
    private void initViews(Context context) {
        listView = (PinnedSectionListView) rootView.findViewById(R.id.expandable_mymusic);
        scanButton = rootView.findViewById(R.id.scan_sd);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScanDialog();
            }
        });
        context.registerReceiver(sightseeingReceiver, new IntentFilter("intent_update"));
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnItemClickListener(itemClickListener);
        adapter = new MusicAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // lastShow is one past the last visible position. The button is hidden when the
                // adapter's last visible position is the last or second-to-last shown. Example:
                // first visible 10 and 6 children give lastShow 16, so 15 or 14 hides it and any
                // other value shows it.
                int lastShow = view.getFirstVisiblePosition() + view.getChildCount();
                if (lastShow - 1 != adapter.getLastVisiblePosition() && lastShow - 2 != adapter.getLastVisiblePosition()) {
                    if (scanButton.getVisibility() != View.VISIBLE) {
                        scanButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (scanButton.getVisibility() == View.VISIBLE) {
                        scanButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
        // Created and registered only once, even though initViews can run again.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadCompleteReceiver();
            context.registerReceiver(downloadReceiver, new IntentFilter("下载音乐完成通知ui"));
        }
        // No load happens here; onResume calls refreshIfNeeded, which sees this flag.
        needsRefresh = true;
    }

    /**
     * Shows an error message when external storage is not mounted. Otherwise it offers two
     * choices: index 0 runs a background scan into scanList with a progress dialog, and any other
     * index opens SightseeingFileActivity.
     */
    private void showScanDialog() {
        if (!StorageUtils.isExternalStorageMounted()) {
            DialogUtils.showMessageDialog(getActivity(), "", "存储卡已卸载！", 1);
        } else {
            DialogUtils.showListDialog(getActivity(), "", new String[]{"快速扫描", "自定义扫描"},
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                ScanProgressDialog dlg = new ScanProgressDialog(getActivity());
                                dlg.setCallback(new ScanProgressDialog.ScanCallback() {

                                    @Override
                                    public void onScanFinished() {
                                        // Only marks scanList as finished; the list itself is
                                        // rebuilt through onRescan.
                                        scanList.setFinished(true);
                                    }

                                    @Override
                                    public void onRescan() {
                                        needsRefresh = true;
                                        refreshIfNeeded();
                                    }
                                });
                                // The dialog is attached to scanList before the scan starts on the
                                // background thread.
                                scanList.setDialog(dlg);
                                dlg.show();

                                BackgroundExecutor.execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Scan type 2 with no file list; this call appends rows at
                                        // the current sectionIndex but sends no msgRefresh itself.
                                        loadScannedMusic(2, null);
                                    }
                                });
                            } else {
                                // 手动扫描
                                startActivity(new Intent(getActivity(), SightseeingFileActivity.class));
                            }
                        }
                    });
        }
    }

    /**
     * Builds the sections in a fixed order: downloaded (only if any exist), built-in, then local.
     * Example: sectionIndex starts at 0, so downloaded rows use 0, and the later increments give
     * built-in 1 and local 2 whether or not the downloaded section exists.
     */
    private void loadMusicList() {
        // The adapter is cleared on the UI thread before the rest of the load starts in the
        // background.
        adapter.clearItems();
        items.clear();
        sectionStart = -1;
        sectionEnd = -1;
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Counters are reset on the worker thread before any node is built, so positions
                // restart at 0.
                sectionIndex = 0;
                nextItemId = 0;

                // 加载已下载
                loadDownloaded();

                // 加载内置音乐
                sectionIndex++;
                TreeNode builtinSection = new TreeNode();
                builtinSection.entry = null;
                // viewType: 1 = section header, 0 = music item
                builtinSection.viewType = 1;
                builtinSection.title = "内置音乐";
                builtinSection.sectionType = 1;
                builtinSection.sectionIndex = sectionIndex;
                builtinSection.listPosition = nextItemId++;
                adapter.addEntry(builtinSection, sectionIndex);
                items.add(builtinSection);
                MusicScanList musicList;
                musicList = musicScanner;
                MusicInfo name;
                WebMusicInfo tag;
                TreeNode ele;
                for (LocalMediaInfo musicMedia : musicList) {
                    name = new MusicInfo();
                    tag = new WebMusicInfo();
                    tag.setLocalPath(musicMedia.getPath());
                    tag.setMusicName(musicMedia.getDisplayNameOrEmpty());
                    tag.setDuration(musicMedia.getDuration());
                    // Built-in rows store the media title as their path; deleteMusic matches rows
                    // by this path.
                    tag.setPath(musicMedia.getTitle());
                    tag.setMusicUrl(musicMedia.getUrl());
                    name.setWebMusic(tag);
                    ele = new TreeNode();
                    ele.entry = name;
                    ele.viewType = 0;
                    ele.sectionType = 1;
                    ele.sectionIndex = sectionIndex;
                    ele.listPosition = nextItemId++;
                    adapter.addEntry(ele, sectionIndex);
                    items.add(ele);
                }
                sectionIndex++;
                TreeNode usersSection = new TreeNode();
                usersSection.entry = null;
                usersSection.viewType = 1;
                usersSection.title = "本地音乐";
                usersSection.sectionType = 2;
                usersSection.sectionIndex = sectionIndex;
                usersSection.listPosition = nextItemId++;
                adapter.addEntry(usersSection, sectionIndex);
                items.add(usersSection);

                // Scanned rows are added under the local section header just added, because
                // sectionIndex is not incremented again.
                loadScannedMusic(1, null);
                // Sent only after every section is built, so the adapter receives the complete
                // items list at once.
                handler.sendEmptyMessage(msgRefresh);
            }
        });
    }

    /**
     * Loads scanList for the given scan type and optional file list, then turns each entry into a
     * row in the current section. Entries whose file is missing are removed from scanList instead.
     */
    private void loadScannedMusic(int scanType, ArrayList<String> selectedFiles) {
        scanList.load(scanType, selectedFiles);
        MusicInfo musicInfo;
        WebMusicInfo tag;
        TreeNode ele;
        File file;
        int cn = scanList.size();
        for (int i = 0; i < cn; i++) {
            LocalMediaInfo musicMedia = scanList.get(i);
            file = new File(musicMedia.getPath());
            if (!file.exists()) {
                file.delete();
                // Removing in place shifts later entries down, so i and cn both step back.
                // Example: with 3 entries and entry 1 missing, i returns to 0 and then visits the
                // former entry 2 at index 1, with cn now 2.
                scanList.removeAt(i);
                i--;
                cn--;
            } else {
                musicInfo = new MusicInfo();
                tag = new WebMusicInfo();
                tag.setLocalPath(musicMedia.getPath());
                tag.setMusicName(musicMedia.getDisplayNameOrEmpty());
                tag.setDuration(musicMedia.getDuration());
                // Scanned rows store the sid as their path, which deleteMusic later compares
                // against.
                tag.setPath(musicMedia.getSid());
                tag.setMusicUrl(musicMedia.getUrl());
                musicInfo.setWebMusic(tag);
                ele = new TreeNode();
                ele.entry = musicInfo;
                ele.sectionType = 2;
                ele.viewType = 0;
                ele.sectionIndex = sectionIndex;
                ele.listPosition = nextItemId++;
                adapter.addEntry(ele, sectionIndex);
                items.add(ele);
            }
        }
    }

    /**
     * Looks up the node at the pressed position and deletes only after the user confirms. The
     * range check in the long-click listener keeps header positions, whose entry is null, from
     * reaching this method.
     */
    private void showDeleteDialog(int pos) {
        TreeNode itemSection = adapter.getEntry(pos);
        if (null != itemSection) {
            final WebMusicInfo musicInfo = itemSection.entry.getWebMusic();
            if (null != musicInfo) {
                DialogUtils.showConfirmDialog(getActivity(), null, "确认删除吗?", "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteMusic(musicInfo);
                    }
                }, false, null).show();
            }
        }
    }

    /**
     * Pauses playback, deletes the local file and removes the record by sid. It then rebuilds the
     * adapter and items from the current entries, leaving out every row whose path equals the
     * deleted track's path.
     */
    private void deleteMusic(WebMusicInfo musicInfo) {

        adapter.showPaused();
        String name = musicInfo.getPath();

        try {
            new File(musicInfo.getLocalPath()).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int i, sectionId = 0, nextId = 0;
        TreeNode node;
        MusicInfo info;
        DataManager.getInstance().removeById(musicInfo.getSid());

        ArrayList<TreeNode> entryArray = adapter.getEntries();
        items.clear();
        int cn = entryArray.size();
        adapter.clearItems();
        int skip = 0;
        // A header at index 2 means the downloaded section held only its header and the row being
        // deleted. Starting at 2 drops both.
        if (entryArray.get(2).viewType == 1) {
            skip = 2;
        }
        for (i = skip; i < cn; i++) {
            node = entryArray.get(i);
            if (node.viewType == 0) {
                info = node.entry;
                WebMusicInfo webMusic = info.getWebMusic();
                if (webMusic.getPath().equals(name)) {
                    continue;
                }
            }
            // Kept nodes are renumbered consecutively; sectionId counts headers, rising by one
            // after each header is added.
            node.listPosition = nextId;
            adapter.addEntry(node, sectionId);
            items.add(node);
            nextId++;
            if (node.viewType == 1) {
                sectionId++;
            }
        }
        // cn - nextId is the number of rows removed. Example: range 1..3 with one row removed
        // gives sectionEnd 2. The range is cleared when the section was dropped or its end falls
        // below its start.
        if (skip == 2 || sectionEnd - (cn - nextId) < sectionStart) {
            sectionStart = -1;
            sectionEnd = -1;
        } else {
            sectionEnd -= cn - nextId;
        }
        // The rebuilt items reach the list only through the handler's msgRefresh.
        handler.sendEmptyMessage(msgRefresh);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets the adapter restore its saved state each time the fragment starts.
        adapter.restoreState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming is where reloads requested while the fragment was away take effect.
        refreshIfNeeded();
    }

    /**
     * The flag is cleared before loading, so each request causes one reload.
     */
    public void refreshIfNeeded() {
        if (needsRefresh) {
            needsRefresh = false;
            loadMusicList();
        }
    }

    private final int msgClear = 1;
    private final int msgRefresh = 2;
    /**
     * On msgRefresh: turns off the adapter's refreshing state, clears selectedPath if its file has
     * gone, hands over items and binds the list view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgClear:
                    adapter.clearItems();
                    break;
                case msgRefresh:
                    adapter.setRefreshing(false);
                    if (!TextUtils.isEmpty(selectedPath)) {
                        File file = new File(selectedPath);
                        if (!file.exists()) {
                            selectedPath = "";
                        }
                    }
                    adapter.setData(items, selectedPath);
                    adapter.bindListView(listView);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Only marks the list as stale; the reload waits for the next refreshIfNeeded call, on resume
     * or on the sightseeing broadcast.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            needsRefresh = true;
        }

    }

    /**
     * Releases the adapter, then unregisters the three receivers registered on the activity by
     * onCreate and initViews.
     */
    @Override
    public void onDestroy() {
        adapter.release();
        super.onDestroy();
        getActivity().unregisterReceiver(downloadReceiver);
        getActivity().unregisterReceiver(sightseeingReceiver);
        getActivity().unregisterReceiver(scanVisibilityReceiver);
        scanVisibilityReceiver = null;
    }

    /**
     * Adds the downloaded section only when the store has downloaded records. The sids are joined
     * with commas and the trailing comma is cut off before the request. Example: sids 5 and 7 give
     * "5,7," and then "5,7".
     */
    private void loadDownloaded() {
        TreeNode downloadedSection;
        TreeNode ele;
        ArrayList<WebMusicInfo> downedInfos = DataManager.getInstance().getDownloadedList();
        int count = downedInfos.size();
        if (count > 0) {
            downloadedSection = new TreeNode();
            downloadedSection.viewType = 1;
            downloadedSection.entry = null;
            downloadedSection.title = "已下载";
            downloadedSection.sectionType = 0;
            downloadedSection.sectionIndex = sectionIndex;
            downloadedSection.listPosition = nextItemId++;
            adapter.addEntry(downloadedSection, sectionIndex);
            items.add(downloadedSection);

            MusicInfo resultInfo;
            WebMusicInfo info;

            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < count; i++) {
                ids.append(downedInfos.get(i).getSid() + ",");
            }
            JSONObjectEx json;
            String response = ServerRequest.sendRequest(
                    ids.substring(0, ids.lastIndexOf(",")).toString().trim());
            // An empty response falls back to the stored records without download counts, and the
            // deletable range stays at -1.
            if (TextUtils.isEmpty(response)) {
                for (int i = 0; i < count; i++) {
                    resultInfo = new MusicInfo();
                    resultInfo.setWebMusic(downedInfos.get(i));
                    ele = new TreeNode();
                    ele.viewType = 0;
                    ele.entry = resultInfo;
                    ele.sectionType = 0;
                    ele.sectionIndex = sectionIndex;
                    ele.listPosition = nextItemId++;
                    adapter.addEntry(ele, sectionIndex);
                    items.add(ele);
                }
            } else {
                try {
                    json = new JSONObjectEx(response);
                    // Rows and the deletable range are built only when the result field equals 1.
                    // Any other result, or a JSON error, leaves the header with no rows.
                    if (1 == json.getInt("result")) {
                        JSONArray array = json.getJSONArray("data");
                        int jsonCount = array.length();
                        sectionStart = nextItemId;
                        sectionEnd = -1;
                        for (int i = 0; i < jsonCount; i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            resultInfo = new MusicInfo();
                            // The i-th array element is applied to the i-th downloaded record, so
                            // the response is read in the request's order.
                            info = downedInfos.get(i);
                            // Uses the response's "sid" as the path and falls back to the record's
                            // art name when the key is absent.
                            info.setPath(jsonObject.optString("sid", info.getArtName()));
                            resultInfo.setWebMusic(info);
                            resultInfo.setDownTimes(jsonObject.getString("downcount"));
                            ele = new TreeNode();
                            ele.viewType = 0;
                            ele.entry = resultInfo;
                            ele.sectionType = 0;
                            ele.sectionIndex = sectionIndex;
                            ele.listPosition = nextItemId++;
                            adapter.addEntry(ele, sectionIndex);
                            items.add(ele);
                        }
                        // Set after the loop to the last row's position, closing the range opened
                        // at sectionStart.
                        sectionEnd = nextItemId - 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Checked for null because the adapter is only created in initViews.
        if (adapter != null) {
            adapter.showPaused();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Playback is stopped whenever the fragment stops, not just paused.
        adapter.stopPlayback();
        super.onStop();
    }

    /**
     * Shows or hides the scan button from a boolean extra, defaulting to shown, and ignores other
     * actions. The null check covers broadcasts that arrive before initViews has found the button.
     */
    private class ScanVisibilityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("是否显示scansd", intent.getAction())) {
                boolean visible = intent.getBooleanExtra("是否显示scansd的value", true);
                if (visible) {
                    if (scanButton != null)
                        scanButton.setVisibility(View.VISIBLE);
                } else {
                    if (scanButton != null)
                        scanButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
