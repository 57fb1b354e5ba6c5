/*
 * Displays one job's details, plus its company's nature and size, from a JSON string handed in
 * through the fragment arguments. createFragment stores the JSON. onCreate parses it into
 * JobDetails and parses the nested "job_company" object into JobCompany. initData then copies
 * their fields into the views bound by initView, so initView must have run first. Welfare tags are
 * split on commas and laid out in rows that wrap to the screen width.
 */
package com.pelrotia.recruit.ui.module.job;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.utils.DataUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.JobCompany;
import com.pelrotia.recruit.api.JobDetails;
import com.pelrotia.recruit.ui.fragment.BaseFragment;
import com.pelrotia.recruit.utils.PeUtils;
import com.pelrotia.recruit.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PositionInfoFragment extends BaseFragment {
    /**
     * Argument key under which createFragment stores the job JSON and onCreate reads it back.
     */
    private static String INFO = "info";
    private TextView jobNameView;
    private TextView salrayRangeView;
    private TextView companyNameView;
    private TextView jobCreateDateView;
    private TextView jobSourceView;
    private LinearLayout mTagLayout;
    private TextView companyNatureView;
    private TextView companySizeView;
    private TextView workYearView;
    private TextView jobNumView;
    private TextView jobAreaView;
    private TextView degreeFromView;
    private TextView workAddressView;
    private String jsonText;
    private JobDetails jobDetails;
    private JobCompany jobCompany;
    /**
     * Shows the job description, rendered from HTML in initData.
     */
    TextView View02;

    public static PositionInfoFragment createFragment(String jsonText) {
        PositionInfoFragment fragment = new PositionInfoFragment();
        Bundle args = new Bundle();
        args.putString(INFO, jsonText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jsonText = getArguments().getString(INFO);
        // An empty or missing JSON string skips parsing, leaving both model fields null so
        // initData fills nothing.
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                jobDetails = JsonDataFactory.getData(JobDetails.class, new JSONObject(jsonText));
                // The company is read from the "job_company" field of the parsed job. If this step
                // throws, jobDetails is kept and only jobCompany stays null.
                jobCompany = JsonDataFactory.getData(JobCompany.class, new JSONObject(jobDetails.getJson().getString("job_company")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.position_info_layout;
    }

    @Override
    protected void initView(View view) {
        jobNameView = (TextView) view.findViewById(R.id.job_name);
        salrayRangeView = (TextView) view.findViewById(R.id.salray_range);
        companyNameView = (TextView) view.findViewById(R.id.company_name);
        jobCreateDateView = (TextView) view.findViewById(R.id.jobcreatedate);
        jobSourceView = (TextView) view.findViewById(R.id.jobsource);
        companyNatureView = (TextView) view.findViewById(R.id.company_nature_tv);
        companySizeView = (TextView) view.findViewById(R.id.company_size_tv);
        workYearView = (TextView) view.findViewById(R.id.work_year_tv);
        jobNumView = (TextView) view.findViewById(R.id.job_num_tv);
        jobAreaView = (TextView) view.findViewById(R.id.job_area_tv);
        degreeFromView = (TextView) view.findViewById(R.id.degree_from_tv);
        workAddressView = (TextView) view.findViewById(R.id.work_address_tv);
        mTagLayout = (LinearLayout) view.findViewById(R.id.job_welfare_layout);
        View02= (TextView) view.findViewById(R.id.zhiwei);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        if (jobDetails != null) {
            jobNameView.setText(jobDetails.job_name);
            salrayRangeView.setText(jobDetails.salray_range);
            companyNameView.setText(jobDetails.company_name);
            // The flush date is formatted as yyyy-MM-dd and inserted into the job_createdate
            // string.
            jobCreateDateView.setText(String.format(getString(R.string.job_createdate),
                    DataUtils.dateFormat(jobDetails.job_flush_date, "yyyy-MM-dd")));
            // Known source codes map to display strings; any other value leaves the source blank
            // inside the job_source text.
            String from = "";
            if ("51job".equals(jobDetails.job_source)) {
                from = getString(R.string.job);
            } else if ("vancloud".equals(jobDetails.job_source)) {
                from = getString(R.string.vancloud);
            } else if ("zhaopin".equals(jobDetails.job_source)) {
                from = getString(R.string.zhaopin);
            } else if ("liepin".equals(jobDetails.job_source)) {
                from = getString(R.string.liepin);
            }
            jobSourceView.setText(String.format(getString(R.string.job_source), from));
            workYearView.setText(jobDetails.work_year);
            jobNumView.setText(jobDetails.job_num);
            jobAreaView.setText(jobDetails.job_area);
            degreeFromView.setText(jobDetails.degree_from);
            workAddressView.setText(jobDetails.work_address);
        }
        if (jobCompany != null) {
            companyNatureView.setText(jobCompany.company_nature);
            companySizeView.setText(jobCompany.company_size);
        }
        // Tags and description need the job itself, so without it the method stops after the
        // company fields.
        if (jobDetails == null) {
            return;
        }

        List<String> welfares = new ArrayList<>();
        // Only a value containing a comma is split; any other value, an empty one included,
        // becomes a single tag.
        if (!TextUtils.isEmpty(jobDetails.job_welfare) && jobDetails.job_welfare.contains(",")) {
            welfares = Utils.formatStringList(",", jobDetails.job_welfare);
        } else {
            welfares.add(jobDetails.job_welfare);
        }
        initLayout(welfares);
        // job_desc is treated as HTML, so its markup is rendered rather than shown as text.
        View02.setText(Html.fromHtml(jobDetails.job_desc));

    }

    /**
     * Wraps tags into horizontal rows inside mTagLayout. lastLenght holds the width left in the
     * current row, and a tag wider than that starts a new row with the full width, which is the
     * screen width minus 20dp. Example with 1000px available and tags of 400, 400 and 300: row one
     * takes 400 and 400, leaving 200, so 300 starts row two with 700 left.
     */
    private void initLayout(List<String> lableList) {
        int lastLenght = 0;
        int mWidth = getResources().getDisplayMetrics().widthPixels - PeUtils.convertDipOrPx(getActivity(), 20);
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        LinearLayout itemLayout = null;
        for (String lable : lableList) {
            int currentLength = PeUtils.getWelfaresWidth(getActivity(), lable);
            // Because lastLenght starts at 0, the first tag always opens a row. A tag wider than
            // the whole width gets its own row and drives lastLenght negative, so the next tag
            // opens another row.
            if (lastLenght < currentLength) {
                itemLayout = new LinearLayout(getActivity());
                lastLenght = mWidth;
                mTagLayout.addView(itemLayout);
            }
            lastLenght -= currentLength;
            View lableView = mInflater.inflate(R.layout.job_welfares_item, null);
            itemLayout.addView(lableView);
            TextView lableTv = (TextView) lableView.findViewById(R.id.welfares_tv);
            lableTv.setText(lable);
        }
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
