/*
 * Invites friends to the app: it shows a QR image loaded from a server-relative path, opens the
 * recommendation list from the right title button, and offers a share sheet from the recommend
 * button. Picking a share target stores it in type and fetches the recommend_app message template
 * for the current user. When the response arrives, dataLoaded sends the text according to type: by
 * SMS, by ShareUtils web-page sharing in one of two modes, or by Weibo. type is read only when the
 * response arrives, so a second pick made before then decides where the text goes.
 */
package com.pelrotia.recruit.ui.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.utils.ShareUtils;
import com.pelrotia.common.view.ShareActionSheet;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class RecommendFriendsActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {
    private NetworkManager mNetworkManager;
    /**
     * Callback id that links the template request to its branch in dataLoaded.
     */
    private final int SHAREMODEL = 1;
    /**
     * Share target from the sheet, 1 to 4, kept from the request until its response arrives.
     */
    private int type;
    @Override
    protected int getContentView() {
        return R.layout.activity_recommend_friends;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_joins_friends));
        initRightTv(getString(R.string.personal_recommends));
        findViewById(R.id.btn_recommend_friends).setOnClickListener(this);
        //二维码
        String url = ApiUtils.generatorUrl(this,"images/vancloud_recurit.png");
        ImageView imageView = (ImageView) findViewById(R.id.iv_ewm);
        ImageLoader.getInstance().displayImage(url,imageView);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, then this class handles its two buttons.
        super.onClick(v);
        if (v.getId() == R.id.tv_right) {
            startActivity(new Intent(this, RecommendListActivity.class));
        } else if (v.getId() == R.id.btn_recommend_friends) {
            showShareDialog();
        }
    }
    private void showShareDialog() {
        ShareActionSheet shareActionSheet = ShareActionSheet.getInstance(this, new ShareActionSheet.IListener() {
            @Override
            public void msmAction() {
                type = 1;
                shareModels();
            }

            @Override
            public void wetchAction() {
                type = 2;
                shareModels();
            }

            @Override
            public void friendAction() {
                type = 3;
                shareModels();
            }

            @Override
            public void sinaAction() {
                type = 4;
                shareModels();
            }
        });
        shareActionSheet.show();
    }
    /**
     * Gets the network manager from the application on each call and posts the user id with the
     * recommend_app template flag.
     */
    private void shareModels(){
        showLoadingDialog(this, getString(R.string.dataloading), false);
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String,String>params = new HashMap<String,String>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("template_flag", "recommend_app");
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this,"property/templates"),params,this);
        mNetworkManager.load(SHAREMODEL,path,this);
    }


    @Override
    public void onResponse(String response) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData data) {
        dismisLoadingDialog();
        boolean dataTag = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, data, true);
        if (dataTag) {
            switch (callbackId) {
                case SHAREMODEL:
                    try {
                        String content = data.getJson().getString("data");
                        // The launcher icon is the image used for the web-page and Weibo shares.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                        // An empty template shares nothing, and the user gets no message.
                        if (!TextUtils.isEmpty(content)) {

                            switch (type) {
                                case 1:
                                    // The smsto: URI with sms_body opens a messaging app with the
                                    // text filled in and no recipient.
                                    Uri uri = Uri.parse("smsto:");
                                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                    intent.putExtra("sms_body", content);
                                    startActivity(intent);
                                    break;
                                case 2:
                                    // Types 2 and 3 share the same link, app name and text and
                                    // differ only in the mode argument, 0 or 1.
                                    new ShareUtils().shareWebPage(RecommendFriendsActivity.this, 0, bitmap, "http://download.example/recurit.html", getString(R.string.app_name), content);
                                    break;
                                case 3:
                                    new ShareUtils().shareWebPage(RecommendFriendsActivity.this, 1, bitmap, "http://download.example/recurit.html", getString(R.string.app_name), content);
                                    break;
                                case 4:
                                    new ShareUtils().shareWeibo(RecommendFriendsActivity.this, content, bitmap);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // Catches JSON errors and failures to start an activity, such as no app
                        // handling the SMS intent; in that case nothing is shown.
                        e.printStackTrace();
                    }
            }
        }
    }
}
