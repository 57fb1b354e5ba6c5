/*
 * Plays a remote video by id in two network steps: playVideo asks the upload handler for the
 * file's status, and when the reply's status is "0" it requests the play address through
 * getvideourl. Both reply callbacks pack a status and a message into a Bundle and post it to
 * m_handler. The handler either passes the address to the CheckStateListener, falling back to
 * XpkSdk.onPlayVideo, or shows a generic toast. One lazily created loading dialog is shown before
 * each request and closed at the start of each callback, on success or failure.
 */
package com.pelrotia.recruit.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.rd.aliossuploader.JSONObjectEx;
import com.rd.http.AsyncHttpResponseHandler;
import com.rd.xpkuisdk.XpkSdk;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.view.IphoneDialog;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.module.resume.CheckStateListener;
import com.pelrotia.recruit.uploadvideo.util.UploadHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUtils {
    Context m_Context;
    /**
     * What code is used on every posted message; the handler ignores any other code.
     */
    static final int MsgMark = 0x01;
    private CheckStateListener mStateListener;


    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs this
     * object. Status "geturl" means the message is a play address. Status "0" does nothing here
     * because playVideo itself chains to getvideourl. Any other status shows the generic
     * personal_play_msg toast and drops the received text.
     */
    private Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MsgMark) {
                String status = msg.getData().getString("status");
                String strMsg = msg.getData().getString("message");
                if (status.equals("geturl")) {
                    if (mStateListener != null) {
                        // A listener takes over playback completely; XpkSdk is used only when none
                        // was passed.
                        mStateListener.onPlay(strMsg);
                    } else {
                        XpkSdk.onPlayVideo(m_Context, strMsg);
                    }
                } else if (!status.equals("0")) {
                    strMsg = m_Context.getString(R.string.personal_play_msg);
                    Toast.makeText(m_Context, strMsg, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    public VideoUtils(Context mContext) {
        this.m_Context = mContext;
    }

    public VideoUtils(Context mContext, CheckStateListener listener) {
        this.m_Context = mContext;
        this.mStateListener = listener;
    }

    /**
     * Created on the first showLoadingDialog call with the context given then, and reused for
     * every later request.
     */
    protected IphoneDialog iphoneDialog = null;
    protected UploadHandler m_VideoUploadHandler = UploadHandler.getInstance();

    public void playVideo(final String fileid) {
        // A null or empty id returns before any dialog or request.
        if (TextUtils.isEmpty(fileid)) {
            return;
        }
        // 显示对话框
        showLoadingDialog(m_Context, m_Context.getString(R.string.prompt_info_common));
        // The app key and secret are read from preferences on every call and sent with the id.
        m_VideoUploadHandler.getvideoStatus(m_Context,
                PrfUtils.getPrfparams(m_Context, "rd_appkey"),
                PrfUtils.getPrfparams(m_Context, "rd_appsecret"),
                fileid, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        // Closed before parsing so the dialog goes away even when the reply is
                        // malformed.
                        dismisLoadingDialog();
                        // A JSONException from parsing or from a missing key is swallowed, so a
                        // bad reply ends with the dialog closed and no toast.
                        try {
                            JSONObjectEx jsonex = new JSONObjectEx(response);
                            if (jsonex != null) {
                                Log.d("status", jsonex.toString());
                                int code = jsonex.getInt("code");
                                // Example: {"code":200,"data":{"status":"0","message":"..."}}
                                // posts status "0", which the handler ignores, and then starts the
                                // address request, which shows the dialog again.
                                if (200 == code) {
                                    JSONObject jsonData = jsonex
                                            .getJSONObject("data");
                                    String status = jsonData
                                            .getString("status");
                                    String strMessage = jsonData
                                            .getString("message");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("status", status);
                                    bundle.putString("message", strMessage);
                                    Message message = new Message();
                                    message.what = MsgMark;
                                    message.setData(bundle);
                                    m_handler.sendMessage(message);
                                    if (status.equals("0")) {
                                        // 获取播放地址
                                        getvideourl(fileid);
                                    }
                                } else {
                                    // Any code other than 200 sends the whole reply text as both
                                    // status and message, instead of a status taken from data.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("status",
                                            jsonex.toString());
                                    bundle.putString("message",
                                            jsonex.toString());
                                    Message message = new Message();
                                    message.what = MsgMark;
                                    message.setData(bundle);
                                    m_handler.sendMessage(message);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A network failure only closes the dialog; no toast is shown.
                        dismisLoadingDialog();
                    }
                });

    }

    /**
     * Reached only from playVideo once the status reply says "0"; it shows the dialog again for
     * its own request.
     */
    private void getvideourl(String fileid) {
        if (TextUtils.isEmpty(fileid)) {
            return;

        }
        // 显示对话框
        showLoadingDialog(m_Context, m_Context.getString(R.string.prompt_info_common));
        m_VideoUploadHandler.getvideourl(m_Context,
                PrfUtils.getPrfparams(m_Context, "rd_appkey"),
                PrfUtils.getPrfparams(m_Context, "rd_appsecret"),
                fileid, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        dismisLoadingDialog();
                        try {
                            JSONObjectEx jsonex = new JSONObjectEx(response);
                            if (jsonex != null) {
                                Log.d("getvideourl", jsonex.toString());
                                int code = jsonex.getInt("code");
                                if (200 == code) {
                                    // Here data is read as a plain string, the play address, and
                                    // tagged "geturl" so the handler starts playback with it.
                                    String strMessage = jsonex.getString("data");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("status", "geturl");
                                    bundle.putString("message", strMessage);
                                    Message message = new Message();
                                    message.what = MsgMark;
                                    message.setData(bundle);
                                    m_handler.sendMessage(message);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("status",
                                            jsonex.toString());
                                    bundle.putString("message",
                                            jsonex.toString());
                                    Message message = new Message();
                                    message.what = MsgMark;
                                    message.setData(bundle);
                                    m_handler.sendMessage(message);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        dismisLoadingDialog();

                    }
                });
    }

    // 显示对话框
    public void showLoadingDialog(Context mContext, String contentStr) {
        // The mContext argument only matters on the first call; later calls reuse the existing
        // dialog and just update its text.
        if (iphoneDialog == null) {
            iphoneDialog = new IphoneDialog(mContext);
        }
        iphoneDialog.setMessage(contentStr);
        iphoneDialog.show(true);
    }

    // 隐藏对话框
    public void dismisLoadingDialog() {
        // Does nothing when no dialog was created or it is already closed, so both callbacks can
        // call it in any order.
        if (iphoneDialog != null && iphoneDialog.isShowing()) {
            iphoneDialog.dismiss();
        }
    }

}
