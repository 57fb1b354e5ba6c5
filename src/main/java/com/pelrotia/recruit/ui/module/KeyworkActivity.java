/*
 * Lets the user type or pick a search keyword together with one of three keyword types and returns
 * both to the caller. Saved keywords load through an AsyncTask into a list below a header that
 * holds a clear-history button. Three tabs set keyWordType to 1, 2 or 3 and slide a shared bar
 * between per-tab underlines. Confirming the typed text or tapping a saved Keyword stores it
 * through PeUtils.saveKeyword and finishes with the result extras "name" and "keywordtype".
 */
package com.pelrotia.recruit.ui.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.cache.AsyncTask;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.view.widget.VanTextWatcher;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.api.Keyword;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.adapter.DataAdapter;
import com.pelrotia.recruit.utils.PeUtils;
import com.pelrotia.recruit.utils.Utils;

import java.util.List;

public class KeyworkActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private EditText mKeywordEt;
    private TextView mEmptyTv;
    private DataAdapter mDataAdapter;
    /**
     * Type returned with a typed keyword: 1, 2 or 3 for the first, second or third tab; the first
     * tab starts selected to match the initial value of 1.
     */
    private int keyWordType =1;
    private View iSendOutLineView;

    private TextView iCommentOnTextView;
    private TextView iSendOutTextView;
    private TextView sendMeTextView;


    /**
     * Each tab has its own underline, visible only while that tab is selected; lineView is a
     * separate bar shown only while it moves between tabs.
     */
    private View iCommentOnLineView;
    private View sendMeLineView;
    private View lineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyWordType =1;
        setTitle(getString(R.string.personal_key_work));
        initRightTv(getString(R.string.personal_key_work_ok));
        mEmptyTv = (TextView) findViewById(R.id.empty_tip);
        mKeywordEt = (EditText) findViewById(R.id.et_keyword);
        mKeywordEt.addTextChangedListener(new VanTextWatcher(mKeywordEt,(findViewById(R.id.et_remove))));
        ListView listView = (ListView) findViewById(android.R.id.list);
        View view = getLayoutInflater().inflate(R.layout.keyword_header, null);
        view.findViewById(R.id.btn_remove_history).setOnClickListener(this);
        listView.addHeaderView(view);
        mDataAdapter = new DataAdapter(this);
        listView.setAdapter(mDataAdapter);
        listView.setOnItemClickListener(this);
        // The list is filled only in onPostExecute, and the empty tip's visibility is set there
        // once the load finishes.
        new AsyncTask<Void,Void,List<Keyword>>() {

            @Override
            protected List<Keyword> doInBackground(Void... params) {
                return PeUtils.getKeyword(KeyworkActivity.this);
            }

            @Override
            protected void onPostExecute(List<Keyword> results) {
                mDataAdapter.add(results);
                mEmptyTv.setVisibility(mDataAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }
        }.execute();

        initView();


        mKeywordEt.requestFocus();
    }



    private void initView() {

        findViewById(R.id.i_send_out_click).setOnClickListener(this);
        findViewById(R.id.i_comment_on_click).setOnClickListener(this);
        findViewById(R.id.send_me_click).setOnClickListener(this);
        lineView = findViewById(R.id.line);
        // The moving bar is one third of the screen wide and 3 dp high, pinned to the bottom so it
        // covers one of three tabs; on a 1080-pixel-wide screen it is 360 px.
        int with = getResources().getDisplayMetrics().widthPixels/3;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(with, Utils.convertDipOrPx(this, 3));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineView.setLayoutParams(layoutParams);


        iSendOutLineView = findViewById(R.id.i_send_out_line);
        iSendOutLineView.setVisibility(View.VISIBLE);
        iCommentOnLineView = findViewById(R.id.i_comment_on_line);
        sendMeLineView = findViewById(R.id.send_me_line);

        iSendOutTextView = (TextView) findViewById(R.id.i_send_out);
        iCommentOnTextView = (TextView) findViewById(R.id.i_comment_on);
        sendMeTextView = (TextView) findViewById(R.id.send_me);


        // Gives the first tab the title color, matching its visible underline and the starting
        // type 1.
        iSendOutTextView.setTextColor(getResources().getColor(R.color.bg_title_pe));
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_keyword;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.btn_remove_history) {
            // Overwrites the stored keywords preference and clears the list; with a count of zero,
            // the empty tip then shows.
            PrfUtils.savePrfparams(this, "keywords", "");
            mDataAdapter.clear();
            mEmptyTv.setVisibility(mDataAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        } else if(id == R.id.tv_right) {
            // Confirm saves whatever text is in the field under the current tab's type and returns
            // it; the text is not checked here.
            String keyword = mKeywordEt.getText().toString();
            PeUtils.saveKeyword(this, keyword,keyWordType);
            Intent intent = new Intent();
            intent.putExtra("name", keyword);
            intent.putExtra("keywordtype", keyWordType);
            setResult(RESULT_OK, intent);

            finish();

        }else if (id==R.id.i_send_out_click){
            // Tab clicks are ignored while the bar is still moving, so the type and underlines
            // cannot change mid-animation.
            if (lineView.getAnimation() != null && !lineView.getAnimation().hasEnded()) return;
            // The type is set even when this tab is already selected; in that case no animation
            // runs.
            keyWordType=1;
            if (iSendOutLineView.getVisibility()==View.INVISIBLE){
                if (iCommentOnLineView.getVisibility()==View.VISIBLE) {
                    // Tabs are taken as equal width, so tab k sits at k times the clicked tab's
                    // width plus the first underline's left edge; with 360-px tabs and a left edge
                    // of 0, moving from the second tab runs from 360 to 0.
                    int fromXDelta = v.getWidth() + iSendOutLineView.getLeft();
                    int toXDelta = iSendOutLineView.getLeft();
                    startAnimation(fromXDelta, toXDelta, 200, iSendOutLineView, iCommentOnLineView);
                    iCommentOnTextView.setTextColor(getResources().getColor(R.color.comment_grey));
                    iSendOutTextView.setTextColor(getResources().getColor(R.color.bg_title_pe));

                } else if (sendMeLineView.getVisibility()==View.VISIBLE) {
                    int fromXDelta = v.getWidth() * 2 + iSendOutLineView.getLeft();
                    int toXDelta = iSendOutLineView.getLeft();
                    startAnimation(fromXDelta, toXDelta, 200, iSendOutLineView, sendMeLineView);
                    sendMeTextView.setTextColor(getResources().getColor(R.color.comment_grey));
                    iSendOutTextView.setTextColor(getResources().getColor(R.color.bg_title_pe));

                }
            }
        }else if(id==R.id.i_comment_on_click){
            if (lineView.getAnimation() != null && !lineView.getAnimation().hasEnded()) return;
            keyWordType=2;

            if (iCommentOnLineView.getVisibility() == View.INVISIBLE) {
                if (iSendOutLineView.getVisibility() == View.VISIBLE) {
                    int fromXDelta = iSendOutLineView.getLeft();
                    int toXDelta = v.getWidth() + iSendOutLineView.getLeft();
                    startAnimation(fromXDelta, toXDelta, 200, iCommentOnLineView, iSendOutLineView);
                    iSendOutTextView.setTextColor(getResources().getColor(R.color.comment_grey));
                    iCommentOnTextView.setTextColor(getResources().getColor(R.color.bg_title_pe));
                } else if (sendMeLineView.getVisibility() == View.VISIBLE) {
                    // The move runs from the third tab (two widths) back to the second (one
                    // width).
                    int fromXDelta = v.getWidth() * 2 + iSendOutLineView.getLeft();
                    int toXDelta = v.getWidth() + iSendOutLineView.getLeft();
                    startAnimation(fromXDelta, toXDelta, 200, iCommentOnLineView, sendMeLineView);
                    sendMeTextView.setTextColor(getResources().getColor(R.color.comment_grey));
                    iCommentOnTextView.setTextColor(getResources().getColor(R.color.bg_title_pe));
                }
            }

        }else if(id==R.id.send_me_click){
            if (lineView.getAnimation() != null && !lineView.getAnimation().hasEnded()) return;
            keyWordType=3;
            if (sendMeLineView.getVisibility() == View.INVISIBLE) {
                if (iSendOutLineView.getVisibility() == View.VISIBLE) {
                    int fromXDelta = iSendOutLineView.getLeft();
                    int toXDelta = v.getWidth() * 2 + iSendOutLineView.getLeft();
                    startAnimation(fromXDelta, toXDelta, 200, sendMeLineView, iSendOutLineView);
                    iSendOutTextView.setTextColor(getResources().getColor(R.color.comment_grey));
                    sendMeTextView.setTextColor(getResources().getColor(R.color.bg_title_pe));
                } else if (iCommentOnLineView.getVisibility()==View.VISIBLE){
                    // The move runs from the second tab (one width) to the third (two widths).
                    int fromXDelta = v.getWidth()+ iSendOutLineView.getLeft();
                    int toXDelta = v.getWidth()*2 + iSendOutLineView.getLeft();
                    startAnimation(fromXDelta, toXDelta, 200, sendMeLineView, iCommentOnLineView);
                    iCommentOnTextView.setTextColor(getResources().getColor(R.color.comment_grey));
                    sendMeTextView.setTextColor(getResources().getColor(R.color.bg_title_pe));
                }
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Slides lineView from fromXDelta to toXDelta over times milliseconds; v2, the old underline,
     * is hidden when the move starts and v1, the new one, is shown when it ends, so only the bar
     * is visible during the move.
     */
    public void startAnimation(int fromXDelta, int toXDelta, int times, final View v1, final View v2) {
        TranslateAnimation rotate = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        rotate.setDuration(times);
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                lineView.setVisibility(View.VISIBLE);
                v2.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lineView.setVisibility(View.GONE);
                v1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The running animation stays attached to lineView, which is what the hasEnded checks in
        // onClick read.
        lineView.startAnimation(rotate);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row gives no Keyword, so only saved entries are handled; the entry's own
        // stored type is returned, not the selected tab's.
        Object keyword = parent.getItemAtPosition(position);

        if(keyword instanceof Keyword){
            Keyword keyword1 = (Keyword) keyword;
            String title = keyword1.title;
            PeUtils.saveKeyword(this, title,keyword1.type);
            Intent intent = new Intent();
            intent.putExtra("name", title);
            intent.putExtra("keywordtype",keyword1.type);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
