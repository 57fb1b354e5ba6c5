/*
 * Looks up the abilities needed for a keyword and shows them as tappable tags that wrap into rows.
 * The keyword box starts with a default text, and doSearch runs at once and on each press of
 * btn_start. It sets a tip with the keyword in red and requests the ability list unless the
 * keyword is empty. dataLoaded turns the keys of the returned data object into Lable items, and
 * initLayout lays them out in rows no wider than mWidth. Tapping a tag opens ExpertiseInfoActivity
 * with that ability and the current keyword.
 */
package com.pelrotia.recruit.ui.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.widget.VanTextWatcher;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Lable;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.utils.PeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 核心专长
 */
public class ExpertiseActivity extends BaseActivity implements HttpListener<String> {

    private LinearLayout mTagLayout;
    private int mWidth;

    private LayoutInflater mInflater;

    @Override
    protected int getContentView() {
        return R.layout.activity_expertise;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.personal_expertise));
        findViewById(R.id.btn_start).setOnClickListener(this);
        mTagLayout = (LinearLayout) findViewById(R.id.tag_layout);
        // Row width budget: screen width in pixels less 10dp.
        mWidth = getResources().getDisplayMetrics().widthPixels - PeUtils.convertDipOrPx(this, 10);
        mInflater = getLayoutInflater();
        EditText edit = (EditText) findViewById(R.id.et_keyword);
        edit.setText(getString(R.string.personal_expertise_title));
        // Puts the cursor after the prefilled text.
        edit.setSelection(edit.getText().length());
        edit.addTextChangedListener(new VanTextWatcher(edit, findViewById(R.id.et_remove)));
        doSearch();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_start) {
            doSearch();
        } else {
            super.onClick(view);
        }
    }

    public SpannableStringBuilder getTipText(String keyword) {
        String tips = getString(R.string.personal_expertise_tips);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(tips + keyword + "需要以下能力哦");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        // The span covers only the keyword, which follows the tips prefix; e.g. a 6-character
        // prefix and keyword "Java" color characters 6 up to 10.
        stringBuilder.setSpan(foregroundColorSpan, tips.length(), tips.length() + keyword.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return stringBuilder;
    }

    /**
     * 获取核心专长
     */
    private void doSearch() {

        // Old tags are cleared before the request, so an empty keyword leaves the tag area blank.
        mTagLayout.removeAllViews();
        TextView edit = (TextView) findViewById(R.id.et_keyword);
        String keyword = edit.getText().toString();
        TextView tipTv = (TextView) findViewById(R.id.tv_tip);
        tipTv.setText(getTipText(keyword));
        if (TextUtils.isEmpty(keyword)) {
            tipTv.setVisibility(View.GONE);
        } else {
            tipTv.setVisibility(View.VISIBLE);
            ApplicationProxy application = (ApplicationProxy) getApplication();
            NetworkManager networkManager = application.getNetworkManager();
            Map<String, String> params = new HashMap();
            params.put("capacity", keyword);
            NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(ExpertiseActivity.this, "personal_application/person_ability"), params, this);
            showLoadingDialog(this, "");
            networkManager.load(1, path, this, true);
        }
    }

    /**
     * 动态生成独立的标签，计算标签长度并从左到右依次排列，当超出时自动换行
     */
    private void initLayout(List<Lable> lables) {
        // Each row is a nested LinearLayout; lastWidth is the row's remaining space, and
        // lastLayoutTV with lastLength tracks the widest label in the current row.
        LinearLayout layout = null;
        //剩余的宽度
        int lastWidth = 0;

        TextView lastLayoutTV = null;
        int lastLength = 0;
        int pad = PeUtils.convertDipOrPx(this, 31);
        for (Lable lable : lables) {
            int length = PeUtils.getLableWidth(this, lable.name);
            // Starting with lastWidth at 0 makes the first label open a row. When a label does not
            // fit, the previous row's widest label is widened to its own width plus the leftover,
            // less pad, and a new full-width row begins. E.g. with mWidth 700 and widths 300, 250,
            // 200, the first two share a row leaving 150. The third does not fit, so the 300 label
            // is set to 450 - pad, and the third starts a row with 500 left.
            if (lastWidth < length) {
                if (lastLayoutTV != null) {
                    lastLayoutTV.setLayoutParams(new LinearLayout.LayoutParams(lastWidth + lastLength - pad, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                lastLayoutTV = null;
                lastLength = 0;
                layout = new LinearLayout(this);
                lastWidth = mWidth;
                mTagLayout.addView(layout);
            }
            lastWidth = lastWidth - length;
            View lablelayout = mInflater.inflate(R.layout.lable, null);
            lablelayout.findViewById(R.id.btn_lable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Looks for tv_lable inside the clicked btn_lable, so the layout must nest the
                    // text in the button; the keyword is read at click time, not when the tags
                    // were built.
                    TextView tv = (TextView) v.findViewById(R.id.tv_lable);
                    String ability = tv.getText().toString();
                    EditText edit = (EditText) findViewById(R.id.et_keyword);
                    String po = edit.getText().toString();
                    Intent intent = new Intent(ExpertiseActivity.this, ExpertiseInfoActivity.class);
                    intent.putExtra("ability", ability);
                    intent.putExtra("position", po);
                    startActivity(intent);
                }
            });
            layout.addView(lablelayout);
            TextView tv = (TextView) lablelayout.findViewById(R.id.tv_lable);
            tv.setText(lable.name);
            // Only a strictly wider label replaces the tracked one, so on equal widths the earlier
            // label keeps the extra space.
            if (length > lastLength) {
                lastLength = length;
                lastLayoutTV = tv;
            }
        }
        // The last row never reaches the overflow branch, so its widest label gets the leftover
        // space here.
        if (lastLayoutTV != null) {
            lastLayoutTV.setLayoutParams(new LinearLayout.LayoutParams(lastWidth + lastLength - pad, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        boolean isSuccess = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, false);
        if (!isSuccess) {
            return;
        }
        switch (callbackId) {
            case 1:
                try {
                    mTagLayout.removeAllViews();
                    // Only the keys of the data object become label names; their values are not
                    // read.
                    JSONObject jsonObject = new JSONObject(rootData.getJson().getString("data"));
                    Iterator iterator = jsonObject.keys();
                    List<Lable> lables = new ArrayList<Lable>();
                    while (iterator.hasNext()) {
                        String next = (String) iterator.next();
                        Lable lable = new Lable();
                        lable.name = next;
                        lables.add(lable);
                    }
                    initLayout(lables);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onResponse(String s) {

    }
}
