/*
 * Shows one talent assessment in a WebView and, when the exam page moves to its report, controls
 * whether the report is unlocked. onCreate loads either the exam url or a ready report url; in the
 * second case mIsCanReport turns off interception. With interception on, MyWebViewClient catches
 * the "report/show" navigation and saves the userExamId in Cookies. It then either asks for the
 * report straight away (price 0 or absent) or offers pay-or-share through showDialog. Share
 * results come back by three routes (SMS activity result, Weibo onResponse, local broadcasts), and
 * each can call creatReportAction. All network replies come back through dataLoaded, where the
 * loader id picks the branch.
 */
package com.pelrotia.recruit.ui.module.talentassess;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.utils.ShareUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.common.view.ShareActionSheet;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AssessResultActivity extends BaseActivity implements View.OnClickListener, HttpListener<String>, IWeiboHandler.Response {
    /**
     * Loader ids that dataLoaded switches on. creatReportAction and getPayinfo pass the literals 1
     * and 2 to Api, so those must stay equal to CREAT_REPOTY and GET_PAYINFO.
     */
    private final int CREAT_REPOTY = 1;
    private final int GET_PAYINFO = 2;
    private final int SHAREMODEL = 3;
    private final int SHOEREPORTRESULT = 4;
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private String reportUrl;
    private String id;
    private String weburl;
    /**
     * Holds the userExamId query value taken from the intercepted report url; creatReportAction
     * sends it with the report request, and it stays null until that interception happens.
     */
    private String Cookies;
    private NetworkManager mNetworkManager;
    /**
     * True when sharing started from the title-bar button, false when it started from the unlock
     * dialog. The Weibo and broadcast share results create a report only while this is false.
     */
    private boolean mRightShare;
    private MyReceiver mReceiver;
    // 微博 SDK 提供的 API
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Share text from the "property/templates" reply; it is set just before showShareDialog, so
     * every share choice sends the latest template.
     */
    private String mShareMsg;
    private String mTitle;
    /**
     * Stays 0 when no "price" extra is given; any value above 0 makes an intercepted report show
     * the pay/share dialog instead of creating the report directly.
     */
    private float mResultPrice;
    /**
     * True when the activity was started with a report url, which disables report interception;
     * onPageStarted sets it back to false once an "Exam/Start" page begins.
     */
    private boolean mIsCanReport;
    private int type;//1.短信, 2.微信好友, 3.微信朋友圈, 4.微博

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRightTv(getString(R.string.personal_share));
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("name");
        // finish() only schedules closing, so the setup below still runs for an empty name.
        if (TextUtils.isEmpty(mTitle))
            finish();
        setTitle(mTitle);
        id = getIntent().getExtras().getString("id");
        reportUrl = getIntent().getExtras().getString("reportUrl");
        url = getIntent().getExtras().getString("url");
        String price = getIntent().getExtras().getString("price");
        if (!TextUtils.isEmpty(price)) {
            // parseFloat throws for a non-numeric string, so the extra must look like "9.9"; "0"
            // counts as free.
            mResultPrice = Float.parseFloat(price);
        }
        // For example, an item with no reportUrl opens its exam url with interception on, while an
        // item with a reportUrl opens that report with interception off.
        if (TextUtils.isEmpty(reportUrl)) {
            weburl = url;
        } else {
            mIsCanReport = true;
            weburl = reportUrl;
        }

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Every load goes to the network instead of reading the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.loadUrl(weburl);
        // Registered before any share can start, so share-result broadcasts are not missed.
        shareRegisterBroadcast();

        // 创建微博 SDK 接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // 注册第三方应用到微博客户端中
        mWeiboShareAPI.registerApp();
        // On re-creation the Weibo client's reply may arrive in the starting intent, so it is
        // handed to the SDK, which calls onResponse(BaseResponse).
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }

    }

    @Override
    public void onClick(View v) {
        // Title-bar sharing sets mRightShare, so a successful share from here does not unlock the
        // report through the Weibo or broadcast paths.
        if (v.getId() == R.id.tv_right) {
            mRightShare = true;
            shareModels();
        } else super.onClick(v);
    }

    @Override
    public void finish() {
        super.finish();
        // finish() can run from onCreate before webView is assigned, so the null check is needed.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
        }
    }

    /**
     * Offers three ways out: pay (getPayinfo), share to unlock (mRightShare false, then
     * shareModels) or cancel, which closes the activity. Touching outside cannot dismiss it, so
     * the user has to choose one.
     */
    private void showDialog() {
        AlertDialog dlg = new AlertDialog(this).alertResult().setNegativeButton(getString(R.string.vancloud_pay_to_see), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPayinfo();
            }
        }).setPositiveButton(getString(R.string.vancloud_share_to_see), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRightShare = false;
                shareModels();
            }
        }).setCancle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    private void showShareDialog() {
        // Each choice records its channel in type and then shares through it.
        ShareActionSheet shareDianlog = ShareActionSheet.getInstanceGoneMsg(this, new ShareActionSheet.IListener() {
            @Override
            public void msmAction() {
                type = 1;
                share(type);
            }

            @Override
            public void wetchAction() {
                type = 2;
                share(type);
            }

            @Override
            public void friendAction() {
                type = 3;
                share(type);
            }

            @Override
            public void sinaAction() {
                type = 4;
                share(type);
            }
        });
        shareDianlog.show();
    }

    /**
     * Sends mShareMsg with the launcher icon as thumbnail. Any exception from decoding or the
     * share SDKs is only printed, so a failed share gives no feedback and does not unlock
     * anything.
     */
    private void share(int type) {
        try {
            Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_launcher);
            switch (type) {
                case 1:
                    Uri smsUri = Uri.parse("smsto:");
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                            smsUri);
                    sendIntent.putExtra("sms_body", mShareMsg);
                    // Request code 200 is what onActivityResult checks to treat an SMS send as a
                    // share.
                    startActivityForResult(sendIntent, 200);
                    break;
                case 2://好友
                    ShareUtils mShareWchat = new ShareUtils();
                    // Scene 0 sends to a single friend; case 3 uses scene 1 for the friends'
                    // timeline. Neither case reports its result here, so these results can only
                    // come back through the broadcasts MyReceiver listens for.
                    mShareWchat.shareWebPage(this, 0, thumb,
                            "http://download.example/recurit.html", getString(R.string.app_name),
                            mShareMsg);
                    break;
                case 3://朋友圈
                    ShareUtils mShare = new ShareUtils();
                    mShare.shareWebPage(this, 1, thumb,
                            "http://download.example/recurit.html", getString(R.string.app_name),
                            mShareMsg);
                    break;
                case 4://微博
                    // Without the Weibo client installed, only a toast is shown and no request is
                    // sent.
                    if (!mWeiboShareAPI.isWeiboAppInstalled()) {
                        Toast.makeText(AssessResultActivity.this,
                                getString(R.string.vancloud_install_weibo_prompt), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // 1. 初始化微博的分享消息
                    WeiboMessage weiboMessage = new WeiboMessage();
                    WebpageObject mediaObject = new WebpageObject();
                    mediaObject.identify = Utility.generateGUID();
                    mediaObject.title = getString(R.string.app_name);
                    mediaObject.description = mShareMsg;
                    // 设置缩略图
                    mediaObject.setThumbImage(thumb);
                    mediaObject.actionUrl = "http://download.example/recurit.html";
                    weiboMessage.mediaObject = mediaObject;
                    // 2. 初始化从第三方到微博的消息请求
                    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                    // 用transaction唯一标识一个请求
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.message = weiboMessage;
                    mWeiboShareAPI.sendRequest(this, request);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareModels() {
        // The loading dialog shown here is dismissed at the top of dataLoaded, which then stores
        // the template text and opens the share sheet.
        showLoadingDialog(this, getString(R.string.dataloading), false);
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrfUtils.getUserId(AssessResultActivity.this));
        params.put("template_flag", "talent_assessment_report");
        // The reply is delivered to dataLoaded with loader id SHAREMODEL.
        NetworkPath networkPath = new NetworkPath(ApiUtils.generatorUrl(this, "property/templates"), params, this);
        mNetworkManager.load(SHAREMODEL, networkPath, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String result) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client returns through a new intent to this activity, and the SDK turns it
        // into a call to onResponse(BaseResponse).
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // errCode 0 creates the report only when sharing was started from the unlock dialog; any
        // other code or a null response does nothing.
        if (!mRightShare && baseResponse!=null) {
            switch (baseResponse.errCode) {
                case 0: // 分享成功
                    creatReportAction();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the SMS request code counts here. This check does not look at mRightShare, so an
        // SMS sent from the title-bar share also creates the report.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            creatReportAction();
        }
    }

    private void creatReportAction() {
        showLoadingDialog(this, getString(R.string.dataloading), false);
        // Cookies carries the userExamId saved during interception; the reply comes back as loader
        // id 1.
        Api.talentAssesscreatedreport(this, 1, id, Cookies, this);
    }

    private void getPayinfo() {
        showLoadingDialog(this, getString(R.string.dataloading), false);
        // The reply comes back as loader id 2 and opens the payment screen.
        Api.talentAssesspayinfo(this, 2, id, this);
    }

    @Override
    public void dataLoaded(int loader_id, NetworkPath path, RootData rootData) {
        // Runs first for every reply, so the loading dialog closes even when the data turns out
        // invalid.
        dismisLoadingDialog();
        boolean isVaild = ActivityUtils.prehandleNetworkData(this, this, loader_id, path, rootData, true);
        if (isVaild) {
            switch (loader_id) {
                case CREAT_REPOTY:
                    try {
                        // The report path comes back with a leading character that is dropped
                        // before it is joined to the base url. For example, "/report/5" becomes
                        // "report/5". Because reportUrl then equals the loaded url, onPageStarted
                        // shows the result title.
                        String data = rootData.getJson().getJSONObject("data").getString("reportUrl");
                        StringBuffer s = new StringBuffer(data);
                        s.deleteCharAt(0);
                        reportUrl = ApiUtils.generatorUrl(AssessResultActivity.this, s.toString());
                        webView.loadUrl(reportUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_PAYINFO:
                    JSONObject response = rootData.getJson();
                    try {
                        JSONObject obj = response.getJSONObject("data");
                        // The order fields are passed as strings; -1 and 2 are passed through to
                        // ActivityUtils.toPay unchanged.
                        ActivityUtils.toPay(this, obj.getString("order_id"), obj.getString("order_name"),
                                obj.getString("amount"), obj.getString("order_type"), -1, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SHAREMODEL:
                    try {
                        mShareMsg = rootData.getJson().getString("data");
                        showShareDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SHOEREPORTRESULT:
                    try {
                        // Here "data" holds a JSON object encoded as a string; its "id" becomes
                        // the evaluation_report_id query value of the report page.
                        String data = rootData.getJson().getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        String evaluation_report_id = jsonObject.getString("id");
                        reportUrl = ApiUtils.generatorUrl(AssessResultActivity.this, "personal_application/person_evaluation_view_report_html") + "?evaluation_report_id=" + evaluation_report_id;
                        webView.loadUrl(reportUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_assess_result;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean b = false;
            // Only "report/show" urls are caught, and only while mIsCanReport is false; every
            // other url is left to the WebView, which returns false.
            if (!TextUtils.isEmpty(url) && url.contains("report/show") && !mIsCanReport) {
                Uri uri = Uri.parse(url);
                String userId2 = uri.getQueryParameter("customerid");
                // With a customerid present, the report is held back and either the pay/share
                // dialog opens or the report is created. For example,
                // "report/show?customerid=7&userExamId=42" at price 9.9 sets Cookies to "42" and
                // shows the dialog. Without a customerid, the url is simply loaded in this view.
                if (!TextUtils.isEmpty(userId2)) {
                    String userExamId = uri.getQueryParameter("userExamId");
                    Cookies = userExamId;
                    if (mResultPrice > 0) {
                        showDialog();
                    } else creatReportAction();
                } else webView.loadUrl(url);
                // Returning true in both cases stops the WebView from handling this navigation
                // itself.
                b = true;
            }
            return b;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Starting an exam turns interception back on, so finishing a retake is caught again.
            // Only the page whose url equals reportUrl gets the result title; every other page
            // gets the assessment name.
            if (!TextUtils.isEmpty(url) && url.contains("Exam/Start")) {
                mIsCanReport = false;
            } else if (!TextUtils.isEmpty(url) && url.equals(reportUrl)) {
                setTitle(getString(R.string.vancloud_test_result));
            } else {
                setTitle(mTitle);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error, including for sub-resources on older WebView versions, shows the
            // same generic network toast.
            Toast.makeText(AssessResultActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again and sets its progress.
            if (progressBar != null) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // These broadcasts are acted on only while the share came from the unlock dialog.
            // Success creates the report; cancel or error reloads the exam url instead of a
            // report.
            if (!mRightShare) {
                // The action strings must match the ones added to the filter in
                // shareRegisterBroadcast.
                if ("com.pelrotia.recruitSHARE_SUCCESS".equals(intent.getAction())) {
                    creatReportAction();
                } else if ("com.pelrotia.recruitSHARE_CANCLE".equals(intent.getAction())) {
                    webView.loadUrl(url);
                } else if ("com.pelrotia.recruitSHARE_ERROR".equals(intent.getAction())) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration done in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * 分享结果监听广播
     */
    public void shareRegisterBroadcast() {
        // Any earlier receiver is unregistered first, so repeat calls never leave two receivers
        // that would each create a report.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelrotia.recruitSHARE_SUCCESS");
        filter.addAction("com.pelrotia.recruitSHARE_CANCLE");
        filter.addAction("com.pelrotia.recruitSHARE_ERROR");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

    }

}
