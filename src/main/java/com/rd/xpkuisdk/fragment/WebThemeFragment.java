/*
 * Shows a theme list in one web view and downloads a theme zip when the page's script calls
 * DownTheme. Each download is tracked in downloaders by its numeric id. A finished zip is unzipped
 * under the app root's theme folder, its JSON config is read for the name, and the theme is saved
 * in ThemeManager. Each outcome becomes a handler message that calls progress1, downend or
 * downfailed in the page. Because download callbacks touch the map, every access to it is
 * synchronized. canClose lets the parent ask before closing, and if the user must confirm, the
 * close decision comes back later as a broadcast.
 */
package com.rd.xpkuisdk.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.rd.downfile.utils.DownLoadUtils;
import com.rd.downfile.utils.IDownFileListener;
import com.rd.xpkuisdk.R;
import com.rd.xpkuisdk.helper.AppConst;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.helper.FileUtils2;
import com.rd.xpkuisdk.manager.ThemeManager;
import com.rd.xpkuisdk.theme.model.ThemeEntry;
import com.rd.xpkuisdk.ui.RdWebView;
import com.rd.xpkuisdk.web.IJSTheme;
import com.rd.xpkuisdk.web.WebUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebThemeFragment extends BaseV4Fragment {
    private View rootView;
    private RdWebView webView;
    /**
     * Updated from the page title but not broadcast from here.
     */
    private String title="主题";

    private HashMap<Long, DownLoadUtils> downloaders;
    /**
     * Set in onDestroy; the handler then ignores any message that still arrives.
     */
    private boolean destroyed;
    /**
     * When false, onStart neither loads the list nor installs the refresh listener.
     */
    public boolean autoLoad = true;
    private IJSTheme themeJs=new IJSTheme() {
        @Override
        @JavascriptInterface
        public void DownTheme(String id, String jsonencodestr, String url) {
            downloadTheme(url, id, "theme");
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (downloaders == null) {
            downloaders = new HashMap<>();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.xpk_webmv_layout, container, false);
            webView = (RdWebView) rootView.findViewById(R.id.mwebmv_view);
            webView.setTitleListener(new RdWebView.TitleListener() {
                @Override
                public void onTitleChanged(String nt) {
                    title=nt;
                }
            });
        }
        // Added on every onCreateView, unlike the view setup, which runs once.
        webView.addJsInterface(themeJs);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The reload is skipped only when the view is visible with downloads running. For example,
        // visible with one active download leads to no reload, which keeps its progress shown.
        if ((webView.getVisibility() != View.VISIBLE || downloaders.size() <= 0) && autoLoad) {
            webView.loadUrl(WebUtils.themelist(ThemeManager.getInstance().getMidStr()));
            webView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh does nothing while any download is active.
                    if (downloaders.size() < 1)
                        webView.loadUrl(WebUtils.themelist(ThemeManager.getInstance().getMidStr()));
                }
            });
        }
    }


    @Override
    public void onResume() {
        webView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        // Pending messages are dropped before downloads are cancelled; the destroyed flag covers
        // messages posted afterwards.
        handler.removeCallbacksAndMessages(null);
        if (downloaders != null) {
            cancelDownloads();
        }
        webView.destroy();
        super.onDestroy();
    }

    private void cancelDownloads() {
        synchronized (downloaders) {
            for (DownLoadUtils down : downloaders.values()) {
                down.setCancel();
            }
            downloaders.clear();
        }
    }

    private final String zipExt = "zip";

    /**
     * 下载
     */
    private void downloadTheme(final String murl, String id, String name) {
        // parseLong throws for a non-numeric id, before any download starts.
        long tid = Long.parseLong(id);
        DownLoadUtils down = new DownLoadUtils(tid, murl, zipExt);
        synchronized (downloaders) {
            downloaders.put(tid, down);
        }
        down.DownFile(new IDownFileListener() {

            @Override
            public void onProgress(long l, int j) {
                // The long id is cast to int to fit in arg1.
                handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, (int) l, j));
            }

            @Override
            public void Canceled(long m) {
                Log.e("Canceled", m + "/.....");
                synchronized (downloaders) {
                    downloaders.remove(m);
                }
                handler.sendMessage(handler.obtainMessage(MSG_FAILED, String.valueOf(m)));
            }

            @Override
            public void Finished(long m, String p) {
                File f = new File(p);
                if (f.exists()) {
                    String s = null;
                    try {
                        // The string returned by unzip becomes the theme content, from which
                        // ThemeEntry's getDir and getFile build the config path.
                        s = FileUtils2.unzip(f.getAbsolutePath(), AppConst.getRootPath() + "/theme");
                        ThemeEntry themeDetail = new ThemeEntry();
                        // The id is narrowed to int and widened back; an id such as 42 keeps its
                        // value.
                        themeDetail.setId((long) (int) m);
                        themeDetail.setContent(s);
                        String config = FileUtils2.readFileToString(themeDetail.getDir() + themeDetail.getFile(".json"));
                        // With an empty config the theme is not saved, yet the zip is deleted and
                        // completion is still reported.
                        if (!TextUtils.isEmpty(config)) {
                            try {
                                JSONObject t = new JSONObject(config);
                                themeDetail.setName(t.getString("theme"));
                                ThemeManager.getInstance().saveTheme(themeDetail.getId(), themeDetail.getContent(), themeDetail.getDir());
                            } catch (JSONException e) {
                                // Rethrown as IOException so the single catch below reports the
                                // failure.
                                throw new IOException(e.getMessage());
                            }
                        }
                        f.delete();
                        handler.sendMessage(handler.obtainMessage(MSG_FINISHED, String.valueOf(m)));
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(MSG_FAILED, String.valueOf(m)));
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_FAILED, String.valueOf(m)));
                }
                // Runs after all three outcomes, after the page has been told.
                synchronized (downloaders) {
                    downloaders.remove(m);
                }
            }
        });
    }

    private final int MSG_PROGRESS = 2, MSG_FINISHED = 3, MSG_FAILED = 4;
    /**
     * Created at field initialisation without a Looper, so it binds to the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_PROGRESS:
                    webView.loadUrl("javascript:progress1('" + String.valueOf(msg.arg1) + "'," +
                            msg.arg2 + " )");
                    break;
                case MSG_FINISHED:// 下载完成
                    webView.loadUrl("javascript:downend('" + msg.obj.toString() + "' )");
                    break;
                case MSG_FAILED:
                    webView.loadUrl("javascript:downfailed('" + msg.obj.toString() + "' )");
                    break;
            }
        }
    };

    /**
     * @param close 取消下载后随关闭广播发送的值
     * @return true 可直接关闭 false 正在下载，需确认
     */
    public boolean canClose(final boolean close) {
        boolean isClose = true;
        // When the view is not visible the result stays true.
        if (webView.getVisibility() == View.VISIBLE) {// 在主题界面中
            if (downloaders.size() > 0) {// 存在下载主题 则需要停下载

                DialogUtils.showConfirmDialog(getActivity(), "温馨提示", "正在下载,是否取消", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                cancelDownloads();
                                // canClose already returned false, so the parent learns the
                                // outcome only from this broadcast, which carries the caller's
                                // close value.
                                sendCloseBroadcast(close);// 关闭
                            }
                        }, "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        }, false, null).show();
                isClose = false;
            } else {
                isClose = true;// 直接关闭
            }
        }
        return isClose;
    }

    /**
     * 发送广播
     *
     * @param isClose 是否关闭
     */
    private void sendCloseBroadcast(Boolean isClose) {
        Intent intent = new Intent("关闭返回");
        intent.putExtra("是否关闭", isClose);
        getActivity().sendBroadcast(intent);
    }


}
