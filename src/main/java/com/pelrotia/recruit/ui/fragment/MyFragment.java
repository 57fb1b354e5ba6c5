/*
 * The personal "me" screen: a menu of rows that each open a separate activity, plus a header that
 * shows the stored user photo and name. Clicks from every row arrive in one onClick, which
 * compares the clicked view with the fields captured in initView. Those fields must therefore be
 * set before any click can be handled. The resume row is the only one that touches the network: it
 * shows a loading dialog and requests the resume list, and dataLoaded picks the destination once
 * the reply arrives. The header is refilled from saved preferences in onResume, so changes saved
 * while another screen was in front appear on return.
 */
package com.pelrotia.recruit.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.api.JsonDataFactory;
import com.pelrotia.common.api.RootData;
import com.pelrotia.common.network.NetworkPath;
import com.pelrotia.common.network.android.HttpListener;
import com.pelrotia.common.utils.ActivityUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Api;
import com.pelrotia.recruit.api.ResumeList;
import com.pelrotia.recruit.ui.app.RecommendFriendsActivity;
import com.pelrotia.recruit.ui.module.MyInfoActivity;
import com.pelrotia.recruit.ui.module.job.CollectionJobsActivity;
import com.pelrotia.recruit.ui.module.job.MySendjobsActivity;
import com.pelrotia.recruit.ui.module.resume.ResumeListActivity;
import com.pelrotia.recruit.ui.module.resume.ResumeMainActivity;
import com.pelrotia.recruit.ui.module.subscribe.SubscribeListActivity;
import com.pelrotia.recruit.ui.module.wallet.MyWalletActivity;
import com.pelrotia.recruit.ui.user.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MyFragment extends BaseFragment implements HttpListener<String>{


    /**
     * Callback id passed to Api.getResumeList and matched in dataLoaded to recognise the
     * resume-list reply.
     */
    private static final int RESUME_LIST_CALL = 1;
    private RelativeLayout myPost;
    private RelativeLayout myResume;
    private RelativeLayout collectionPosition;
    private RelativeLayout mannageOfSubscribe;
    private RelativeLayout myWallet;
    private RelativeLayout invite;
    private RelativeLayout mySetting;
    private ViewGroup btnUser;
    private ImageView userPhoto;
    private TextView tvUserName;


    @Override
    protected int initLayoutId() {
        return R.layout.personals_me_fragment_layout;
    }

    @Override
    protected void initView(View view) {

        view.findViewById(R.id.btn_back).setVisibility(View.GONE);
        ((TextView) view.findViewById(android.R.id.title)).setText(getString(R.string.personal_my));

        ImageView rightTv = (ImageView) view.findViewById(R.id.btn_right);
        rightTv.setImageResource(R.mipmap.top_switch);
        rightTv.setVisibility(View.GONE);

        rightTv.setOnClickListener(this);

        myPost = (RelativeLayout) view.findViewById(R.id.my_post);
        myResume = (RelativeLayout) view.findViewById(R.id.my_resume);
        collectionPosition = (RelativeLayout) view.findViewById(R.id.collection_position);
        mannageOfSubscribe = (RelativeLayout) view.findViewById(R.id.mannage_of_subscribe);
        myWallet = (RelativeLayout) view.findViewById(R.id.my_wallet);
        invite = (RelativeLayout) view.findViewById(R.id.invite);
        mySetting = (RelativeLayout) view.findViewById(R.id.my_setting);

        btnUser = (ViewGroup) view.findViewById(R.id.btn_user);
        userPhoto = (ImageView) view.findViewById(R.id.user_photo);
        tvUserName = (TextView) view.findViewById(R.id.user_name);


        // All rows share this fragment as listener, and onClick tells them apart by object
        // identity, not by view id.
        btnUser.setOnClickListener(this);
        myPost.setOnClickListener(this);
        myResume.setOnClickListener(this);
        collectionPosition.setOnClickListener(this);
        mannageOfSubscribe.setOnClickListener(this);
        myWallet.setOnClickListener(this);
        invite.setOnClickListener(this);

        mySetting.setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    /**
     * Dispatches by comparing v with the stored row views. Anything unmatched, such as the hidden
     * right button, falls through to the base class.
     */
    @Override
    public void onClick(View v) {
        if (v == myResume) {
            // The dialog stays up until dataLoaded dismisses it, because the target screen is only
            // known once the resume list comes back.
            showLoadingDialog(getActivity(), "");
            Api.getResumeList(getActivity(), RESUME_LIST_CALL, this);
        }else if(v == collectionPosition){
            // Started through the host activity, so the result for request code 100 is delivered
            // to the activity's onActivityResult, not to this fragment.
            getActivity().startActivityForResult(new Intent(getActivity(), CollectionJobsActivity.class),100);
        }else if(v == mySetting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        }else if(v == myWallet){
            Intent intent = new Intent(getActivity(), MyWalletActivity.class);
            startActivity(intent);
        }else if(v == btnUser){
            Intent intent = new Intent(getActivity(), MyInfoActivity.class);
            startActivity(intent);
        }else if(v == invite){
            startActivity(new Intent(getActivity(), RecommendFriendsActivity.class));
        }else if(v == mannageOfSubscribe){
            Intent intent = new Intent(getActivity(), SubscribeListActivity.class);
            startActivity(intent);
        }else if(v == myPost){
            // Same pattern as the collection row: request code 100, with the result going to the
            // host activity.
            getActivity().startActivityForResult(new Intent(getActivity(), MySendjobsActivity.class),100);
        }else{
            super.onClick(v);
        }
    }

    /**
     * The header is refilled on every resume, so it reflects whatever the preferences hold at that
     * moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Every fallback state shows the same default avatar. A corner radius of Integer.MAX_VALUE
        // rounds the corners as far as the image size allows, which gives a circle for a square
        // photo.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.mipmap.icon_default_personal)
                .showImageOnLoading(R.mipmap.icon_default_personal)
                .showImageOnFail(R.mipmap.icon_default_personal)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .displayer(new RoundedBitmapDisplayer(Integer.MAX_VALUE))
                .build();

        // If no head URL is stored, the loader falls back to the showImageForEmptyUri default.
        String photoUrl = PrfUtils.getPersonalUserHead(getActivity());

        userPhoto.setTag(photoUrl);
        ImageLoader.getInstance().displayImage(photoUrl, userPhoto, options);

        String userName = PrfUtils.getPersonalUserName(getActivity());

        tvUserName.setText(userName);
    }

    @Override
    public void onResponse(String response) {

    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        // Dismissed first, so the dialog closes even when prehandleNetworkData rejects the reply.
        dismisLoadingDialog();
        // The payload is parsed only when this returns true. Otherwise no screen is started.
        boolean isSafe = ActivityUtils.prehandleNetworkData(getActivity(), this, callbackId, path, rootData, true);
        if (isSafe) {
            switch (callbackId) {
                case RESUME_LIST_CALL:
                    List<ResumeList> lists = new ArrayList<>();
                    try {
                        JSONArray jsonArray = rootData.getJson().getJSONArray("data");
                        lists = JsonDataFactory.getDataArray(ResumeList.class, jsonArray);
                        // Chooses the destination. A data array holding, say, two resumes opens
                        // ResumeListActivity. An empty array, or a null from the factory, opens
                        // ResumeMainActivity.
                        if (lists != null && lists.size() > 0) {
                            startActivity(new Intent(getActivity(), ResumeListActivity.class));
                        } else {
                            startActivity(new Intent(getActivity(), ResumeMainActivity.class));
                        }
                    } catch (Exception e) {
                        // A missing data array or a parse failure ends here, so no screen opens
                        // even though the dialog is already gone.
                        e.printStackTrace();
                    }

                    break;

            }


        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
