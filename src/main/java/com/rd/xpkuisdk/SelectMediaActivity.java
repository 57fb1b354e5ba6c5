/*
 * Hosts a two-page pager with a video picker and a photo picker, keeps two radio tabs in step with
 * the page, and turns the picked items into editor media objects. The fragments report each pick
 * and removal through the selection callbacks. These maintain three things: an id list, the count
 * label, and an ordered item list whose listIndex fields must match their positions. Pressing
 * import converts the ids into media objects on a background task. It then either returns them to
 * the caller when appendMode is set or opens EditPreviewActivity with them. A successful result
 * for request 105 is also passed back to the caller, which closes this screen.
 */
package com.rd.xpkuisdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rd.gallery.IImage;
import com.rd.gallery.IVideo;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.fragment.PhotoSelectFragment;
import com.rd.xpkuisdk.fragment.VideoSelectFragment;
import com.rd.xpkuisdk.helper.BackgroundExecutor;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.model.ImageItem;

import java.util.ArrayList;

public class SelectMediaActivity extends BaseActivity implements
		PhotoSelectFragment.SelectionCallback {

	private ViewPager viewPager;
	private RadioButton videoTab, photoTab;
	private ImageButton importButton;
	private PhotoSelectFragment photoFragment;
	private VideoSelectFragment videoFragment;
	private TextView importInfoText;
	private final String tag = "SelectMediaActivity";

	/**
	 * imageHash values in pick order; submitSelection walks this list, so it sets the order of the
	 * media objects handed on.
	 */
	private ArrayList<Integer> selectedIds = new ArrayList<>();
	private ArrayList<ImageItem> selectedItems = new ArrayList<>();
	/**
	 * Next listIndex to hand out; onItemSelected raises it and onItemRemoved lowers it, so paired
	 * calls keep it equal to selectedItems.size().
	 */
	private int selectionCounter = 0;
	/**
	 * Set from the launching intent in onCreate; when true, submitSelection returns the list
	 * through setResult instead of starting the editor.
	 */
	public static boolean appendMode = false;
	/**
	 * Set false by EditPreviewActivity when it leaves.
	 */
	public static boolean running = false;
	/**
	 * Both grids open with a text-picture tile (ExtPhotoActivity) in cell 0.
	 */
	public static boolean hasCameraItem = true;
	public static boolean extPhotoEnabled = true;

	/**
	 * Supplies the two pages in a fixed order, video at 0 and photo at 1, which updateTabs and the
	 * tab click handlers assume.
	 */
	private class MediaPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> fragments;

		public MediaPagerAdapter(FragmentManager fm) {
			super(fm);
			fragments = new ArrayList<Fragment>();
			// After the activity is recreated, the fragment manager already holds the restored
			// fragments, so they are reused by position instead of being created twice; this
			// expects the video fragment first and the photo fragment second.
			if (fm.getFragments() != null
					&& fm.getFragments().size() > 0) {
				videoFragment = (VideoSelectFragment) fm.getFragments().get(0);
				photoFragment = (PhotoSelectFragment) fm.getFragments().get(1);
			} else {
				videoFragment = new VideoSelectFragment();
				photoFragment = new PhotoSelectFragment();
			}
			fragments.add(videoFragment);
			fragments.add(photoFragment);
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_xpk);
		title = getString(R.string.select_medias);
		// Caller-set extra that decides whether the selection goes back as a result or opens a new
		// editor.
		appendMode = getIntent().getBooleanExtra(
				"追加资源", false);
		initViews();
		// Building the adapter is also what assigns videoFragment and photoFragment, so nothing
		// may use them before this line.
		viewPager.setAdapter(new MediaPagerAdapter(getSupportFragmentManager()));
		videoTab.setChecked(true);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On success the returned media objects and the extra picture info are copied into a new
		// intent, flagged with extra_media_objects_ext_isextpic = 1, and returned to this screen's
		// own caller.
		if (resultCode == RESULT_OK && requestCode == 105) {
			Intent intent = new Intent(SelectMediaActivity.this,
					EditPreviewActivity.class);
			intent.putExtra("extra_media_objects_ext_isextpic", 1);
			ArrayList<MediaObject> mediaObjects = data
					.getParcelableArrayListExtra("extra_media_objects");
			intent.putParcelableArrayListExtra("extra_media_objects",
					mediaObjects);
			Parcelable extPicInfo = data
					.getParcelableExtra("extra_ext_pic_info");
			intent.putExtra("extra_ext_pic_info", extPicInfo);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		photoFragment.stopLoading();
	}

	protected void onDestroy() {
		super.onDestroy();
		selectedItems.clear();
		selectionCounter = 0;
	}

	/**
	 * Checks the tab that matches the page and tells that page's fragment it is now shown;
	 * positions other than 0 and 1 do nothing.
	 */
	private void updateTabs(int position) {
		switch (position) {
		case 0:
			videoTab.setChecked(true);
			photoTab.setChecked(false);
			videoFragment.onTabSelected();
			break;
		case 1:
			videoTab.setChecked(false);
			photoTab.setChecked(true);
			photoFragment.onTabSelected();
			break;
		}
	}

	private void initViews() {
		importButton = (ImageButton) findViewById(R.id.import_btn);
		viewPager = (ViewPager) findViewById(R.id.media_viewpager);
		// Swipes reach updateTabs through onPageSelected, so the tabs follow the pager however the
		// page changes.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateTabs(position);

			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		importButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSelection();
			}
		});
		importInfoText = (TextView) findViewById(R.id.import_info_text);
		importInfoText.setText(getString(R.string.import_info, 0, 0));
		importButton = (ImageButton) findViewById(R.id.import_btn);
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		videoTab = (RadioButton) findViewById(R.id.rbVideo);
		videoTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// updateTabs runs here before the page moves, and onPageSelected will run it again
				// for the same position once the pager switches.
				if (viewPager.getCurrentItem() != 0) {
					updateTabs(0);
					viewPager.setCurrentItem(0, true);
				}
			}
		});
		photoTab = (RadioButton) findViewById(R.id.rbPhoto);
		photoTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPager.getCurrentItem() != 1) {
					updateTabs(1);
					viewPager.setCurrentItem(1, true);
				}
			}
		});
	}

	protected void submitSelection() {

		// Nothing picked on either page: show a notice and stop before starting any background
		// work.
		if (videoFragment.getSelectedItems().size() == 0
				&& photoFragment.getSelectedItems().size() == 0) {
			DialogUtils.createDialog(SelectMediaActivity.this, "媒体选择",
					"您还未选择图片或视频哟!", "我知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DialogUtils.dismissLoading();
							dialog.dismiss();
						}
					}, null, null).show();

			return;
		}

		// The loading dialog opens before the work starts, media objects are built in
		// doInBackground, and onPostExecute closes the dialog and leaves this screen.
		BackgroundExecutor.execute(new BackgroundExecutor.Task() {

			Intent intent = new Intent(SelectMediaActivity.this,
					EditPreviewActivity.class);
			ArrayList<MediaObject> mediaObjects = new ArrayList<>();

			@Override
			public void onPreExecute() {
				DialogUtils.showLoading(SelectMediaActivity.this, null);
			}

			@Override
			public void doInBackground() {
				// Each id is looked up first among the video fragment's picks; a video becomes a
				// media object from its path, otherwise the photo picks are tried, and an id found
				// in neither is skipped. With picks 7 (video) then 3 (photo), the list holds the
				// video object, then the photo object.
				for (Integer id : selectedIds) {
					IImage info = videoFragment.getSelectedItems().get(id);
					MediaObject mediaObject;
					if (info != null && info instanceof IVideo) {
						mediaObject = (ImageObject) EnhanceVideoEditor
								.createMediaObject(info.getDataPath());
					} else {
						IImage photoInfo = photoFragment.getSelectedItems()
								.get(id);
						if (photoInfo == null)
							continue;

						mediaObject = EnhanceVideoEditor
								.createMediaObject(photoInfo.getDataPath());

					}
					mediaObjects.add(mediaObject);
				}
			}

			@Override
			public void onPostExecute() {
				DialogUtils.dismissLoading();
				intent.putParcelableArrayListExtra(
						"extra_media_objects", mediaObjects);
				recordEvent("enterMeidaCount", "选择媒体数量");
				// Append mode hands the list back to the caller; otherwise the editor is started.
				// Either way this screen finishes.
				if (appendMode) {
					setResult(RESULT_OK, intent);
				} else {
					startActivity(intent);
				}
				finish();
			}
		});

	}

	@Override
	public void onItemSelected(ImageItem item) {
		selectedIds.add(item.imageHash);
		// The label shows each fragment's own selection size, not selectedIds.size().
		importInfoText.setText(getString(R.string.import_info,
				videoFragment.getSelectedItems().size(), photoFragment
						.getSelectedItems().size()));
		// Records the item's position in selectedItems; onItemRemoved later uses it as the index
		// to remove.
		item.listIndex = selectionCounter;
		selectionCounter++;
		selectedItems.add(item);

	}

	@Override
	public void onItemRemoved(ImageItem item) {
		// Integer.valueOf makes this remove the matching value instead of the element at that
		// index.
		selectedIds.remove(Integer.valueOf(item.imageHash));
		importInfoText.setText(getString(R.string.import_info,
				videoFragment.getSelectedItems().size(), photoFragment
						.getSelectedItems().size()));
		selectionCounter--;
		// Removes by position, so listIndex must equal the item's current position. Removing index
		// 1 of [0,1,2] leaves the old third item at position 1 with listIndex 2 until
		// onSelectionChanged runs.
		selectedItems.remove(item.listIndex);
	}

	@Override
	public void onSelectionChanged() {
		// Renumbers every listIndex to its current position, which restores the rule onItemRemoved
		// depends on; for [a, c] left after removing b, c goes from 2 to 1.
		for (int i = 0; i < selectedItems.size(); i++)
			selectedItems.get(i).listIndex = i;
	}

	@Override
	public void onItemAdded(ImageItem info) {
		// Replaces any stored item that has the same imageHash with the new instance and gives it
		// that slot's index; if none matches, nothing is added.
		for (int i = 0; i < selectedItems.size(); i++) {
			if (selectedItems.get(i).imageHash == info.imageHash) {
				info.listIndex = i;
				selectedItems.set(i, info);
			}
		}
	}

}
