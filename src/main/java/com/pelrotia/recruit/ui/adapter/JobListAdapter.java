/*
 * Binds a list of JobDetails to job rows. Each row shows the job name with the company in
 * brackets, the salary, area, work years and degree, a date line chosen by timeType, and a source
 * label. With type 1 the row fills in company details from nested JSON and opens JobDetailActivity
 * on click. With type 2 the company section is hidden. The adapter keeps the caller's list, and
 * myNotifyDataSetChanged swaps in a new one.
 */
package com.pelrotia.recruit.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.utils.DataUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.JobCompany;
import com.pelrotia.recruit.api.JobDetails;
import com.pelrotia.recruit.ui.module.job.JobDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JobListAdapter extends BaseAdapter {

    /**
     * The pattern used to format every date shown in a row.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd";
    /**
     * Each constructor replaces this empty list with the caller's list, so the adapter reads the
     * list the caller passed in.
     */
    private List<JobDetails> myList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private int myType;
    /**
     * This field stays 0 when the first constructor is used, which selects the refresh-date branch
     * in getView.
     */
    private int myTimeType;
    public JobListAdapter(Context context, List<JobDetails> list, int type) {
        mContext = context;
        myList = list;
        myType = type;
        inflater = LayoutInflater.from(mContext);
    }
    public JobListAdapter(Context context, List<JobDetails> list, int type,int timeType) {
        mContext = context;
        myList = list;
        myType = type;
        myTimeType=timeType;
        inflater = LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int position) {
        return myList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.job_list_item, null);
            mViewHolder.jobNameView = (TextView) convertView.findViewById(R.id.job_name);
            mViewHolder.jobWagesView = (TextView) convertView.findViewById(R.id.job_wages);
            mViewHolder.jobAddressView = (TextView) convertView.findViewById(R.id.job_address);
            mViewHolder.jobWorkYearView = (TextView) convertView.findViewById(R.id.job_work_year);
            mViewHolder.jobDegreefromView = (TextView) convertView.findViewById(R.id.job_degreefrom);
            mViewHolder.companyNatureView = (TextView) convertView.findViewById(R.id.companynature);
            mViewHolder.companySizeView = (TextView) convertView.findViewById(R.id.companysize);
            mViewHolder.companyIndustryView = (TextView) convertView.findViewById(R.id.companyindustry);
            mViewHolder.jobCreatedateView = (TextView) convertView.findViewById(R.id.jobcreatedate);
            mViewHolder.jobSourceView = (TextView) convertView.findViewById(R.id.jobsource);
            mViewHolder.line01View = convertView.findViewById(R.id.line01);
            mViewHolder.companyLayout = (LinearLayout) convertView.findViewById(R.id.layout02);
            mViewHolder.sendHistoryView = (TextView) convertView.findViewById(R.id.send_history);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final JobDetails jobDetails = myList.get(position);
        // The brackets resource is a format string that wraps the company name after the job name.
        String jobName=jobDetails.job_name + String.format(mContext.getString(R.string.brackets),jobDetails.company_name);
        mViewHolder.jobNameView.setText(jobName);
        mViewHolder.jobWagesView.setText(jobDetails.salray_range);
        mViewHolder.jobAddressView.setText(jobDetails.job_area);
        mViewHolder.jobWorkYearView.setText(jobDetails.work_year);
        mViewHolder.jobDegreefromView.setText(jobDetails.degree_from);
        mViewHolder.jobCreatedateView.setText(String.format(mContext.getString(R.string.job_createdate), DataUtils.dateFormat(jobDetails.job_flush_date, TIME_FORMAT)));
        String jobSource = "";
        // The send-history label is hidden first because a recycled row may still show it from a
        // previous job. It is shown again only for timeType 1 when has_send_history is true.
        mViewHolder.sendHistoryView.setVisibility(View.GONE);
        // timeType 1 shows the favourite date, 2 shows the send date, and any other value shows
        // the refresh date. Each branch overwrites the date text set above.
        if (myTimeType==1){
            //收藏时间
            mViewHolder.jobCreatedateView.setText(String.format(mContext.getString(R.string.fav_time_tv), DataUtils.dateFormat(jobDetails.fav_date, TIME_FORMAT)));
            if (jobDetails.has_send_history){
                mViewHolder.sendHistoryView.setVisibility(View.VISIBLE);
            }
        }else if (myTimeType==2){
            //投递时间
            mViewHolder.jobCreatedateView.setText(String.format(mContext.getString(R.string.send_time_tv), DataUtils.dateFormat(jobDetails.send_date, TIME_FORMAT)));
        }else{
            mViewHolder.jobCreatedateView.setText(String.format(mContext.getString(R.string.job_createdate), DataUtils.dateFormat(jobDetails.job_flush_date, TIME_FORMAT)));
        }

        // Each known source code maps to a string resource. An unknown or null source leaves
        // jobSource empty, so the label is formatted with an empty name.
        if ("51job".equals(jobDetails.job_source)) {
            jobSource = mContext.getString(R.string.job);
        } else if ("vancloud".equals(jobDetails.job_source)) {
            jobSource = mContext.getString(R.string.vancloud);
        } else if ("zhaopin".equals(jobDetails.job_source)) {
            jobSource = mContext.getString(R.string.zhaopin);
        } else if ("liepin".equals(jobDetails.job_source)) {
            jobSource = mContext.getString(R.string.liepin);
        }
        mViewHolder.jobSourceView.setText(String.format(mContext.getString(R.string.job_source), jobSource));
        // Only types 1 and 2 change the row. Any other type leaves the company views and the click
        // handling as they were.
        if (myType == 1) {
            try {
                // job_company is read as a string from the item's raw JSON and parsed again. When
                // it is missing or malformed the exception is caught, and the three company views
                // are cleared.
                JobCompany jobCompany = JsonDataFactory.getData(JobCompany.class, new JSONObject(jobDetails.getJson().getString("job_company")));
                mViewHolder.companyNatureView.setText(jobCompany.company_nature);
                mViewHolder.companySizeView.setText(jobCompany.company_size);
                mViewHolder.companyIndustryView.setText(jobCompany.company_industry);
            } catch (Exception e) {
                e.printStackTrace();
                mViewHolder.companyNatureView.setText("");
                mViewHolder.companySizeView.setText("");
                mViewHolder.companyIndustryView.setText("");
            }
            // The listener is set on every bind and captures the final jobDetails, so a recycled
            // row opens the job it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, JobDetailActivity.class);
                    // The detail screen receives the job's entire raw JSON as a string in the
                    // "info" extra.
                    intent.putExtra("info", jobDetails.getJson().toString());
                    mContext.startActivity(intent);
                }
            });
        } else if (myType == 2) {
            mViewHolder.line01View.setVisibility(View.GONE);
            mViewHolder.companyLayout.setVisibility(View.GONE);
        }
        return convertView;
    }


    private class ViewHolder {
        TextView jobNameView, jobWagesView, jobAddressView, jobWorkYearView,
                jobDegreefromView, companyNatureView, companySizeView, companyIndustryView,
                jobCreatedateView, jobSourceView, sendHistoryView;
        LinearLayout companyLayout;
        View line01View;
    }

    /**
     * Replaces the list reference without copying it; later changes the caller makes to this list
     * appear on the next refresh.
     */
    public void myNotifyDataSetChanged(List<JobDetails> list) {
        myList = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the list the adapter reads from, so changes to it show up on the next refresh.
     */
    public List<JobDetails> getDateList() {
        return myList;
    }
}
