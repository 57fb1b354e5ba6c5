/*
 * Shows the detail of one ability for a given position: it posts the ability and position to the
 * person_ability_detail endpoint, then fills in the ability name, its introduction, wrapped rows
 * of related-ability tags and a recommended-job fragment. onCreate starts the first request with
 * the extras from the intent, and tapping a tag re-runs the same request with that tag's text
 * while keeping the position. dataLoaded handles callback id 1 and reads the ability back from the
 * request's posted values, so the header always matches the request that produced it.
 */
package com.pelrotia.recruit.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Lable;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.fragment.RecommendedJobFragment;
import com.pelrotia.recruit.utils.PeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 能力鉴定详情
 */
public class ExpertiseInfoActivity extends BaseActivity implements HttpListener<String> {

    private LayoutInflater mInflater;

    /**
     * Row width in pixels available to the tag layout: the screen width less 10dp.
     */
    private int mWidth;
    private LinearLayout mTagLayout;
    /**
     * Ability of the last response that passed prehandling, and the value handed to the training
     * screen; null until then.
     */
    private String mAbility;
    /**
     * Position from the intent, sent with every detail request, including those started by tag
     * taps.
     */
    private String mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.personal_expertise_info));

        findViewById(R.id.btn_peixun).setOnClickListener(this);

        mTagLayout = (LinearLayout) findViewById(R.id.tag_layout);
        mWidth = getResources().getDisplayMetrics().widthPixels - PeUtils.convertDipOrPx(this, 10);
        mInflater = getLayoutInflater();
        Intent intent = getIntent();
        String ability = intent.getStringExtra("ability");
        mPosition = intent.getStringExtra("position");

        getExpertiseInfo(ability);

    }

    /**
     * Uses callback id 1, which dataLoaded matches; the loading dialog shown here is dismissed at
     * the start of dataLoaded.
     */
    private void getExpertiseInfo(String ability) {
        ApplicationProxy proxy = (ApplicationProxy) this.getApplication();
        NetworkManager manager = proxy.getNetworkManager();

        Map<String, String> params = new HashMap<String, String>();
        params.put("position", mPosition);
        params.put("ability", ability);
        NetworkPath path = new NetworkPath(ApiUtils.generatorUrl(this, "personal_application/person_ability_detail"), params, this);
        showLoadingDialog(this, "");
        manager.load(1, path, this);
    }

    /**
     * Fills rows greedily with tags, taking each tag's width from PeUtils.getLableWidth; when a
     * row closes, its widest tag is stretched to take up the row's leftover width less a 31dp
     * allowance.
     */
    private void initLayout(List<Lable> lableList) {
        mTagLayout.removeAllViews();
        // Width left in the current row; starting at 0 makes the first tag open a new row.
        int lastLenght = 0;
        LinearLayout layout = null;
        TextView lastView = null;
        int lastItemWidth = 0;
        int spitWidth = PeUtils.convertDipOrPx(this, 31);
        for (Lable lable : lableList) {
            int x = PeUtils.getLableWidth(this, lable.name);

            // Example with mWidth 1000 and tags 300, 400 and 350: the first row holds 300 and 400
            // and has 300 left, so 350 opens a new row and the 400 tag is set to 300 + 400 -
            // spitWidth.
            if (lastLenght < x) {
                if (lastView != null) {
                    lastView.setLayoutParams(new LinearLayout.LayoutParams(lastLenght + lastItemWidth - spitWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                lastView = null;
                lastItemWidth = 0;
                layout = new LinearLayout(this);
                // A tag wider than mWidth still gets a row of its own, and the negative remainder
                // makes the next tag start another row.
                lastLenght = mWidth;

                mTagLayout.addView(layout);
            }
            lastLenght -= x;
            View view = mInflater.inflate(R.layout.lable, null);
            // The handler looks for tv_lable inside the clicked view, so the lable layout must
            // nest tv_lable within btn_lable.
            view.findViewById(R.id.btn_lable).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView textView = (TextView) v.findViewById(R.id.tv_lable);
                    String lable = textView.getText().toString();
                    getExpertiseInfo(lable);

                }
            });
            layout.addView(view);
            TextView textView = (TextView) view.findViewById(R.id.tv_lable);
            textView.setText(lable.name);

            // With a strict comparison, the first of several equally wide tags is the one that
            // gets stretched.
            if (x > lastItemWidth) {
                lastItemWidth = x;
                lastView = textView;
            }
        }

        // Closes the last row, which the loop never closes itself; does nothing when the list is
        // empty.
        if (lastView != null) {
            lastView.setLayoutParams(new LinearLayout.LayoutParams(lastLenght + lastItemWidth - spitWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_expertise_info;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_peixun) {
            Intent intent = new Intent(this, TrainingActivity.class);
            intent.putExtra("ability", mAbility);
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    /**
     * replace keeps a single recommended-job fragment after repeated loads, and
     * commitAllowingStateLoss does not throw if the activity state has already been saved.
     */
    public void addPushJob() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        RecommendedJobFragment fragment = RecommendedJobFragment.create("能力鉴定", mPosition);
        transaction.replace(R.id.fragment_layout, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void dataLoaded(int callbackId, NetworkPath path, RootData rootData) {
        dismisLoadingDialog();
        boolean dataTag = ActivityUtils.prehandleNetworkData(this, this, callbackId, path, rootData, false);
        if (dataTag) {
            switch (callbackId) {
                case 1:
                    findViewById(R.id.layout).setVisibility(View.VISIBLE);
                    String ability = path.getPostValues().get("ability");
                    mAbility = ability;
                    TextView tvAbility = (TextView) findViewById(R.id.tv_ability);
                    TextView tvDescription = (TextView) findViewById(R.id.tv_description);
                    tvAbility.setText(ability);
                    // A JSON error skips the remaining steps, so the description may be updated
                    // while the tags and job fragment are not.
                    try {
                        JSONObject jsonObject = rootData.getJson().getJSONObject("data");
                        String description = jsonObject.getString("introduction");
                        tvDescription.setText(description);
                        JSONArray relativeAbilities = jsonObject.getJSONArray("relativeAbilities");
                        List<Lable> lables = new ArrayList<Lable>();
                        for (int i = 0; i < relativeAbilities.length(); i++) {
                            Lable lable = new Lable();
                            lable.name = relativeAbilities.getString(i);
                            lables.add(lable);
                        }
                        initLayout(lables);
                        addPushJob();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(String response) {

    }
}
