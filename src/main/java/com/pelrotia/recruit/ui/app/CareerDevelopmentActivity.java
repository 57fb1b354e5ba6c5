/*
 * Shows a career development chart for a chosen industry and occupation, starting from default ids
 * and names loaded from string resources. Picking a new industry or occupation in another screen
 * returns through onActivityResult, which updates the labels and calls searchDevelopment to post
 * the industry text and occupation name to the server. dataLoaded unwraps the response into
 * DevelopmentTag rows and computes the chart geometry on a worker thread. It then hands the result
 * to mHandler on the main thread, which draws the chart and closes the loading dialog.
 */
package com.pelrotia.recruit.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelrotia.common.api.Dict;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.listener.ApplicationProxy;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.DevelopmentTag;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.dict.DataProviderActivity;
import com.pelrotia.recruit.utils.ProfessionUtils;
import com.pelrotia.recruit.view.DevelopViewData;
import com.pelrotia.recruit.view.ReportDevelopment;
import com.pelrotia.recruit.view.ReportDevelopmentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生涯发展
 */
public class CareerDevelopmentActivity extends BaseActivity implements HttpListener<String> {

    private ReportDevelopment mReportDevelopment;
    /**
     * Created with the main thread's looper, so handleMessage runs on the UI thread where view
     * changes are allowed; it sizes the report view to the computed chart and ends the loading
     * started by searchDevelopment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            DevelopViewData devViewData = (DevelopViewData) msg.obj;
            mReportDevelopment.initReport(devViewData);
            mReportDevelopment.setLayoutParams(new LinearLayout.LayoutParams(mReportDevelopment.getReportWidth(), mReportDevelopment.getReportHeight()));
            dismisLoadingDialog();
        }
    };
    private String mDefaultHId;
    private String mDefaultHName;
    private String mDefaultZId;
    private String mDefaultZName;

    @Override
    protected int getContentView() {
        return R.layout.activity_career;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.personal_career_develop));
        mDefaultHId = getString(R.string.personal_career_develop_id);
        mDefaultHName = getString(R.string.personal_career_develop_name);
        mDefaultZId = getString(R.string.personal_career_develop_defid);
        mDefaultZName = getString(R.string.personal_career_develop_defname);
        TextView hangyeTv = (TextView) findViewById(R.id.tv_hangye);
        TextView zhiyeTv = (TextView) findViewById(R.id.tv_zhiye);
        hangyeTv.setText(mDefaultHName);
        zhiyeTv.setText(mDefaultZName);
        findViewById(R.id.btn_hangye).setOnClickListener(this);
        findViewById(R.id.btn_zhiye).setOnClickListener(this);
        // The first chart loads at once with the default occupation name and the default industry
        // text just set on tv_hangye.
        searchDevelopment(mDefaultZName);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_hangye) {
            Intent intent = new Intent(this, DataProviderActivity.class);
            intent.putExtra("id", String.valueOf(mDefaultHId));
            intent.putExtra("type", 14);
            // Request codes 14 and 10 must match the cases in onActivityResult.
            startActivityForResult(intent, 14);
        } else if (id == R.id.btn_zhiye) {
            Intent intent = new Intent(this, ProfessionActivity.class);
            intent.putExtra("pid", mDefaultHId);
            intent.putExtra("zid", mDefaultZId);
            startActivityForResult(intent, 10);
        } else {
            super.onClick(view);
        }
    }

    /**
     * 通过职业获取生涯规划
     */
    public void searchDevelopment(String zhiye) {
        TextView hangyeTv = (TextView) findViewById(R.id.tv_hangye);
        // The industry parameter is read from the label text, so callers must set tv_hangye before
        // calling, as the industry result case does.
        String hangye = hangyeTv.getText().toString();
        ApplicationProxy application = (ApplicationProxy) getApplication();
        NetworkManager networkManager = application.getNetworkManager();
        Map<String, String> params = new HashMap();
        params.put("industry_category", hangye);
        params.put("functions_category", zhiye);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(CareerDevelopmentActivity.this, "personal_application/person_career"), params, this);
        showLoadingDialog(this, "");
        networkManager.load(1, path, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            switch (requestCode) {
                case 14:
                    String id = data.getStringExtra("id");
                    TextView hangyeTv = (TextView) findViewById(R.id.tv_hangye);
                    hangyeTv.setText(name);
                    // Re-picking the same industry only updates the label; a new one resets the
                    // occupation to the default Dict from ProfessionUtils for that industry and
                    // reloads the chart.
                    if (!mDefaultHId.equals(id)) {
                        mDefaultHId = id;
                        Dict dict = ProfessionUtils.getProfession(this, id);
                        mDefaultZId = dict.id;
                        TextView zhiyeTv = (TextView) findViewById(R.id.tv_zhiye);
                        zhiyeTv.setText(dict.name);
                        searchDevelopment(dict.name);
                    }
                    break;
                case 10:
                    mDefaultZId = data.getStringExtra("id");
                    TextView zhiyeTv = (TextView) findViewById(R.id.tv_zhiye);
                    zhiyeTv.setText(name);
                    // The search uses the jobTitle extra, while the label shows the name extra.
                    String zhiye = data.getStringExtra("jobTitle");
                    searchDevelopment(zhiye);
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // On failure the dialog is closed here; on success it stays open until mHandler draws the
        // chart.
        boolean isSuccess = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (!isSuccess) {
            dismisLoadingDialog();
        } else {
            try {
                String data = rootData.getJson().getString("data");
                String object = parseJson(data);
                JSONObject jsonObject = new JSONObject(object);
                final String devJson = jsonObject.getString("developmentTag");

                final List<DevelopmentTag> list = parseData(devJson);
                mReportDevelopment = (ReportDevelopment) findViewById(R.id.report_development);


                // The chart geometry is computed off the main thread, and only the finished
                // DevelopViewData is passed back through mHandler.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        DevelopViewData viewData = ReportDevelopmentUtils.initReport(list, mReportDevelopment.getITEM_WIDTH(), mReportDevelopment.getViewHeight(),
                                mReportDevelopment.getSPIT_WIDTH(), mReportDevelopment.getSPIT_HEIGHT());
                        Message msg = new Message();
                        msg.obj = viewData;
                        mHandler.sendMessage(msg);
                    }
                }).start();


            } catch (JSONException e) {
                dismisLoadingDialog();
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                dismisLoadingDialog();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onResponse(String s) {

    }


    /**
     * Splits rows on '#' and fields on ',', taking the first three fields as title, age and
     * salary; e.g. "A,25,3000#B,30,8000" gives two tags, and any extra fields are ignored.
     */
    public static List<DevelopmentTag> parseData(String data) {
        List<DevelopmentTag> list = new ArrayList<DevelopmentTag>();
        String[] tagArr = data.split("#");
        for (int i = 0; i < tagArr.length; i++) {
            DevelopmentTag tag = new DevelopmentTag();
            String[] itemArr = tagArr[i].split(",");
            tag.title = itemArr[0];
            tag.age = itemArr[1];
            tag.salary = itemArr[2];
            list.add(tag);
        }
        return list;
    }

    /**
     * Keeps the text between the first '[' and the last ']' and removes every backslash, e.g.
     * [{\"a\":1}] becomes {"a":1}; with no '[' the start is 0, and with no ']' the end is -1, so
     * substring throws.
     */
    public static String parseJson(String json) {
        Integer start = json.indexOf("[") + 1;
        Integer end = json.lastIndexOf("]");
        String result = json.substring(start, end);

        return result.replace("\\", "");
    }
}
