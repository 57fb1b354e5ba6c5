/*
 * Lets a user create or edit a job subscription by choosing values from several dictionary
 * pickers, then sends it to the server. Each picker is opened with startActivityForResult under a
 * request code that is also the key into two parallel maps: one holds the chosen display name and
 * one the chosen code. onActivityResult fills both maps and the matching TextView. addSubscribeJob
 * builds request parameters from those maps. dataLoaded routes each reply by callback id: a priced
 * new subscription offers payment, which fetches pay info and starts the payment flow, while a
 * saved edit closes the screen.
 */
package com.pelrotia.recruit.ui.module.subscribe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.OrderDetailInfo;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.ApiUtils;
import com.pelrotia.common.network.NetworkManager;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Subscribes;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.dict.AreaSelectActivity;
import com.pelrotia.recruit.ui.dict.DictSelectActivity;
import com.pelrotia.recruit.ui.dict.JobDictSelectActivity;
import com.pelrotia.recruit.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateSubscribeActivity extends BaseActivity implements
        HttpListener<String> {
    /**
     * Callback ids are passed to NetworkManager.load and matched in dataLoaded to tell which
     * request a reply belongs to, so the three values must stay distinct.
     */
    private static final int CALLBACK_ADDSUBSCRIBEJOB = 1;
    private static final int CALLBACK_SUBSCRIBEJOBPAYINFO = 2;
    private static final int CALLBACK_EDITSUBSCRIBEJOB = 3;

    /**
     * Holds chosen picker codes, keyed by the request code that launched the picker: 9 city, 21
     * industry, 22 function, 3 company nature, 2 work years, 107 degree, 6 salary, 7 position
     * count. A key with no entry yields null, and the picker receives that null as its current
     * selection.
     */
    private Map<Integer, String> mIdMap = new HashMap<Integer, String>();
    /**
     * Holds display names under the same keys as mIdMap, plus 108 for the subscription name, which
     * has no code. validationInformation and addSubscribeJob test these names, not the codes, to
     * decide whether a field has been set.
     */
    private Map<Integer, String> mNameMap = new HashMap<Integer, String>();

    private TextView cityView;//工作城市
    private TextView industryCategoriesView;//公司行业
    private TextView functionalCategoriesView;//职能类别
    private TextView companyNatureView;//公司性质
    private TextView workingLifeView;//工作年限
    private TextView salaryRangeView;//月薪范围
    private TextView educationRequirementsView;//学历要求
    private TextView positionNumberView;//职位数量
    private Button addSubscribeBtn;
    private NetworkManager mNetworkManager;
    private LinearLayout editLayout;
    private CheckBox messagePushBtn;
    private TextView rightView;
    private TextView subscribeNameView;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Set only by setDataToView in edit mode, and sent back as subscribe_id with the edit request.
     */
    private String subscribeId;
    private String title;
    private int type;

    @Override
    protected int getContentView() {
        return R.layout.create_subscribe_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.create_subscribe_title));
        findViewById(R.id.select_city).setOnClickListener(this);
        findViewById(R.id.select_industry_categories).setOnClickListener(this);
        findViewById(R.id.select_functional_categories).setOnClickListener(this);
        findViewById(R.id.select_company_nature).setOnClickListener(this);
        findViewById(R.id.select_working_life).setOnClickListener(this);
        findViewById(R.id.select_education_requirements).setOnClickListener(this);
        findViewById(R.id.select_salary_range).setOnClickListener(this);
        findViewById(R.id.select_position_number).setOnClickListener(this);
        addSubscribeBtn = (Button) findViewById(R.id.btn_add_subscribe);
        addSubscribeBtn.setOnClickListener(this);
        findViewById(R.id.edit_subscribe_name).setOnClickListener(this);
        cityView = (TextView) findViewById(R.id.city_tv);
        industryCategoriesView = (TextView) findViewById(R.id.industry_categories_tv);
        functionalCategoriesView = (TextView) findViewById(R.id.functional_categories_tv);
        companyNatureView = (TextView) findViewById(R.id.company_nature_tv);
        workingLifeView = (TextView) findViewById(R.id.working_life_tv);
        salaryRangeView = (TextView) findViewById(R.id.salary_range_tv);
        educationRequirementsView = (TextView) findViewById(R.id.education_requirements_tv);
        positionNumberView = (TextView) findViewById(R.id.position_number_tv);
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        subscribeNameView = (TextView) findViewById(R.id.subscribe_name_tv);
        startTimeView = (TextView) findViewById(R.id.start_time_tv);
        endTimeView = (TextView) findViewById(R.id.end_time_tv);
        messagePushBtn = (CheckBox) findViewById(R.id.message_push_btn);
        // The title-bar save text is the edit-mode submit control; onClick recognises it by
        // R.id.tv_right and submits the same way the add button does.
        rightView = initRightTv(getString(R.string.personal_save));
        rightView.setOnClickListener(this);
        Intent intent = getIntent();
        // A missing type extra reads as 0 and opens create mode, so only the value 1 means edit.
        // The json and title extras are used only in edit mode: json carries the existing
        // subscription and title carries its current name.
        type = intent.getIntExtra("type", 0);
        String json = intent.getStringExtra("json");
        title = intent.getStringExtra("title");
        // Edit mode shows the name, time and push section and the title-bar save instead of the
        // add button, and prefills the views and maps from json.
        if (type == 1) {
            editLayout.setVisibility(View.VISIBLE);
            addSubscribeBtn.setVisibility(View.GONE);
            rightView.setVisibility(View.VISIBLE);
            setDataToView(json);
        } else {
            editLayout.setVisibility(View.GONE);
            addSubscribeBtn.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.GONE);
            // Create mode presets the position count to the "all" entry in both maps. This means a
            // new subscription sends job_num even if the user never opens that picker.
            mNameMap.put(7, getString(R.string.person_all));
            mIdMap.put(7, "job_send5");
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.select_city) {//地点选择器
            intent = new Intent(this, AreaSelectActivity.class);
            intent.putExtra("name", mNameMap.get(9));
            intent.putExtra("id", mIdMap.get(9));
            intent.putExtra("style", "personal");
            startActivityForResult(intent, 9);
        } else if (id == R.id.select_industry_categories) {//行业选择
            intent = new Intent(this, JobDictSelectActivity.class);
            intent.putExtra("name", mNameMap.get(21));
            intent.putExtra("id", mIdMap.get(21));
            // The industry and function launches share JobDictSelectActivity and differ only in
            // the type extra and the request code.
            intent.putExtra("type", 2);
            startActivityForResult(intent, 21);
        } else if (id == R.id.select_functional_categories) {//职能选择器
            intent = new Intent(this, JobDictSelectActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("name", mNameMap.get(22));
            intent.putExtra("id", mIdMap.get(22));
            startActivityForResult(intent, 22);
        } else if (id == R.id.select_company_nature) {//公司性质
            intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_company_type));
            intent.putExtra("id", mIdMap.get(3));
            intent.putExtra("name", mNameMap.get(3));
            // DictSelectActivity takes its dictionary from the intent data URI. The four launches
            // in this chain follow one pattern and vary only the title, the URI and the request
            // code.
            intent.setData(Uri.parse("http://public.jobdict.example/dict/resume_companytype"));
            startActivityForResult(intent, 3);
        } else if (id == R.id.select_working_life) {//工作经验
            intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_work_years));
            intent.putExtra("id", mIdMap.get(2));
            intent.putExtra("name", mNameMap.get(2));
            intent.setData(Uri.parse("http://public.jobdict.example/dict/vancloud_work_year"));
            startActivityForResult(intent, 2);
        } else if (id == R.id.select_education_requirements) {//学历要求
            intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_xueli_yaoqiu));
            intent.putExtra("id", mIdMap.get(107));
            intent.putExtra("name", mNameMap.get(107));
            intent.setData(Uri.parse("http://public.jobdict.example/dict/vancloud_degree"));
            startActivityForResult(intent, 107);
        } else if (id == R.id.select_salary_range) {//月薪范围
            intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_salary));
            intent.putExtra("id", mIdMap.get(6));
            intent.putExtra("name", mNameMap.get(6));
            intent.setData(Uri.parse("http://public.jobdict.example/dict/vancloud_salary"));
            startActivityForResult(intent, 6);
        } else if (id == R.id.select_position_number) {//职位数量
            intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_position_num));
            intent.putExtra("id", mIdMap.get(7));
            intent.putExtra("name", mNameMap.get(7));
            intent.setData(Uri.parse("http://public.jobdict.example/dict/job_send"));
            startActivityForResult(intent, 7);
        } else if (id == R.id.btn_add_subscribe) {
            if (validationInformation()) {
                addSubscribeJob();
            }
        } else if (id == R.id.edit_subscribe_name) {
            // The name editor receives only the current name. Its result comes back under request
            // code 108, and EditNameActivity returns no id, so null is stored in mIdMap for that
            // key.
            intent = new Intent(this, EditNameActivity.class);
            intent.putExtra("name",mNameMap.get(108));
            startActivityForResult(intent, 108);
        } else if (id == R.id.tv_right) {
            if (validationInformation()) {
                addSubscribeJob();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result changes nothing, so the earlier choice survives. An OK result stores
        // the returned name and id under its request code before the switch, even for codes the
        // switch does not list.
        if (resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            String id = data.getStringExtra("id");
            mNameMap.put(requestCode, name);
            mIdMap.put(requestCode, id);
            switch (requestCode){
                case 9://workplace地点选择器

                    cityView.setText(name);
                    break;
                case 21://行业选择
                    industryCategoriesView.setText(name);
                    break;
                case 22://职能类别选择
                    functionalCategoriesView.setText(name);
                    break;
                case 3://公司性质
                    companyNatureView.setText(name);
                    break;
                case 2://工作年限
                    workingLifeView.setText(name);
                    break;
                case 107://学历要求
                    educationRequirementsView.setText(name);
                    break;
                case 6://月薪范围
                    salaryRangeView.setText(name);
                    break;
                case 7://招聘人数
                    positionNumberView.setText(name);
                    break;
                case 108:
                    subscribeNameView.setText(name);
                    break;
                case 200:
                    // An OK result under code 200 passes RESULT_OK up to this screen's caller and
                    // closes it.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }
    /**
     * The function category is the only required field. With no name under key 22, a toast prompts
     * for it and false is returned, so neither the create nor the edit request is sent.
     */
    public boolean validationInformation(){
        boolean validation = true;
        if (TextUtils.isEmpty(mNameMap.get(22))) {
            Toast.makeText(this, getString(R.string.personal_choose_zhineng_type), Toast.LENGTH_SHORT).show();
            validation = false;
        }
        return validation;
    }
    /**
     * Shows a loading dialog, which dataLoaded dismisses. user_id and the function pair are always
     * sent; every other field is sent as a name and code pair only when its display name is
     * non-empty. Example: in create mode after picking only a function and a salary, the request
     * carries user_id, func_type, func_type_code, salary_range, salary_range_code, job_num and
     * job_num_code from the preset, and an empty name.
     */
    public void addSubscribeJob(){
        showLoadingDialog(this, getString(R.string.prompt_info_common));
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", PrfUtils.getUserId(this));
        params.put("func_type",mNameMap.get(22));
        params.put("func_type_code",mIdMap.get(22));
        if (!TextUtils.isEmpty(mNameMap.get(9))) {
            params.put("city", mNameMap.get(9));
            params.put("city_code",mIdMap.get(9));
        }
        if (!TextUtils.isEmpty(mNameMap.get(21))) {
            params.put("company_industry",mNameMap.get(21));
            params.put("company_industry_code", mIdMap.get(21));
        }
        if (!TextUtils.isEmpty(mNameMap.get(3))) {
            params.put("company_nature",mNameMap.get(3));
            params.put("company_nature_code",mIdMap.get(3));
        }
        if (!TextUtils.isEmpty(mNameMap.get(2))) {
            params.put("work_year",mNameMap.get(2));
            params.put("work_year_code",mIdMap.get(2));
        }
        if (!TextUtils.isEmpty(mNameMap.get(6))) {
            params.put("salary_range",mNameMap.get(6));
            params.put("salary_range_code",mIdMap.get(6));
        }
        if(!TextUtils.isEmpty(mNameMap.get(107))){
            params.put("degree",mNameMap.get(107));
            params.put("degree_code",mIdMap.get(107));
        }

        if(!TextUtils.isEmpty(mNameMap.get(7))){
            params.put("job_num",mNameMap.get(7));
            params.put("job_num_code",mIdMap.get(7));
        }


        // Edit mode adds the stored subscribe_id, the name only when one is set, and push_job as Y
        // or N from the checkbox, then calls the edit endpoint. Create mode sends an empty name to
        // the subscribe endpoint. The callback id decides which dataLoaded branch handles the
        // reply.
        if (type == 1) {
            params.put("subscribe_id",subscribeId);
            if (!TextUtils.isEmpty(mNameMap.get(108))) {
                params.put("name", mNameMap.get(108));
            }
            if(messagePushBtn.isChecked()) {
                params.put("push_job","Y");
            }  else {
                params.put("push_job", "N");
            }
            NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_job/edit_subscribe_job"), params, this);
            mNetworkManager.load(CALLBACK_EDITSUBSCRIBEJOB, path, this);
        } else {
            params.put("name", "");
            NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_job/subscribe_job"), params, this);
            mNetworkManager.load(CALLBACK_ADDSUBSCRIBEJOB, path, this);
        }
    }

    /**
     * 获取预支付单据号
     * @param subscribeId
     */
    public void getSubscribeJobPayinfo(String subscribeId) {
        // Called from the pay button of the price dialog with the id taken from the create reply.
        // The reply is handled under CALLBACK_SUBSCRIBEJOBPAYINFO.
        showLoadingDialog(this, getString(R.string.prompt_info_common));
        mNetworkManager = getApplicationProxy().getNetworkManager();
        Map<String,String> params = new HashMap<String,String>();
        params.put("user_id",PrfUtils.getUserId(this));
        params.put("subscribe_id",subscribeId);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_job/subscribe_job_payinfo"), params, this);
        mNetworkManager.load(CALLBACK_SUBSCRIBEJOBPAYINFO, path, this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(String response) {
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // The loading dialog is dismissed first, whether or not the reply is usable.
        // ActivityUtils.prehandleNetworkData then decides whether the reply can be processed; when
        // it returns false, the switch is skipped entirely.
        dismisLoadingDialog();
        boolean isDataOK = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (isDataOK) {
            switch (callbackId) {
                case CALLBACK_ADDSUBSCRIBEJOB:
                    try {
                        // The create reply must contain data.subscribe_id and
                        // data.subscribe_price; a missing key throws, is only logged, and leaves
                        // the screen open. A price of exactly "0" shows nothing, and the screen
                        // stays open. Any other string, such as "12", opens a dialog with that
                        // price formatted into the message. Its pay button requests pay info for
                        // this subscription, and its cancel button runs no action.
                        JSONObject jsonObject = rootData.getJson().getJSONObject("data");
                        final String subscribe_id = jsonObject.getString("subscribe_id");
                        final String subscribe_price = jsonObject.getString("subscribe_price");
                        if (!"0".equals(subscribe_price)) {
                            AlertDialog alertDialog = new AlertDialog(CreateSubscribeActivity.this);
                            alertDialog.builder()
                                    .setMsg(String.format(getString(R.string.subscribe_pay_info), subscribe_price))
                                    .setPositiveButton(getString(R.string.personal_go_to_pay), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getSubscribeJobPayinfo(subscribe_id);
                                        }
                                    }).setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CALLBACK_EDITSUBSCRIBEJOB:
                    // A saved edit shows a toast, returns RESULT_OK to the caller and closes the
                    // screen.
                    Toast.makeText(this,getString(R.string.personal_sava_success), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case CALLBACK_SUBSCRIBEJOBPAYINFO:
                    try {
                        // The pay-info data object supplies order_id, amount, order_type and a
                        // details array, and only the first detail's resource_snapshot is passed
                        // on. If details is empty, get(0) throws, the exception is logged, and
                        // ActivityUtils.toPay is never reached.
                        Class c = OrderDetailInfo.class;
                        JSONObject resultObject = rootData.getJson().getJSONObject("data");
                        List<OrderDetailInfo> list = JsonDataFactory.getDataArray(c, resultObject.getJSONArray("details"));
                        ActivityUtils.toPay(CreateSubscribeActivity.this, resultObject.getString("order_id"),
                                list.get(0).resource_snapshot, resultObject.getString("amount"),
                                resultObject.getString("order_type"), -1,2);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Parses the subscription json and fills each view and both maps under the same keys the
     * pickers use, so saving without changes resends the stored values. A parse failure is logged,
     * and every view and map entry after the failing step is left unset.
     */
    public void setDataToView(String json){

        try{
            Subscribes subscribes = JsonDataFactory.getData(Subscribes.class,new JSONObject(json));
            subscribeId = subscribes.subscribe_id;
            cityView.setText(subscribes.city);
            mNameMap.put(9,subscribes.city);
            mIdMap.put(9,subscribes.city_code);
            industryCategoriesView.setText(subscribes.company_industry);
            mNameMap.put(21, subscribes.company_industry);
            mIdMap.put(21,subscribes.company_industry_code);
            functionalCategoriesView.setText(subscribes.func_type);
            mNameMap.put(22,subscribes.func_type);
            mIdMap.put(22,subscribes.func_type_code);
            companyNatureView.setText(subscribes.company_nature);
            mNameMap.put(3,subscribes.company_nature);
            mIdMap.put(3,subscribes.company_nature_code);
            workingLifeView.setText(subscribes.work_year);
            mNameMap.put(2,subscribes.work_year);
            mIdMap.put(2,subscribes.work_year_code);
            educationRequirementsView.setText(subscribes.degree);
            mNameMap.put(107,subscribes.degree);
            mIdMap.put(107,subscribes.degree_code);
            salaryRangeView.setText(subscribes.salary_range);
            mNameMap.put(6,subscribes.salary_range);
            mIdMap.put(6,subscribes.salary_range_code);
            // A job_num of 99 is shown and stored as the "all" entry with id job_send5, the same
            // pair that create mode presets. Any other count is shown as its number and stored
            // with its stored code.
            if (99 == subscribes.job_num) {
                positionNumberView.setText(getString(R.string.person_all));
                mNameMap.put(7,getString(R.string.person_all));
                mIdMap.put(7,"job_send5");
            } else{
                positionNumberView.setText("" + subscribes.job_num);
                mNameMap.put(7,"" + subscribes.job_num);
                mIdMap.put(7,subscribes.job_num_code);
            }
            // The subscription name comes from the title extra, not from json, and goes only into
            // mNameMap because the name has no code.
            subscribeNameView.setText(title);
            mNameMap.put(108,title);
            startTimeView.setText(Utils.longToDate(subscribes.start_date));
            endTimeView.setText(Utils.longToDate(subscribes.end_date));
            // Push is checked only for exactly "Y"; any other value, including null, leaves the
            // checkbox unchecked.
            if ("Y".equals(subscribes.push_job)){
                messagePushBtn.setChecked(true);
            } else {
                messagePushBtn.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
