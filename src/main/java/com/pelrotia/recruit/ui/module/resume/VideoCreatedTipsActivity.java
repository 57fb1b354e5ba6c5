/*
 * Shows a video-resume tips screen. Its button opens VideoShowActivity, and every other click is
 * handed to BaseActivity.onClick.
 */
package com.pelrotia.recruit.ui.module.resume;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrotia.recruit.R;
import com.pelrotia.recruit.ui.BaseActivity;
import com.pelrotia.recruit.ui.module.VideoShowActivity;

public class VideoCreatedTipsActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected int getContentView() {
		return R.layout.activity_created_choose;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.personal_video_tips));
		findViewById(R.id.btn_video_resume).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_video_resume) {
			Intent videoShow = new Intent(this,VideoShowActivity.class);
			startActivity(videoShow);
		}else {
			super.onClick(v);
		}
	}
}
