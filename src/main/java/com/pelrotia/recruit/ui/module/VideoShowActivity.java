/*
 * Shows the current user's videos in a pull-to-refresh grid, paged from the
 * personal_application/show_paging_video endpoint, and launches the XpkSdk camera or video flow to
 * add one. loadData sends a request whose start_index is read back in dataLoaded, where it decides
 * whether the grid's list is replaced or appended to. nextId carries the server's next cursor
 * between pulls. When the list ends up empty, an empty-state panel offers buttons that start the
 * SDK. Its ISdkCallBack reads the returned file's metadata, registers the file in MediaStore and
 * opens the upload screen with the path and the type of button pressed.
 */
package com.pelrotia.recruit.ui.module;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rd.xpkuisdk.ISdkCallBack;
import com.rd.xpkuisdk.XpkSdk;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.VideoShowItem;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.VideoGridviewAdapter;
import com.pelrotia.recruit.ui.module.resume.UploadVideoResumeActivity;
import com.pelrotia.recruit.ui.module.resume.VideoCreatedTipsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoShowActivity extends BaseActivity implements HttpListener<String> {
    /**
     * Paging cursor sent as start_index on pull-up; "0" requests the first page, and pull-down
     * resets it to that.
     */
    private String nextId="0";
    private PullToRefreshGridView videoMap;
    private VideoGridviewAdapter videoGridviewAdapter;
    private List<VideoShowItem> data;
    /**
     * Request id handed to NetworkManager.load and matched in dataLoaded's switch.
     */
    private final int GET_VIDEO_SHOW_LIST=1540;
    private final String TAG=toString();
    /**
     * Set in onClick before the SDK launches: "1" from the tv_right entry and "2" from the
     * add-video button. It is forwarded as the "type" extra to the upload screen.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //SDK初始化
        String appkey = PrfUtils.getPrfparams(this, "rd_appkey");
        String appSecret = PrfUtils.getPrfparams(this, "rd_appsecret");
        XpkSdk.init(this, appkey, appSecret);
        setTitle(getString(R.string.personal_video_title));
        initView();
        setListener();
        loadData("0");
    }

    private void initView() {
        videoMap= (PullToRefreshGridView) findViewById(R.id.video_map);
        data=new ArrayList<VideoShowItem>();
        videoGridviewAdapter =new VideoGridviewAdapter(videoMap,this,data);
        videoMap.setAdapter(videoGridviewAdapter);
        // BOTH enables pull-down refresh and pull-up paging; dataLoaded narrows this to
        // PULL_FROM_START once the last page arrives.
        videoMap.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void setListener() {
        videoMap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                nextId="0";
                loadData(nextId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Requests the page after the last one loaded. For example, after a reply with
                // nextid "12" this sends start_index "12", and the reply is appended.
                loadData(nextId);
            }
        });
    }

    private void loadData(String nextID) {
        ApplicationProxy proxy = (ApplicationProxy) getApplication();
        NetworkManager networkManager = proxy.getNetworkManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("start_index",nextID);
        // Page size: each request asks for 12 records.
        params.put("num", "12");
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_application/show_paging_video"), params, this);
        // A modal loading dialog is shown for each request and dismissed at the top of dataLoaded.
        showLoadingDialog(this, "");
        networkManager.load(GET_VIDEO_SHOW_LIST, path, this);
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The refresh indicator and dialog are cleared before any checks, so they stop even when
        // the response carries no JSON or parsing fails.
        videoMap.onRefreshComplete();
        dismisLoadingDialog();
        boolean safe = rootData.getJson() != null;
        if (safe) {
            switch (callbackId) {
                case GET_VIDEO_SHOW_LIST:
                    try {
                        // The start_index this response answers is read back from its own request.
                        // A first-page reply ("0") therefore replaces the grid and any later one
                        // is appended, regardless of how nextId changed in the meantime.
                        String oldeNextId =  path.getPostValues().get("start_index");
                        JSONObject jsonObject = rootData.getJson().getJSONObject("data");
                        String id = jsonObject.getString("nextid");
                        // An empty or "0" nextid means there are no more pages, so pulling up is
                        // turned off until a later response offers a next page again.
                        if (!TextUtils.isEmpty(id) && !"0".equals(id)) {
                            nextId = id;
                            videoMap.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            videoMap.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        List<VideoShowItem> vsi=JsonDataFactory.getDataArray(VideoShowItem.class,jsonObject.getJSONArray("records"));
                        if ("0".equals(oldeNextId)) {
                            videoGridviewAdapter.myNotifyDataSetChanged(vsi);
                        } else {
                            List<VideoShowItem> list = videoGridviewAdapter.getDateList();
                            list.addAll(vsi);
                            videoGridviewAdapter.myNotifyDataSetChanged(list);
                        }
                        // The empty-state panel is shown only when the list is empty after the
                        // update; nothing here hides it again when a later load brings records.
                        if(videoGridviewAdapter.getDateList().isEmpty()) {
                            initEmptyView();
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }

    private void initEmptyView() {
        // The right title entry is added only once the list turns out empty.
        initRightTv(getString(R.string.personal_choose_right));
        findViewById(R.id.empty_tip).setVisibility(View.VISIBLE);
        // Both buttons route to onClick in this activity.
        findViewById(R.id.btn_add_video_resume).setOnClickListener(this);
        findViewById(R.id.tv_how_created_video).setOnClickListener(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each SDK branch records type first, because the SDK's result arrives later in
        // isdk.getVideoPath, which forwards it.
        if (v.getId()==R.id.tv_how_created_video){
            Intent it = new Intent(this, VideoCreatedTipsActivity.class);
            startActivity(it);
        }else if (v.getId()==R.id.tv_right){
            type="1";
            XpkSdk.init(this, PrfUtils.getPrfparams(this, "rd_appkey"), PrfUtils.getPrfparams(this, "rd_appsecret"));
            XpkSdk.onXpkVideo(this, isdk);
        }else if (v.getId()==R.id.btn_add_video_resume){
            type="2";
            XpkSdk.init(this, PrfUtils.getPrfparams(this, "rd_appkey"), PrfUtils.getPrfparams(this, "rd_appsecret"));
            XpkSdk.onXpkCamera(this,true, isdk);
        }
    }

    /**
     * Receives the video path from the SDK. For a non-empty path it reads rotation, size and
     * duration (milliseconds) from the file and stores them in MediaStore. It then opens
     * UploadVideoResumeActivity with request code 104.
     */
    private ISdkCallBack isdk=new ISdkCallBack() {
        @Override
        public void getVideoPath(String path) {
            //回调：获取到视频或者视频片段路径
            //path : 视频路径
            Log.d("目标视频路径" ,path);
            if(!TextUtils.isEmpty(path)){
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                try {
                    retr.setDataSource(path);
                    int rotation = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    // A rotation of 90 or 270 swaps the width and height keys, so a 1920x1080
                    // stream tagged 90 is recorded as width 1080, height 1920. Rotations of 0 or
                    // 180 keep them as they are.
                    boolean isRotation = rotation % 180 == 0 ? false : true;
                    int mWidth = Integer.parseInt(retr.extractMetadata(isRotation ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int mHeight = Integer.parseInt(retr.extractMetadata(isRotation ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int mDuration = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    insertToGalleryr(path,mDuration,mWidth,mHeight);
                } catch (Exception ex) {
                    // A missing or non-numeric metadata value lands here and skips the gallery
                    // insert; the finally block below still runs.
                    return;
                } finally {
                    try { retr.release(); } catch (java.io.IOException e) { }
                    // Because it is started from finally, the upload screen opens for every
                    // non-empty path, whether or not the metadata read and gallery insert
                    // succeeded.
                    Intent uintent = new Intent(VideoShowActivity.this, UploadVideoResumeActivity.class);
                    uintent.putExtra("type", type);
                    uintent.putExtra("videopath", path);
                    uintent.putExtra("resume_id", "");
                    VideoShowActivity.this.startActivityForResult(uintent, 104);
                }
            }else {
                Log.d(TAG,"获取视频地址失败");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void insertToGalleryr(String path, int mDuration, int width,int height) {
        // Adds a MediaStore video row that points at the file path and carries the caller's
        // duration and orientation-corrected size.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE,"VanCloudVideo");
        values.put(MediaStore.Video.Media.MIME_TYPE,"video/mp4");
        values.put(MediaStore.Video.Media.DATA,path);
        values.put(MediaStore.Video.Media.ARTIST,"VanCloud");
        // DATE_TAKEN is the insert time in milliseconds, passed as a string.
        values.put(MediaStore.Video.Media.DATE_TAKEN,String.valueOf(System.currentTimeMillis()));
        values.put(MediaStore.Video.Media.DESCRIPTION,"VanCloud");
        values.put(MediaStore.Video.Media.DURATION,mDuration);
        values.put(MediaStore.Video.Media.WIDTH,width);
        values.put(MediaStore.Video.Media.HEIGHT,height);
        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,values);
    }

    @Override
    protected int getContentView() {
        return R.layout.video_show_layout;
    }
}
