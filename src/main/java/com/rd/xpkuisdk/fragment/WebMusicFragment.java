/*
 * Runs an online music page built from two web views: a list page and a detail page that slides in
 * over it. The list page's script bridge calls PersonalMusic to open the detail page, and the
 * detail page's bridge starts mp3 downloads, each tracked in downloaders by its id. Download
 * callbacks reach the main-thread handler as messages, and the handler reports progress,
 * completion and failure back to the detail page through javascript: URLs. Finished tracks are
 * saved in DataManager and broadcast to the parent. The parent is told about title, button and
 * done-button changes by broadcasts, and it must call handleBackPressed so the detail page closes
 * first. onCreateView creates the handler and the map, so it must run before any other method
 * here.
 */
package com.rd.xpkuisdk.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;

import com.rd.downfile.utils.DownLoadUtils;
import com.rd.downfile.utils.IDownFileListener;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.manager.DataManager;
import com.rd.xpkuisdk.model.AudioMusicInfo;
import com.rd.xpkuisdk.model.WebMusicInfo;
import com.rd.xpkuisdk.ui.RdWebView;
import com.rd.xpkuisdk.web.IJSSinger;
import com.rd.xpkuisdk.web.IJSWebMusic;
import com.rd.xpkuisdk.web.WebUtils;

import java.util.HashMap;

/**
 * 网络音乐页，采用两个webview加载
 */
public class WebMusicFragment extends BaseV4Fragment {
    /**
     * Inflated only once, so both web views and their script bridges survive when the fragment's
     * view is recreated.
     */
    private View rootView;
    private RdWebView musicWebView;
    private RdWebView singerWebView;

    /**
     * Holds the list page's last title, which hideSinger restores after the detail page closes.
     */
    private String defaultTitle="音乐人";

    /**
     * Bridge for the list page; script calls arrive off the UI thread, so the view switch is
     * posted to it.
     */
    private IJSWebMusic webMusicJs = new IJSWebMusic() {
        @Override
        @JavascriptInterface
        public void PersonalMusic(final String url) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSinger(url);
                }
            });
        }
    };

    private IJSSinger singerJs = new IJSSinger() {

        @Override
        @JavascriptInterface
        public void DetailsInfo(String j) {
        }

        @Override
        @JavascriptInterface
        public void DowningMusic(final String url, String id, final long size, final String name, final String singer) {
            // The id arrives as text; parseLong throws on the bridge thread for non-numeric input,
            // before anything is queued.
            final long id2 = Long.parseLong(id);
            // Posted to the main handler so the downloaders map and the done button change on the
            // main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startDownload(url, id2, name, singer);
                    updateDoneButton();
                }
            });
        }

        @Override
        @JavascriptInterface
        public void FansListJump(String url) {
        }

        @Override
        @JavascriptInterface
        public void SelectedMusic(String localPath, String id) {
            // Looks up an already saved track by its local path; sendMusicInfo skips a null
            // result, but the done button is still refreshed.
            sendMusicInfo(DataManager.getInstance().findMusic(localPath));
            updateDoneButton();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The map is kept when the view is recreated, so downloads that are still running stay
        // tracked.
        if (downloaders == null) {
            downloaders = new HashMap<>();
        }
        // Rebuilt on each onCreateView and bound to the main looper; every branch first drops the
        // message if the fragment has no activity.
        handler = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (getActivity() == null) {
                    return;
                }
                switch (msg.what) {
                    case MSG_PROGRESS:
                        // arg1 is the download id, already truncated to int by onProgress, and
                        // arg2 is the listener's progress value.
                        singerWebView.loadUrl("javascript:progress('" + String.valueOf(msg.arg1) + "'," +
                                msg.arg2 + " )");
                        break;
                    case MSG_FINISHED:
                        // The entry is removed from downloaders before updateDoneButton, so
                        // finishing the last download switches the button back and re-enables
                        // refresh.
                        WebMusicInfo info = (WebMusicInfo) msg.obj;
                        singerWebView.loadUrl("javascript:downend('" + String.valueOf(info.getId()) + "' )");
                        DataManager.getInstance().saveMusic(info.getId(), info.getMusicUrl(), info.getLocalPath(), info.getArtName(),
                                info.getSingerName(), info.getDuration());
                        Intent intent2 = new Intent();
                        intent2.setAction("下载音乐完成通知ui");
                        getActivity().sendBroadcast(intent2);
                        downloaders.remove(info.getId());
                        updateDoneButton();
                        sendMusicInfo(info);
                        break;
                    case MSG_FAILED:
                        // obj is the id as a string, built by Canceled.
                        singerWebView.loadUrl("javascript:downfailed('" + msg.obj.toString() + "' )");
                        break;
                    case MSG_RECOVERY:
                        singerWebView.loadUrl("javascript:recover()");
                        break;
                }
            }
        };
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.xpk_webmusic_layout, container, false);
            musicWebView = (RdWebView) rootView.findViewById(R.id.mwebmusic_view);
            musicWebView.setTitleListener(new RdWebView.TitleListener() {
                @Override
                public void onTitleChanged(String title) {
                    defaultTitle=title;
                    sendTitle(title);
                }
            });
            singerWebView = (RdWebView) rootView.findViewById(R.id.mwebview_singer);
            singerWebView.setTitleListener(new RdWebView.TitleListener() {
                @Override
                public void onTitleChanged(String title) {
                    sendTitle(title);
                }
            });
            // Only the detail page's bridge is attached here; the list bridge is added on every
            // onStart.
            singerWebView.addJsInterface(singerJs);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        musicWebView.addJsInterface(webMusicJs);
        // The list page is reloaded each time the fragment starts.
        musicWebView.loadUrl(WebUtils.singerlist());
    }

    @Override
    public void onResume() {
        singerWebView.resume();
        musicWebView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (singerWebView != null) {
            singerWebView.pause();
        }
        if (musicWebView != null) {
            musicWebView.pause();
        }
        // Sent after pausing so the detail page's script stops playback, but only while that page
        // is showing.
        closeMusic();
        super.onPause();
    }

    public void closeMusic() {
        if (singerWebView != null && singerWebView.getVisibility() == View.VISIBLE) {
            singerWebView.loadUrl("javascript:closemusic()");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Remembered so a pull-to-refresh reloads the same detail page.
     */
    private String baseUrl;

    private void showSinger(String url) {
        baseUrl = url;
        musicWebView.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
        singerWebView.startAnimation(animation);
        singerWebView.setVisibility(View.VISIBLE);
        setButtonVisibility(false);
        // The current midstr from DataManager is appended on every load, so the page can reflect
        // tracks saved since the last load.
        singerWebView.loadUrl(baseUrl + "&midstr=" + DataManager.getInstance().getMidStr());
        singerWebView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is ignored while any download runs, so the page keeps its progress
                // display; updateDoneButton also disables refreshing then.
                if (downloaders.size() <= 0) {
                    singerWebView.loadUrl(baseUrl + "&midstr=" + DataManager.getInstance().getMidStr());
                }
            }
        });
    }

    /**
     * 下载
     */
    private void startDownload(String murl, long id, String name, String singer) {
        final WebMusicInfo info = new WebMusicInfo();
        info.setArtName(singer);
        info.setMusicName(name);
        info.setId(id);
        info.setMusicUrl(murl);
        // One downloader per id; put replaces any earlier entry with the same id.
        DownLoadUtils down = new DownLoadUtils(info.getId(), info.getMusicUrl(), "mp3");
        downloaders.put(info.getId(), down);
        down.DownFile(new IDownFileListener() {
            @Override
            public void onProgress(long l, int j) {
                // May be called from the download thread, so it only queues a message. The long id
                // is cast to int for arg1.
                handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, (int) l, j));// 发送消息
            }

            @Override
            public void Canceled(final long m) {
                // Hops to the main thread and removes the entry there. It reports failure through
                // MSG_FAILED, so the page gets the same downfailed call for every kind of failure.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        if (downloaders != null) {
                            downloaders.remove(m);
                        }
                        handler.sendMessage(handler.obtainMessage(MSG_FAILED, String.valueOf(m)));// 发送消息
                        updateDoneButton();
                    }
                });
            }

            @Override
            public void Finished(long m, String path) {
                info.setLocalPath(path);// 本地的音乐路径
                try {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(info.getLocalPath());
                        // The duration is in milliseconds. If extractMetadata returns null,
                        // parseLong throws, and the catch below handles it.
                        info.setDuration(Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));//时长
                    } finally {
                        mmr.release();
                    }

                    // Completion is reported only after the duration has been read, because the
                    // handler saves and broadcasts it.
                    handler.sendMessage(handler.obtainMessage(MSG_FINISHED, info));// 发送消息
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while reading the file goes through Canceled, which removes the
                    // entry and reports the failure to the page.
                    Canceled(m);
                }
            }
        });

    }

    private HashMap<Long, DownLoadUtils> downloaders;
    private Handler handler;
    /**
     * MSG_RECOVERY is sent by updateDoneButton whenever no download remains.
     */
    private final int MSG_PROGRESS = 2, MSG_FINISHED = 3, MSG_FAILED = 4, MSG_RECOVERY = 6;

    @Override
    public void onDestroy() {
        // Downloads are cancelled and queued messages dropped before the web views are destroyed,
        // so no queued script reaches a destroyed view.
        cancelDownloads();
        handler.removeCallbacksAndMessages(null);
        musicWebView.destroy();
        singerWebView.destroy();
        super.onDestroy();
    }

    private void cancelDownloads() {
        // The map is cleared at once, so later Canceled callbacks find nothing to remove.
        for (DownLoadUtils down : downloaders.values()) {
            down.setCancel();
        }
        downloaders.clear();
    }

    private void hideSinger() {
        singerWebView.loadUrl("javascript:closemusic()");
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out);
        singerWebView.startAnimation(animation);
        singerWebView.setVisibility(View.GONE);
        // History is cleared so the next singer's page does not navigate back into the previous
        // one.
        singerWebView.clearHistory();
        musicWebView.setVisibility(View.VISIBLE);
        sendTitle(defaultTitle);
        setButtonVisibility(true);
    }

    /**
     * 通知父容器 隐藏或显示按钮
     */
    private void setButtonVisibility(Boolean isshow) {
        Intent intent = new Intent();
        intent.setAction("隐藏控制按钮");
        intent.putExtra("是否显示", isshow);
        getActivity().sendBroadcast(intent);
    }

    private void sendMusicInfo(WebMusicInfo info) {
        if (info != null) {
            Intent intent = new Intent();
            intent.setAction("webmusicinfo");
            // Built from the local path, singer name, 0 and the duration in milliseconds cast to
            // int.
            intent.putExtra("内容", new AudioMusicInfo(info.getLocalPath(), info.getSingerName(), 0, (int) info.getDuration()));
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * @return true 当前不是音乐界面直接关闭 false 关闭音乐界面
     */
    public boolean handleBackPressed() {
        // Returns true only when the detail page is hidden. Otherwise the detail page is closed,
        // or the user is asked first.
        boolean isClose = true;
        if (singerWebView.getVisibility() == View.VISIBLE) {//音乐详情
            if (downloaders.size() > 0) {// 在下载音乐

                DialogUtils.showConfirmDialog(getActivity(), "温馨提示",
                        "有音乐正在下载,是否取消", "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                cancelDownloads();
                                // cancelDownloads has just emptied the map, so this call takes the
                                // hideSinger branch.
                                handleBackPressed();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        }, false, null).show();
            } else {
                hideSinger();
            }
            // False in both branches, so the parent must not close while the detail page is
            // showing.
            isClose = false;
        }
        return isClose;
    }

    /**
     * 更新完成按钮的文字内容
     */
    private void updateDoneButton() {
        Intent intent = new Intent(
                "完成按钮");
        // With one or more downloads running, the button reads as downloading and refresh is off.
        if (downloaders.size() > 0) {
            intent.putExtra("内容", "下载中");
            singerWebView.setRefreshEnabled(false);
        } else {
            handler.sendEmptyMessage(MSG_RECOVERY);
            intent.putExtra("内容", "完成");
            singerWebView.setRefreshEnabled(true);
        }
        // Only the broadcast is guarded; MSG_RECOVERY and the refresh setting are still applied.
        if (getActivity() != null) {
            getActivity().sendBroadcast(intent);
        }
    }

    private void sendTitle(String title) {
        Intent intent = new Intent("标题栏");
        intent.putExtra("内容", title);
        getActivity().sendBroadcast(intent);
    }
}
