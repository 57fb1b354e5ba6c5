/*
 * Lets the user fill in and save the personal-information ("base") section of a resume. onCreate
 * binds the views and calls backGetDataAction. That method fills the form either from a locally
 * cached draft, when no resume id is known, or from the jsonInfo extra. Each picker row opens
 * DictSelectActivity or AreaSelectActivity under request codes 100–107, and onActivityResult
 * writes the returned id and name back into fields, views and mIdMap. saveAction validates the
 * required fields in order and builds one JSON object. It then either caches that object as a
 * draft and finishes, or wraps it under "base" and sends it through Api.savePersonalinfo, with
 * dataLoaded finishing the screen once the response passes pre-handling.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelrotia.common.ACache;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.common.view.AlertDialog;
import com.pelrotia.common.view.DateFullDialogView;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.dict.AreaSelectActivity;
import com.pelrotia.recruit.ui.dict.DictSelectActivity;
import com.pelrotia.recruit.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener, HttpListener<String> {
    private EditText et_name;
    private EditText et_phone;
    private RadioButton rb_boy;
    private RadioButton rb_girl;
    private RadioGroup radioGroup;
    private TextView tv_work_status;
    private TextView tv_marry_status;
    private TextView tv_work_time;
    private TextView tv_city;
    private TextView tv_card_type;
    private EditText et_card_num;
    private EditText et_email;
    private TextView tv_pay_type;
    /**
     * Alias that points at whichever salary view is in use, tv_now_payOne or tv_now_payTwo. Every
     * later read or write of the current salary goes through it, so reassigning it changes which
     * view is loaded, validated and saved.
     */
    private TextView tv_now_pay;
    /**
     * Resume id from the launching intent; together with the cached "android.text.resume.id" it
     * decides between draft mode and server mode.
     */
    private String resume_id;
    private String is_from;
    /**
     * Raw JSON of an existing resume, read as data.base in backGetDataAction.
     */
    private String jsonInfo;

    private TextView tv_permanent_city;
    private TextView tv_now_payOne;
    private TextView tv_now_payTwo;
    private ImageView iv_now_pay;
    private TextView tv_birthday;

    /**
     * Dictionary codes returned by the pickers or loaded from JSON; work_status_id and
     * work_time_id are sent as situation_code and workdate_code, and pay_type_id selects the
     * salary view and picker.
     */
    private String work_status_id;
    private String work_time_id;
    private String city_id;
    private String card_type_id;

    private String now_pay_id;
    private String permanent_city_id;
    private String marry_status_id;
    /**
     * Identifier of the loaded base record, read from jsonInfo and sent back as "base_id" when
     * saving to the server.
     */
    private String base_id;
    private String pay_type_id;

    private ACache mCache;
    /**
     * Gender as the localized man or women string; empty means no choice has been loaded or made
     * yet, which saveAction rejects.
     */
    private String mSex = "";

    /**
     * Callback id passed to the save request and matched in dataLoaded.
     */
    private final int PERSONALINFO_SAVE = 1;

    /**
     * Maps each picker request code (100–107) to the id the user last picked, so reopening that
     * picker passes the previous choice back as its "id" extra; a code is absent until its first
     * successful pick.
     */
    private Map<Integer, String> mIdMap = new HashMap<Integer, String>();

    @Override
    protected int getContentView() {
        return R.layout.activity_person_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_edit_info));
        // The right-hand title text acts as the save button: onClick routes R.id.tv_right to
        // saveAction.
        initRightTv(getString(R.string.personal_save));

        // The cache must exist before backGetDataAction, which reads both the draft and the cached
        // resume id from it.
        mCache = ACache.get(this);


        Intent intent = getIntent();
        resume_id = intent.getStringExtra("resume_id");
        is_from = intent.getStringExtra("is_from");
        jsonInfo = intent.getStringExtra("jsonInfo");
        et_name = (EditText) findViewById(R.id.et_name);
        radioGroup = (RadioGroup) findViewById(R.id.rg_sex);
        rb_boy = (RadioButton) findViewById(R.id.rb_boy);
        rb_girl = (RadioButton) findViewById(R.id.rb_girl);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_work_status = (TextView) findViewById(R.id.tv_work_status);
        tv_work_time = (TextView) findViewById(R.id.tv_work_time);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_card_type = (TextView) findViewById(R.id.tv_card_type);
        et_card_num = (EditText) findViewById(R.id.et_card_num);
        et_email = (EditText) findViewById(R.id.et_email);
        tv_pay_type = (TextView) findViewById(R.id.tv_pay_type);
        tv_now_payOne = (TextView) findViewById(R.id.tv_now_pay);
        tv_now_payTwo = (TextView) findViewById(R.id.tv_now_pay_two);
        iv_now_pay = (ImageView) findViewById(R.id.iv_now_pay);
        // Salary starts in the first view with its picker arrow; useTypedSalaryFor may switch it
        // to the second view while loading.
        tv_now_pay = tv_now_payOne;
        tv_permanent_city = (TextView) findViewById(R.id.tv_permanent_city);
        tv_marry_status = (TextView) findViewById(R.id.tv_marry_status);
        // The radio buttons get this listener only so a tap hides the keyboard; their ids match no
        // branch and fall through to super.onClick.
        findViewById(R.id.rb_boy).setOnClickListener(this);
        findViewById(R.id.rb_girl).setOnClickListener(this);
        findViewById(R.id.birthday_layout).setOnClickListener(this);
        findViewById(R.id.work_status_layout).setOnClickListener(this);
        findViewById(R.id.work_time_layout).setOnClickListener(this);
        findViewById(R.id.city_layout).setOnClickListener(this);
        findViewById(R.id.card_type_layout).setOnClickListener(this);
        findViewById(R.id.pay_type_layout).setOnClickListener(this);
        findViewById(R.id.now_pay_layout).setOnClickListener(this);
        findViewById(R.id.permanent_city_layout).setOnClickListener(this);
        findViewById(R.id.marry_status_layout).setOnClickListener(this);

        // Must run after every findViewById above, because it writes into these views and may
        // reassign tv_now_pay.
        backGetDataAction();
    }

    private void backGetDataAction() {
        // Draft mode applies only when neither the intent nor the cache holds a resume id;
        // saveAction uses the same test, so a draft is read from the same place it is written.
        if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
            // Null when no draft was ever saved, which leaves the whole form empty.
            JSONObject jsonObject = mCache.getAsJSONObject("personalInfo_base");
            if (jsonObject != null) {
                // Each field is set only when non-empty, so missing values keep the layout's hint
                // instead of showing blank text.
                if (!TextUtils.isEmpty(jsonObject.optString("fullname_base"))) {
                    et_name.setText(jsonObject.optString("fullname_base"));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("gender_base"))) {
                    mSex = jsonObject.optString("gender_base");

                    // Any non-empty gender other than the man string checks the girl button; for
                    // example, a stored women string gives rb_girl checked and rb_boy unchecked.
                    if (getString(R.string.personal_man).equals(mSex)) {
                        rb_boy.setChecked(true);
                        rb_girl.setChecked(false);
                    } else {
                        rb_boy.setChecked(false);
                        rb_girl.setChecked(true);
                    }

                }

                if (!TextUtils.isEmpty(jsonObject.optString("birthdate_base"))) {
                    tv_birthday.setText(jsonObject.optString("birthdate_base"));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("mobile_base"))) {
                    et_phone.setText(jsonObject.optString("mobile_base"));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("situation_code"))) {
                    // Codes and display labels are stored as separate keys; the code feeds the
                    // next save, and the label goes into the view.
                    work_status_id = jsonObject.optString("situation_code");
                }
                if (!TextUtils.isEmpty(jsonObject.optString("situation"))) {
                    tv_work_status.setText(jsonObject.optString("situation"));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("workdate_code"))) {
                    work_time_id = jsonObject.optString("workdate_code");
                }

                if (!TextUtils.isEmpty(jsonObject.optString("workdate_base"))) {
                    tv_work_time.setText(jsonObject.optString("workdate_base"));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("city_base"))) {
                    tv_city.setText(jsonObject.optString("city_base"));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("cardtype_base"))) {
                    tv_card_type.setText(jsonObject.optString("cardtype_base"));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("cardno_base"))) {
                    et_card_num.setText(jsonObject.optString("cardno_base"));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("email_base"))) {
                    et_email.setText(jsonObject.optString("email_base"));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("salary_type_code"))) {
                    pay_type_id = jsonObject.optString("salary_type_code");
                }

                if (!TextUtils.isEmpty(jsonObject.optString("salary_type"))) {
                    tv_pay_type.setText(jsonObject.optString("salary_type"));
                }

                // Must follow the pay_type_id restore and precede the salary setText; otherwise a
                // daily or hourly salary would be written into the hidden first view. For example,
                // salary_type_code "resume_salarytype3" retargets tv_now_pay to tv_now_payTwo
                // first.
                useTypedSalaryFor(pay_type_id);
                if (!TextUtils.isEmpty(jsonObject.optString("current_salary"))) {
                    tv_now_pay.setText(jsonObject.optString("current_salary"));
                }

                if (!TextUtils.isEmpty(jsonObject.optString("householdreg_base"))) {
                    tv_permanent_city.setText(jsonObject.optString("householdreg_base"));
                }
                if (!TextUtils.isEmpty(jsonObject.optString("marry_base"))) {
                    tv_marry_status.setText(jsonObject.optString("marry_base"));
                }

            }

        } else {
            // With no jsonInfo in server mode, nothing is loaded and the form starts empty.
            if (!TextUtils.isEmpty(jsonInfo)) {
                try {
                    // `optString` gives "" for a missing key (and null for `base_id`), so an
                    // absent field only leaves its own view blank. The read path data.base
                    // mirrors the {"base": {...}} object sent on save.
                    JSONObject jsonObject = new JSONObject(jsonInfo);
                    JSONObject resultObject = jsonObject.getJSONObject("data");
                    // All reads happen before any view is touched, so a missing "data" or "base"
                    // object throws here and the catch below leaves the form completely unfilled.
                    String name = resultObject.getJSONObject("base").optString("fullname_base");
                    String sex = resultObject.getJSONObject("base").optString("gender_base");
                    String birthday = resultObject.getJSONObject("base").optString("birthdate_base");
                    String phone = resultObject.getJSONObject("base").optString("mobile_base");
                    String statuscode = resultObject.getJSONObject("base").optString("situation_code");
                    String status = resultObject.getJSONObject("base").optString("situation");
                    String worktimecode = resultObject.getJSONObject("base").optString("workdate_code");
                    String workdate_base = resultObject.getJSONObject("base").optString("workdate_base");
                    String city_base = resultObject.getJSONObject("base").optString("city_base");
                    String cardtype_base = resultObject.getJSONObject("base").optString("cardtype_base");
                    String cardno_base = resultObject.getJSONObject("base").optString("cardno_base");
                    String email_base = resultObject.getJSONObject("base").optString("email_base");
                    String salary_type_code = resultObject.getJSONObject("base").optString("salary_type_code");
                    String salary_type = resultObject.getJSONObject("base").optString("salary_type");
                    String current_salary = resultObject.getJSONObject("base").optString("current_salary");
                    String householdreg_base = resultObject.getJSONObject("base").optString("householdreg_base");
                    String marry_base = resultObject.getJSONObject("base").optString("marry_base");
                    base_id = resultObject.getJSONObject("base").optString("base_id", null);

                    if (!TextUtils.isEmpty(name)) {
                        et_name.setText(name);
                    }
                    if (!TextUtils.isEmpty(sex)) {
                        // Same gender rule as the draft branch: a non-man value checks the girl
                        // button.
                        mSex = sex;
                        if (getString(R.string.personal_man).equals(mSex)) {
                            rb_boy.setChecked(true);
                            rb_girl.setChecked(false);
                        } else {
                            rb_boy.setChecked(false);
                            rb_girl.setChecked(true);
                        }

                    }

                    if (!TextUtils.isEmpty(birthday)) {
                        tv_birthday.setText(birthday);
                    }
                    if (!TextUtils.isEmpty(phone)) {
                        et_phone.setText(phone);
                    }
                    if (!TextUtils.isEmpty(statuscode)) {
                        work_status_id = statuscode;
                    }
                    if (!TextUtils.isEmpty(status)) {
                        tv_work_status.setText(status);
                    }
                    if (!TextUtils.isEmpty(worktimecode)) {
                        work_time_id = worktimecode;
                    }

                    if (!TextUtils.isEmpty(workdate_base)) {
                        tv_work_time.setText(workdate_base);
                    }
                    if (!TextUtils.isEmpty(city_base)) {
                        tv_city.setText(city_base);
                    }
                    if (!TextUtils.isEmpty(cardtype_base)) {
                        tv_card_type.setText(cardtype_base);
                    }
                    if (!TextUtils.isEmpty(cardno_base)) {
                        et_card_num.setText(cardno_base);
                    }
                    if (!TextUtils.isEmpty(email_base)) {
                        et_email.setText(email_base);
                    }
                    if (!TextUtils.isEmpty(salary_type_code)) {
                        pay_type_id = salary_type_code;
                    }

                    if (!TextUtils.isEmpty(salary_type)) {
                        tv_pay_type.setText(salary_type);
                    }

                    // Same ordering rule as the draft branch: switch the salary view before
                    // writing current_salary into it.
                    useTypedSalaryFor(pay_type_id);
                    if (!TextUtils.isEmpty(current_salary)) {
                        tv_now_pay.setText(current_salary);
                    }

                    if (!TextUtils.isEmpty(householdreg_base)) {
                        tv_permanent_city.setText(householdreg_base);
                    }
                    if (!TextUtils.isEmpty(marry_base)) {
                        tv_marry_status.setText(marry_base);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Runs for every click, including save and back, so the keyboard is gone before any dialog
        // or picker appears.
        hideInputMethod();

        if (v.getId() == R.id.birthday_layout) {
            // The birthday text is expected as yyyy-MM-dd; "1990-05-12" opens the dialog on that
            // day, while empty or unparsable text falls back to the current date below.
            String startTime = tv_birthday.getText().toString();
            Calendar calendar = null;
            if (!TextUtils.isEmpty(startTime)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date parse = dateFormat.parse(startTime);
                    calendar = Calendar.getInstance();
                    calendar.setTime(parse);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }

            // tv_birthday is passed in and also used as the show anchor; no other code in this
            // class writes the birthday after loading, and saveAction reads its text.
            DateFullDialogView dateDialogview = new DateFullDialogView(
                    this, tv_birthday, "YMD", "date", calendar,
                    getResources().getColor(R.color.lable_enable), calendar);
            dateDialogview.show(tv_birthday);
        } else if (v.getId() == R.id.work_status_layout) {
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_base_work_status));
            // Null until a pick under code 100 returns, so the first open carries no preselected
            // id; the request code must match the branch in onActivityResult.
            intent.putExtra("id", mIdMap.get(100));
            intent.setData(Uri.parse("http://dict-host.example/dict/resume_situation"));
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.card_type_layout) {
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_base_card_type));
            intent.putExtra("id", mIdMap.get(103));
            intent.setData(Uri.parse("http://dict-host.example/dict/resume_cardtype"));
            startActivityForResult(intent, 103);
        } else if (v.getId() == R.id.pay_type_layout) {
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_base_pay_type));
            intent.putExtra("id", mIdMap.get(104));
            intent.setData(Uri.parse("http://dict-host.example/dict/resume_salarytype"));
            startActivityForResult(intent, 104);
        } else if (v.getId() == R.id.now_pay_layout) {
            // Salary picking needs a pay type first; types 1 and 2 open a yearly or monthly list,
            // both under code 105. Any other type, such as "resume_salarytype4", matches neither
            // branch, and the tap does nothing.
            if (!TextUtils.isEmpty(pay_type_id)) {
                if ("resume_salarytype1".equals(pay_type_id)) {
                    Intent intent = new Intent(this, DictSelectActivity.class);
                    intent.putExtra("title", getString(R.string.personal_year_pays));
                    intent.putExtra("id", mIdMap.get(105));
                    intent.setData(Uri.parse("http://dict-host.example/dict/resume_yearsalary"));
                    startActivityForResult(intent, 105);
                } else if ("resume_salarytype2".equals(pay_type_id)) {
                    Intent intent = new Intent(this, DictSelectActivity.class);
                    intent.putExtra("title", getString(R.string.personal_month_pays));
                    intent.putExtra("id", mIdMap.get(105));
                    intent.setData(Uri.parse("http://dict-host.example/dict/resume_monthsalary"));
                    startActivityForResult(intent, 105);
                }
            } else {
                Toast.makeText(this, getString(R.string.personal_jobintention_tips), Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.work_time_layout) {
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_choose_work_years));
            intent.putExtra("id", mIdMap.get(101));
            intent.setData(Uri.parse("http://dict-host.example/dict/resume_workyear"));
            startActivityForResult(intent, 101);
        } else if (v.getId() == R.id.city_layout) {
            // Areas come from AreaSelectActivity with style "personal" and no data URI; the result
            // comes back under code 102.
            Intent intent = new Intent(this, AreaSelectActivity.class);
            intent.putExtra("style", "personal");
            intent.putExtra("id", mIdMap.get(102));
            startActivityForResult(intent, 102);
        } else if (v.getId() == R.id.tv_right) {
            saveAction();
        } else if (v.getId() == R.id.permanent_city_layout) {
            // Same area picker as the city row, under code 106, so the two selections stay apart
            // in mIdMap and onActivityResult.
            Intent intent = new Intent(this, AreaSelectActivity.class);
            intent.putExtra("id", mIdMap.get(106));
            intent.putExtra("style", "personal");
            startActivityForResult(intent, 106);
        } else if (v.getId() == R.id.marry_status_layout) {
            Intent intent = new Intent(this, DictSelectActivity.class);
            intent.putExtra("title", getString(R.string.personal_base_marry_status));
            intent.putExtra("id", mIdMap.get(107));
            intent.setData(Uri.parse("http://dict-host.example/dict/resume_marriage"));
            startActivityForResult(intent, 107);
        } else if (v.getId() == R.id.btn_back) {
            showExitEdit();
        } else {
            super.onClick(v);
        }
    }

    private void hideInputMethod() {
        // The service may be absent, hence the null check; the keyboard is dismissed against each
        // EditText's window token with no flags.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_card_num.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);

        }
    }

    /**
     * 重写onKeyDown这个方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key stops the activity from closing straight away, and showExitEdit
        // decides whether to confirm first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitEdit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showExitEdit() {
        // The OK result is set before the user decides, so the caller receives RESULT_OK however
        // this screen is closed, even without saving.
        setResult(RESULT_OK);
        // With nothing entered, the screen closes without asking.
        if (isEmpty()) {
            finish();
        } else {
            new AlertDialog(this).builder()
                    .setTitle(getString(R.string.personal_exit_edit))
                    .setMsg(getString(R.string.personal_exit_ok))
                    .setPositiveButton(getString(R.string.personal_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.personal_cancle), new View.OnClickListener() {
                // Cancel has no action of its own, so the activity stays open with its edits.
                @Override
                public void onClick(View v) {
                }
            }).show();
        }
    }

    /**
     * Returns true only when all four EditTexts and all nine text views are empty, 13 checks in
     * all; gender is not checked, so a radio choice alone still counts as empty. The salary check
     * reads only the view tv_now_pay currently points at.
     */
    private boolean isEmpty() {
        String etName = et_name.getText().toString();
        if (TextUtils.isEmpty(etName)) {
            String etPhone = et_phone.getText().toString();
            if (TextUtils.isEmpty(etPhone)) {
                String etCardnum = et_card_num.getText().toString();
                if (TextUtils.isEmpty(etCardnum)) {
                    String etEmail = et_email.getText().toString();
                    if (TextUtils.isEmpty(etEmail)) {
                        if (TextUtils.isEmpty(tv_birthday.getText().toString())) {
                            if (TextUtils.isEmpty(tv_work_status.getText().toString())) {
                                if (TextUtils.isEmpty(tv_work_time.getText().toString())) {
                                    if (TextUtils.isEmpty(tv_city.getText().toString())) {
                                        if (TextUtils.isEmpty(tv_card_type.getText().toString())) {
                                            if (TextUtils.isEmpty(tv_pay_type.getText().toString())) {
                                                if (TextUtils.isEmpty(tv_now_pay.getText().toString())) {
                                                    if (TextUtils.isEmpty(tv_permanent_city.getText().toString())) {
                                                        if (TextUtils.isEmpty(tv_marry_status.getText().toString())) {
                                                            return true;
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }


    private void saveAction() {
        String name = et_name.getText().toString();
        String phone = et_phone.getText().toString();
        String birthday = tv_birthday.getText().toString();
        String card_num = et_card_num.getText().toString();
        String email = et_email.getText().toString();


        // Returns -1 when no button is checked; in that case mSex keeps any loaded value or stays
        // "".
        final int sexId = radioGroup.getCheckedRadioButtonId();
        if (sexId == R.id.rb_boy) {
            mSex = getString(R.string.personal_man);
        } else if (sexId == R.id.rb_girl) {
            mSex = getString(R.string.personal_women);
        }


//规定必填：基本信息里面的姓名、性别、年龄、电话、状态、工作时间、期望城市
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.personal_base_hint_name));
        } else if (TextUtils.isEmpty(mSex)) {
            showToast(getString(R.string.personal_base_choose_sex));
        } else if (TextUtils.isEmpty(birthday)) {
            showToast(getString(R.string.personal_base_choose_birthday));
        } else if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.personal_base_phone));
        } else if (!Utils.isPhoneNum(phone)) {
            showToast(getString(R.string.personal_base_phone_no));
        } else if (TextUtils.isEmpty(tv_work_status.getText().toString())) {
            showToast(getString(R.string.personal_base_work_statuss));
        } else if (TextUtils.isEmpty(tv_work_time.getText().toString())) {
            showToast(getString(R.string.personal_base_work_time));
        } else if (TextUtils.isEmpty(tv_city.getText().toString())) {
            showToast(getString(R.string.personal_base_city));
        } else if (!TextUtils.isEmpty(email) && !Utils.isEmail(email)) {
            showToast(getString(R.string.personal_base_email_no));
        } else {
            // Required fields are always put; optional ones are added only when non-empty, so
            // empty optional fields are absent from the object rather than sent as "".
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("fullname_base", et_name.getText().toString());
                jsonObject.put("gender_base", mSex);
                jsonObject.put("birthdate_base", tv_birthday.getText().toString());
                jsonObject.put("mobile_base", et_phone.getText().toString());
                // With org.json, putting a null value removes the key, so a code never picked or
                // loaded leaves situation_code or workdate_code out of the object.
                jsonObject.put("situation_code", work_status_id);
                jsonObject.put("situation", tv_work_status.getText().toString());
                jsonObject.put("workdate_code", work_time_id);
                jsonObject.put("workdate_base", tv_work_time.getText().toString());
                jsonObject.put("city_base", tv_city.getText().toString());

                if (!TextUtils.isEmpty(tv_card_type.getText().toString())) {
                    jsonObject.put("cardtype_base", tv_card_type.getText().toString());
                }
                if (!TextUtils.isEmpty(et_card_num.getText().toString())) {
                    jsonObject.put("cardno_base", et_card_num.getText().toString());
                }
                if (!TextUtils.isEmpty(et_email.getText().toString())) {
                    jsonObject.put("email_base", et_email.getText().toString());
                }
                if (!TextUtils.isEmpty(pay_type_id)) {
                    jsonObject.put("salary_type_code", pay_type_id);
                }

                if (!TextUtils.isEmpty(tv_pay_type.getText().toString())) {
                    jsonObject.put("salary_type", tv_pay_type.getText().toString());
                }
                if (!TextUtils.isEmpty(tv_now_pay.getText().toString())) {
                    jsonObject.put("current_salary", tv_now_pay.getText().toString());
                }

                if (!TextUtils.isEmpty(tv_permanent_city.getText().toString())) {
                    jsonObject.put("householdreg_base", tv_permanent_city.getText().toString());
                }
                if (!TextUtils.isEmpty(tv_marry_status.getText().toString())) {
                    jsonObject.put("marry_base", tv_marry_status.getText().toString());
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Draft mode: the object is cached under the same key backGetDataAction reads, and the
            // screen closes with OK without any network call.
            if (TextUtils.isEmpty(resume_id) && TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                mCache.put("personalInfo_base", jsonObject);

                if (!TextUtils.isEmpty(is_from) && "video".equals(is_from)) {
                    setResult(RESULT_OK);
                    finish();

                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // A cached resume id takes precedence over the intent's resume_id when choosing
                // the target of the update.
                if (!TextUtils.isEmpty(mCache.getAsString("android.text.resume.id"))) {
                    try {
                        // base_id joins the object, and the object is nested under "base", the
                        // same shape backGetDataAction reads back as data.base.
                        jsonObject.put("base_id", base_id);
                        JSONObject object = new JSONObject();
                        object.put("base", jsonObject);
                        updaInfo(object.toString(),mCache.getAsString("android.text.resume.id"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        jsonObject.put("base_id", base_id);
                        JSONObject object = new JSONObject();
                        object.put("base", jsonObject);
                        updaInfo(object.toString(),resume_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void updaInfo(String json_info,String id) {
        // The loading dialog is dismissed in dataLoaded when the response arrives.
        showLoadingDialog(this, getString(R.string.dataloading), false);
        // This activity is passed as the listener, so the result comes back through dataLoaded
        // tagged with PERSONALINFO_SAVE.
        Api.savePersonalinfo(this, PERSONALINFO_SAVE, id, json_info, this);
    }

    /**
     * 字典、地区选择结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing; only OK results update fields.
        if (resultCode == RESULT_OK) {
            String id = data.getStringExtra("id");
            String name = data.getStringExtra("name");
            // Remembering the id under its request code lets the matching onClick branch send it
            // back as the preselected value next time.
            mIdMap.put(requestCode, id);
            if (requestCode == 100) {
                work_status_id = id;
                tv_work_status.setText(name);
            } else if (requestCode == 101) {
                work_time_id = id;
                tv_work_time.setText(name);
            } else if (requestCode == 102) {
                city_id = id;
                tv_city.setText(name);
            } else if (requestCode == 103) {
                card_type_id = id;
                tv_card_type.setText(name);
            } else if (requestCode == 104) {
                // Re-picking the same pay type keeps the salary already entered; only a real
                // change clears it.
                if (!id.equals(pay_type_id)) {
                    pay_type_id = id;
                    tv_pay_type.setText(name);
                    if ("resume_salarytype1".equals(pay_type_id)) {
                        // Switching type hides the current salary view, retargets the alias, shows
                        // the new view and clears its text. For example, going from type 1 to type
                        // 3 hides tv_now_payOne, shows tv_now_payTwo, makes the arrow invisible
                        // and sets the daily hint.
                        tv_now_pay.setVisibility(View.GONE);
                        tv_now_pay = tv_now_payOne;
                        tv_now_pay.setVisibility(View.VISIBLE);
                        iv_now_pay.setVisibility(View.VISIBLE);
                        tv_now_pay.setHint(getString(R.string.personal_now_year_pay));
                        tv_now_pay.setText("");
                    } else if ("resume_salarytype2".equals(pay_type_id)) {
                        tv_now_pay.setVisibility(View.GONE);
                        tv_now_pay = tv_now_payOne;
                        tv_now_pay.setVisibility(View.VISIBLE);
                        iv_now_pay.setVisibility(View.VISIBLE);
                        tv_now_pay.setHint(getString(R.string.personal_now_month_pay));
                        tv_now_pay.setText("");
                    } else if ("resume_salarytype3".equals(pay_type_id)) {
                        tv_now_pay.setVisibility(View.GONE);
                        tv_now_pay = tv_now_payTwo;
                        tv_now_pay.setVisibility(View.VISIBLE);
                        iv_now_pay.setVisibility(View.INVISIBLE);
                        tv_now_pay.setHint(getString(R.string.personal_now_day_pay));
                        tv_now_pay.setText("");
                    } else if ("resume_salarytype4".equals(pay_type_id)) {
                        tv_now_pay.setVisibility(View.GONE);
                        tv_now_pay = tv_now_payTwo;
                        tv_now_pay.setVisibility(View.VISIBLE);
                        iv_now_pay.setVisibility(View.INVISIBLE);
                        tv_now_pay.setHint(getString(R.string.personal_now_time_pay));
                        tv_now_pay.setText("");
                    }
                }
            } else if (requestCode == 105) {
                // A picked salary lands in whichever view tv_now_pay points at, which for codes 1
                // and 2 is tv_now_payOne.
                now_pay_id = id;
                tv_now_pay.setText(name);
            } else if (requestCode == 106) {
                permanent_city_id = id;
                tv_permanent_city.setText(name);
            } else if (requestCode == 107) {
                marry_status_id = id;
                tv_marry_status.setText(name);
            }
        }
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        // The screen finishes with OK only when ActivityUtils.prehandleNetworkData accepts the
        // response; otherwise only the loading dialog goes away, and the form stays open for
        // another try.
        boolean safe = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, true);
        if (safe) {
            switch (callbackId) {
                case PERSONALINFO_SAVE:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Volley's own callbacks have no body; the save response is handled only in dataLoaded.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }

    /** Pay types 3 and 4 (daily, hourly) take the salary in the typed field, not the picker row. */
    private void useTypedSalaryFor(String payType) {
        // Codes 1, 2 and any other value leave the alias on the first view. Unlike the pay-type
        // branch in onActivityResult, this neither sets a hint nor clears text, so values being
        // loaded are kept.
        if ("resume_salarytype3".equals(payType) || "resume_salarytype4".equals(payType)) {
            tv_now_pay.setVisibility(View.GONE);
            tv_now_pay = tv_now_payTwo;
            tv_now_pay.setVisibility(View.VISIBLE);
            iv_now_pay.setVisibility(View.INVISIBLE);
        }
    }
}
