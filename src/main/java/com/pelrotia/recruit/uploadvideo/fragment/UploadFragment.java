/*
 * Provides a screen for choosing a picture and a video, uploading them through the shared
 * UploadHandler singleton, and playing or deleting the last uploaded file by its id. Upload
 * progress and results come back through a VideoUploaderListener that updates the button text and
 * saves the returned id in the default shared preferences. Status, link and delete requests run as
 * asynchronous HTTP calls. Each call packs its outcome into a Bundle with "status" and "message"
 * and posts it to m_handler on the main thread. That handler either opens PlayActivity with a
 * playback link or shows a toast. onCreateView sets up the receiver and the listener, and
 * onDestroyView removes both.
 */
package com.pelrotia.recruit.uploadvideo.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.aliossuploader.JSONObjectEx;
import com.rd.http.AsyncHttpResponseHandler;
import com.rd.upload.RdOSSService;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.uploadvideo.PlayActivity;
import com.pelrotia.recruit.uploadvideo.util.UploadHandler;
import com.pelrotia.recruit.uploadvideo.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFragment extends Fragment {

    /**
     * Singleton from UploadHandler.getInstance; the listener set on it must be cleared in
     * onDestroyView because the instance outlives this fragment.
     */
    protected UploadHandler m_VideoUploadHandler;

    private Context m_Context;

    /**
     * Filled in onCreateView from preferences "rd_appkey" and "rd_appsecret", and passed with
     * every upload, status, link and delete request.
     */
    private String MAPPKET = "";
    private String MSECRET = "";

    private Button m_btnSelectPic;
    private Button m_btnSelectVideo;
    private Button m_btn_play_video;
    private Button m_btn_delete_video;
    private Button m_btnUploadAll;

    private TextView m_textView_picpath;
    private TextView m_textView_videopath;

    /**
     * Shows the id of the most recent successful upload; m_fileid holds that id for play and
     * delete.
     */
    private TextView m_textView_fileid;
    private String m_fileid;

    /**
     * The only message code m_handler acts on; every response path posts with it.
     */
    static final int MsgMark = 1;
    private Handler m_handler;

    /**
     * Request codes for the directory browser, used by onActivityResult to choose which path label
     * to fill.
     */
    private final int UPLOAD_PIC = 0;
    private final int UPLOAD_VIDEO = 1;

    private final String LOG_TAG = UploadFragment.class.getSimpleName();
    /**
     * Receives broadcasts with the progress action registered in initRecevier; it reads the
     * "progress" extra.
     */
    private BroadcastReceiver updateUI = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("uploading上传进度")) {
                String progress = intent.getStringExtra("progress");

            }
        }
    };

    /**
     * The preference reads must come before initWithAPPKey, which receives the key and secret. The
     * saved "fileid" is loaded so play and delete work on an upload from an earlier session.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_upload, container, false);
        m_Context = root.getContext();

        MAPPKET = PrfUtils.getPrfparams(getActivity(), "rd_appkey");
        MSECRET = PrfUtils.getPrfparams(getActivity(), "rd_appsecret");

        m_textView_picpath = (TextView) root.findViewById(R.id.textView_picpath);
        m_textView_videopath = (TextView) root.findViewById(R.id.textView_videopath);
        m_btnSelectPic = (Button) root.findViewById(R.id.btn_select_pic);
        m_btnSelectPic.setOnClickListener(mOnClickListener);
        m_btnSelectVideo = (Button) root.findViewById(R.id.btn_select_video);
        m_btnSelectVideo.setOnClickListener(mOnClickListener);
        m_btn_play_video = (Button) root.findViewById(R.id.btn_play_video);
        m_btn_play_video.setOnClickListener(mOnClickListener);
        m_btn_delete_video = (Button) root.findViewById(R.id.btn_delete_video);
        m_btn_delete_video.setOnClickListener(mOnClickListener);

        m_btnUploadAll = (Button) root.findViewById(R.id.upload_all);
        m_btnUploadAll.setOnClickListener(mOnClickListener);

        m_VideoUploadHandler = UploadHandler.getInstance();
        m_VideoUploadHandler.initWithAPPKey(getActivity().getApplicationContext(), MAPPKET, MSECRET);

        initRecevier();

        m_textView_fileid = (TextView) root.findViewById(R.id.textView_fileid);
        m_fileid = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("fileid", "");
        m_textView_fileid.setText("最新上传返回的fileid: " + m_fileid);

        // Created on the main thread, so network callbacks can post to it and the toast or
        // startActivity runs on the UI thread. Status "geturl" carries a playback link; status "0"
        // is silent; any other status shows the message. For example, a failed parse posts status
        // "error", which produces a toast of the raw response.
        m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MsgMark) {
                    String status = msg.getData().getString("status");
                    String strMsg = msg.getData().getString("message");

                    if (status.equals("geturl")) {
                        Intent intent = new Intent(m_Context, PlayActivity.class);
                        intent.putExtra("videoUrl", strMsg);
                        startActivity(intent);
                    } else {
                        if (!status.equals("0")) {
                            Toast.makeText(m_Context, strMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                }

            }
        };

        return root;
    }

    /**
     * Dispatches by view id: the play and delete buttons act on the current m_fileid; the select
     * buttons open the directory browser.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_select_pic) {
                selectPic();
            } else if (id == R.id.btn_select_video) {
                selectVideo();
            } else if (id == R.id.btn_play_video) {
                playVideo(m_fileid);
            } else if (id == R.id.btn_delete_video) {
                deleteVideo(m_fileid);
            } else if (id == R.id.upload_all) {
                startUpload();
            } else if (id == R.id.cancel_all) {
                cancelAll();
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Undoes initRecevier: it unregisters the receiver and detaches the listener so the singleton
     * no longer calls into this fragment's destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(updateUI);
        m_VideoUploadHandler.setUploaderListener(null);
        m_VideoUploaderListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Only RESULT_OK results are used. The first entry of the "paths" list goes into the matching
     * label, and that label text is the path startUpload reads later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UPLOAD_PIC:
                    String PicPath = data.getStringArrayListExtra("paths").get(0);
                    m_textView_picpath.setText(PicPath);
                    break;
                case UPLOAD_VIDEO:
                    String VideoPath = data.getStringArrayListExtra("paths").get(0);
                    m_textView_videopath.setText(VideoPath);
                    break;
                default:
                    break;
            }
        }
    }




    /**
     * Kept in a field so onDestroyView can drop the reference after detaching it from the upload
     * handler.
     */
    private RdOSSService.VideoUploaderListener m_VideoUploaderListener;

    /**
     * Registers the progress receiver and sets the upload listener; each registration has a
     * matching removal in onDestroyView.
     */
    private void initRecevier() {


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("uploading上传进度");
        getActivity().registerReceiver(updateUI, intentFilter);

        m_VideoUploaderListener = new RdOSSService.VideoUploaderListener() {
            @Override
            public void onProgressChanged(String strProgressPrefix, int nProgress) {
                final String strType = strProgressPrefix;
                final int uploadProgress = nProgress;
                // Only values from 1 to 100 change the label. For example, prefix "video" and 42
                // give "正在上传...video...42%", while 0 or anything above 100 leaves the text
                // unchanged.
                if (uploadProgress > 0 && uploadProgress <= 100) {
                    m_btnUploadAll.setText("正在上传..." + strType + "..." + String.valueOf(uploadProgress)
                            + "%");
                }
            }

            @Override
            public void onUploadSlow(final String locVideoId) {
                m_btnUploadAll.setText("网络很慢!");
            }

            // The returned id becomes the current m_fileid and is saved, so the play and delete
            // buttons target this upload. After this the path labels no longer hold file paths.
            @Override
            public void onUploadSuccess(String vid) {
                m_textView_picpath.setText("上传完成");
                m_textView_videopath.setText("上传完成");
                m_btnUploadAll.setText("开始上传");

                m_fileid = vid;
                m_textView_fileid.setText("最新上传返回的fileid: " + m_fileid);
                //保存fileid
                saveFileId(m_fileid);


            }

            @Override
            public void onSetUploading(boolean bUploading) {
            }

            // Shows 0% before the first progress callback arrives.
            @Override
            public void onReadyUploading(long locVideoId) {
                m_btnUploadAll.setText("准备上传..." + String.valueOf(0) + "%");
            }

            @Override
            public void onUploadFailed(String locVideoId, String strStatus) {

            }

            // Puts the button label back to its idle text and shows the failure status to the
            // user.
            @Override
            public void onUploadFailed(String strStatus) {
                m_btnUploadAll.setText("开始上传");

                Utils.showToast(getActivity(), strStatus);
            }
        };
        m_VideoUploadHandler.setUploaderListener(m_VideoUploaderListener);

    }


    /**
     * Writes under the same "fileid" key that onCreateView reads back.
     */
    private void saveFileId(String fileid) {

        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putString("fileid", fileid);

        // commit writes synchronously before returning, so the id is stored before the method
        // returns.
        myEditor.commit();

    }

    //选择图片
    private void selectPic() {

        // Type "0" asks the browser for pictures; the result returns with UPLOAD_PIC.
        Intent intent = new Intent(getActivity(), DirectoryBrowser.class);

        intent.putExtra("Type", "0");

        startActivityForResult(intent, UPLOAD_PIC);
    }

    //选择视频
    private void selectVideo() {
        // Type "1" asks for videos; the result returns with UPLOAD_VIDEO.
        Intent intent = new Intent(getActivity(), DirectoryBrowser.class);
        intent.putExtra("Type", "1");

        startActivityForResult(intent, UPLOAD_VIDEO);

    }


    /**
     * 视频状态
     * code为200时从data中读取status和message，status为0时获取视频播放链接
     */
    private void playVideo(final String fileid) {
        // An empty id sends no request. A response with code 200 posts data.status and
        // data.message to the handler, where status "0" stays silent and any other status shows a
        // toast. Any other code posts the whole response as both fields, so it is shown as a
        // toast.
        if (!TextUtils.isEmpty(fileid)) {
            m_VideoUploadHandler.getvideoStatus(m_Context, MAPPKET, MSECRET, fileid, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {

                    try {
                        JSONObjectEx jsonex = new JSONObjectEx(response);
                        if (jsonex != null) {
                            Log.d("status", jsonex.toString());
                            if (200 == jsonex.getInt("code")) {
                                //得到数据
                                JSONObject jsonData = jsonex.getJSONObject("data");

                                String status = jsonData.getString("status");
                                String strMessage = jsonData.getString("message");

                                Bundle bundle = new Bundle();
                                bundle.putString("status", status);
                                bundle.putString("message", strMessage);
                                Message message = new Message();
                                message.what = MsgMark;
                                message.setData(bundle);
                                m_handler.sendMessage(message);

                                //视频状态正常则获取视频播放链接
                                if (status.equals("0")) {
                                    // Requests the link only after status "0"; the silent status
                                    // message is already queued first.
                                    getvideourl(fileid);
                                }

                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("status", jsonex.toString());
                                bundle.putString("message", jsonex.toString());
                                Message message = new Message();
                                message.what = MsgMark;
                                message.setData(bundle);
                                m_handler.sendMessage(message);
                            }

                        }
                    } catch (JSONException e) {
                        // Parsing or missing-key errors fall back to posting the raw response text
                        // with status "error".
                        sendRawResponse(response);
                    }
                }
            });
        }
    }


    /**
     * 删除视频
     */
    private void deleteVideo(String fileid) {
        // Every parsed reply is posted as its serialized JSON, so the user sees the server's full
        // delete result in a toast.
        if (!TextUtils.isEmpty(fileid)) {
            m_VideoUploadHandler.deletevideo(m_Context, MAPPKET, MSECRET, fileid, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {

                    try {
                        JSONObjectEx jsonex = new JSONObjectEx(response);
                        if (jsonex != null) {
                            Log.d("deletevideo", jsonex.toString());

                            Bundle bundle = new Bundle();
                            bundle.putString("status", jsonex.toString());
                            bundle.putString("message", jsonex.toString());
                            Message message = new Message();
                            message.what = MsgMark;
                            message.setData(bundle);
                            m_handler.sendMessage(message);

                        }
                    } catch (JSONException e) {
                        sendRawResponse(response);
                    }
                }
            });
        }
    }


    /**
     * 获取视频链接
     * 只有视频状态是正常状态的时候才可以获取视频链接
     * code为200时data即为视频链接
     */
    private void getvideourl(String fileid) {
        // On code 200 the "data" string is posted with status "geturl", which makes the handler
        // start PlayActivity with it as the "videoUrl" extra.
        if (!TextUtils.isEmpty(fileid)) {

            m_VideoUploadHandler.getvideourl(m_Context, MAPPKET, MSECRET, fileid, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {

                    try {
                        JSONObjectEx jsonex = new JSONObjectEx(response);
                        if (jsonex != null) {
                            Log.d("getvideourl", jsonex.toString());
                            if (200 == jsonex.getInt("code")) {


                                Bundle bundle = new Bundle();
                                bundle.putString("status", "geturl");
                                bundle.putString("message", jsonex.getString("data"));
                                Message message = new Message();
                                message.what = MsgMark;
                                message.setData(bundle);
                                m_handler.sendMessage(message);

                            } else {

                                // A non-200 reply is posted whole, so its text is shown as a
                                // toast.
                                Bundle bundle = new Bundle();
                                bundle.putString("status", jsonex.toString());
                                bundle.putString("message", jsonex.toString());
                                Message message = new Message();
                                message.what = MsgMark;
                                message.setData(bundle);
                                m_handler.sendMessage(message);

                            }
                        }
                    } catch (JSONException e) {
                        sendRawResponse(response);
                    }
                }
            });
        }
    }

    /**
     * The video path is taken from the label that onActivityResult filled; the upload starts only
     * if that file exists. The picture path and a fixed description are passed along, and progress
     * comes back through m_VideoUploaderListener.
     */
    private void startUpload()
    {
        File videoFile = new File(m_textView_videopath.getText().toString());
        if (videoFile.exists()) {
            //上传
            m_VideoUploadHandler.uploadFile(getActivity().getApplicationContext(), MAPPKET, MSECRET,
                    m_textView_picpath.getText().toString(), m_textView_videopath.getText().toString(), "描述信息");
        }
        else
        {
            Toast.makeText(m_Context, "请检查视频文件是否存在！", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Used when a response cannot be parsed; status "error" makes the handler show the raw
     * response.
     */
    private void sendRawResponse(String response) {
        Bundle bundle = new Bundle();
        bundle.putString("status", "error");
        bundle.putString("message", response);
        Message message = new Message();
        message.what = MsgMark;
        message.setData(bundle);
        m_handler.sendMessage(message);
    }

    private void cancelAll()
    {

    }


}
