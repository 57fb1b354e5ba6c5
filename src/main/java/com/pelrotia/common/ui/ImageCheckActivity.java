/*
 * Shows a swipeable set of pictures. onCreate parses the "listjson" extra with Gson into mImages,
 * and an inline PagerAdapter makes one ImageView a page, loaded from each ImageInfo's url by
 * Universal Image Loader. A page-change listener keeps the counter text in step, and every page's
 * ImageView uses the activity as its click listener.
 */
package com.pelrotia.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrotia.common.R;
import com.pelrotia.common.api.ImageInfo;

import java.util.List;

/**
 * The photo viewer: the pictures of "listjson" (a Gson list of ImageInfo), one a page.
 * "numVisible" (true when absent) shows the page count "n/total".
 * A tap on a picture closes the viewer.
 */
public class ImageCheckActivity extends Activity implements View.OnClickListener {
    private List<ImageInfo> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_check);
        // The extra is required: the adapter and the counter both read mImages.size().
        mImages = new Gson().fromJson(getIntent().getStringExtra("listjson"), new TypeToken<List<ImageInfo>>() {
        }.getType());
        final TextView numView = (TextView) findViewById(R.id.image_num);
        numView.setVisibility(getIntent().getBooleanExtra("numVisible", true) ? View.VISIBLE : View.GONE);
        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, which instantiateItem returns, so an
                // identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setOnClickListener(ImageCheckActivity.this);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Loading is asynchronous; the view is added first, and the picture appears once
                // the loader has it.
                ImageLoader.getInstance().displayImage(mImages.get(position).url, image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Since the view is the page object, removing it is the only cleanup a page needs
                // when the pager drops it.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                numView.setText((position + 1) + "/" + mImages.size());
            }
        });
        // onPageSelected does not fire for the page shown at start, so the counter is set to
        // "1/total" here.
        numView.setText("1/" + mImages.size());
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
