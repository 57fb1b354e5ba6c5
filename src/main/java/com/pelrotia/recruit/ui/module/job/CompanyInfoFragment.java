/*
 * Shows the company section of a job's details in a fragment. createFragment puts the job's JSON
 * text into the fragment's arguments. onCreate parses its job_company member into a JobCompany,
 * and initData copies that object's fields into the views found by initView. The all-jobs link
 * opens SearchResultActivity filtered by the company's id.
 */
package com.pelrotia.recruit.ui.module.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.utils.EditionUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.JobCompany;
import com.pelrotia.recruit.ui.fragment.BaseFragment;

import org.json.JSONObject;

public class CompanyInfoFragment extends BaseFragment {
    /**
     * Argument key under which createFragment stores the job JSON and onCreate reads it back.
     */
    private static String INFO = "info";

    private TextView companyNameView;
    private TextView companyNatureView;
    private TextView companySizeView;
    private TextView companyUrlView;
    private TextView companyAddressView;
    private TextView companyindustryView;
    private TextView companyMsgView;
    private String jsonText;

    public static CompanyInfoFragment createFragment(String jsonText){
        CompanyInfoFragment fragment = new CompanyInfoFragment();
        Bundle args = new Bundle();
        args.putString(INFO, jsonText);
        fragment.setArguments(args);
        return fragment;
    }


    private JobCompany jobCompany;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // jsonText may be empty or invalid. Any parse failure leaves jobCompany null, which leaves
        // the views unfilled in initData and makes the all-jobs click do nothing.
        jsonText = getArguments().getString(INFO);
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                JSONObject jsonObject = (new JSONObject(jsonText));
                // job_company is read as text and parsed again into its own JSONObject before
                // being mapped onto JobCompany.
                jobCompany = JsonDataFactory.getData(JobCompany.class, new JSONObject(jsonObject.getString("job_company")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.company_info_layout;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.all_job_click).setOnClickListener(this);
        companyNameView = (TextView)view.findViewById(R.id.company_name_tv);
        companyNatureView = (TextView)view.findViewById(R.id.companynature);
        companySizeView = (TextView)view.findViewById(R.id.companysize);
        companyUrlView = (TextView)view.findViewById(R.id.company_url_tv);
        companyAddressView = (TextView)view.findViewById(R.id.company_address_tv);
        companyindustryView = (TextView)view.findViewById(R.id.companyindustry);
        companyMsgView = (TextView)view.findViewById(R.id.company_msg_tv);
    }

    @Override
    protected void initData() {
        if (jobCompany != null) {
            // Each shown field is passed through EditionUtils.fromString before being set.
            companyNameView.setText(EditionUtils.fromString(jobCompany.company_name));
            companyNatureView.setText(EditionUtils.fromString(jobCompany.company_nature));
            companySizeView.setText(EditionUtils.fromString(jobCompany.company_size));
            companyAddressView.setText(EditionUtils.fromString(jobCompany.company_address));
            companyindustryView.setText(EditionUtils.fromString(jobCompany.company_industry));
            companyMsgView.setText(EditionUtils.fromString(jobCompany.company_desc));
        }

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.all_job_click){
            // Without a parsed company there is no id to search by, so the click is ignored.
            if (jobCompany == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), SearchResultActivity.class);
            // fromtype 2: search by company_id
            intent.putExtra("fromtype", 2);
            // The company id is the search key, and the company name becomes the result screen's
            // title.
            intent.putExtra("info", jobCompany.company_id);
            intent.putExtra("title", jobCompany.company_name);
            startActivity(intent);
        }else{
            super.onClick(v);
        }
    }
}
