/*
 * Lets the user pick a crop rectangle over a looping video preview, with a free mode that keeps
 * the source ratio and a 1:1 mode. The ImageObject arrives in the intent under "video_info_key".
 * initPlayer remembers its existing crop in cropRect and clears it so the preview shows the whole
 * frame. Once the player is prepared, setCropMode restores that rectangle in the CropView. Confirm
 * writes the rounded crop back to the object and returns it with RESULT_OK; cancel returns
 * RESULT_CANCELED. The mode changes through the two icons or a horizontal fling over the mode
 * strip.
 */
package com.rd.xpkuisdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpkuisdk.crop2.CropView;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.helper.GuideHelper;
import com.rd.xpkuisdk.ui.PopupHelper;

public class CropVideoActivity extends BaseActivity implements
        View.OnTouchListener {
    private EnhancePlaybackView playbackView;
    /**
     * Holds the crop the object carried on entry. The first setCropMode uses it, and onPlayerReady
     * then empties it. After that, setCropMode replaces it with the full frame, so later mode
     * switches start from the whole picture.
     */
    private RectF cropRect;
    private GestureDetector gestureDetector;
    private ImageView cropMode1x1View, cropModeNormalView;
    private int cropMode;
    /**
     * Mode values; setCropMode clamps any value into the range 1 to 2.
     */
    private final int normalMode = 1, oneToOneMode = 2;
    private ImageObject imageObject;
    private CropView cropView;
    private View menuLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.crop_title);
        setContentView(R.layout.activity_video_rotate_crop);
        menuLine = this.findViewById(R.id.menu_line);
        imageObject = getIntent().getParcelableExtra("video_info_key");
        // Without an object there is nothing to crop, so the activity closes at once.
        if (null != imageObject) {
            initCropView();
            initPlayer();
        } else
            // 图片为空
            finish();
    }

    @Override
    protected void onPause() {
        pausePlayer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The guide popup is shown 1000 ms later, and menu_line is looked up again at that moment
        // so the popup anchors to the laid-out view.
        if (GuideHelper.shouldShowGuide()) {
            menuLine.postDelayed(new Runnable() {

                @Override
                public void run() {
                    menuLine = CropVideoActivity.this
                            .findViewById(R.id.menu_line);
                    PopupHelper
                            .show(menuLine, false, true, -1, true, 0.5,
                                    new PopupHelper.DismissCallback() {

                                        @Override
                                        public void onDismiss() {
                                            GuideHelper.onGuideDismissed();
                                        }
                                    }, R.string.drag_broder_for_crop, 0.0);
                }
            }, 1000);
        }
    }

    private void pausePlayer() {
        if (playbackView.isPlaying())
            playbackView.pause();
    }

    @Override
    protected void onDestroy() {
        if (null != playbackView) {
            playbackView.release();
            playbackView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped first. finish runs 200 ms later and passes 0, 0 to
        // overridePendingTransition.
        playbackView.stopPlayback();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        }, 200);
    }

    private void initCropView() {
        cropView = (CropView) findViewById(R.id.cvVideoCrop);
        cropView.setCropListener(new CropView.CropListener() {

            @Override
            public void onPlayPauseClick() {
                // Toggles playback. The pause icon shows for only 500 ms before it is cleared,
                // while the play icon stays until playback resumes.
                if (playbackView.isPlaying()) {
                    pausePlayer();
                    cropView.setIconBitmap(BitmapFactory
                            .decodeResource(getResources(),
                                    R.drawable.btn_play));
                } else {
                    playbackView.play();
                    cropView.setIconBitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.btn_pause));
                    cropView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            cropView.setIconBitmap((Bitmap) null);
                        }
                    }, 500L);

                }
            }
        });
        findViewById(R.id.left).setVisibility(View.INVISIBLE);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);

        PreviewFrameLayout previewLayout = (PreviewFrameLayout) findViewById(R.id.rlVideoCropFramePreview);
        // The preview takes the video's width over height, for example 1920x1080 gives about 1.78.
        previewLayout.setAspectRatio((double) imageObject.getWidth()
                / imageObject.getHeight());

        View v = findViewById(R.id.llCropMode);
        v.setOnTouchListener(this);
        cropMode1x1View = (ImageView) findViewById(R.id.ivCropMode1x1);
        cropMode1x1View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCropMode(oneToOneMode);
            }
        });
        cropModeNormalView = (ImageView) findViewById(R.id.ivCropModeNormal);
        cropModeNormalView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCropMode(normalMode);
            }
        });
        gestureDetector = new GestureDetector(this, new GestureListener());
    }

    @Override
    public void clickView(View v) {
        int viewId = v.getId();
        if (viewId == R.id.public_menu_cancel) {
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
        } else if (viewId == R.id.public_menu_sure) {
            Intent intent = new Intent();

            RectF f = cropView.getCropRect();
            // CropView reports floats, and each edge is rounded to whole pixels, so 10.6 becomes
            // 11.
            Rect cropRect = new Rect(Math.round(f.left), Math.round(f.top),
                    Math.round(f.right), Math.round(f.bottom));
            // The two-argument call stores the chosen crop. The four-argument call gets null and
            // zeros, the same as in initPlayer before playback.
            imageObject.setCropRects(cropRect, null);
            imageObject.setCropRects((Rect) null, null, 0, 0);
            intent.putExtra("video_info_key", imageObject);
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        }
    }

    private void initPlayer() {
        playbackView = (EnhancePlaybackView) findViewById(R.id.vvMain);
        playbackView.setListener(new EnhancePlaybackView.PlaybackListener() {

            @Override
            public void onStop(EnhancePlaybackView view) {
            }

            @Override
            public void onProgress(EnhancePlaybackView view, int position) {
            }

            @Override
            public void onPrepared(EnhancePlaybackView view) {
                onPlayerReady(imageObject.getWidth(), imageObject.getHeight());
                cropView.refresh();
            }

            @Override
            public boolean onError(EnhancePlaybackView view, int what, int extra) {
                DialogUtils.show(CropVideoActivity.this, "",
                        "暂时无法预览，请重试！",
                        0);
                return true;
            }
        });
        // Copy of the crop the object carried on entry, taken before the crop is cleared below.
        cropRect = new RectF(imageObject.getCropRect());
        cropMode = oneToOneMode;
        // 1:1 mode is chosen only for an existing square crop. A 500x500 crop gives 1:1, while
        // 640x480 or an empty crop gives normal.
        if (cropRect.isEmpty() || (cropRect.width() != cropRect.height()))
            cropMode = normalMode;

        // The crop is cleared before setDataSource so the preview plays the uncropped frame.
        imageObject.setCropRects(null, null);
        imageObject.setCropRects((Rect) null, null, 0, 0);
        playbackView.setDataSource(imageObject);
        playbackView.setLoop(true);
        playbackView.play();
    }

    protected void onPlayerReady(int w, int h) {
        // setCropMode must run while cropRect still holds the entry crop, because emptying it
        // first would show the full frame instead.
        setCropMode(this.cropMode);
        cropRect.setEmpty();
        setVisible(R.id.ivVideoConver, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == R.id.llCropMode) {
            gestureDetector.onTouchEvent(event);
        }
        // Every touch on any view this listener is attached to is consumed. Only the mode strip
        // feeds the gesture detector.
        return true;
    }

    private class GestureListener extends
            GestureDetector.SimpleOnGestureListener {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // A fling whose end x is greater than its start x increments the mode; any other fling
            // decrements it. The field changes before clamping, so a right fling in 1:1 gives 3
            // and clamps back to 2.
            if (e1.getX() < e2.getX()) {
                setCropMode(++cropMode);
            } else {
                setCropMode(--cropMode);
            }

            return true;
        }
    }

    void setCropMode(int mode) {
        // Clamps to the range from normalMode to oneToOneMode and stores the result, so cropMode
        // never stays out of range.
        cropMode = Math.max(Math.min(oneToOneMode, mode),
                normalMode);
        RectF r = new RectF(0, 0, imageObject.getWidth(), imageObject.getHeight());
        // An empty cropRect means there is no entry crop left to restore, so the full frame is
        // used.
        if (this.cropRect.isEmpty())
            cropRect = r;
        // The crop area and its bounds are both in video pixels, with the whole frame as the
        // bounds.
        cropView.setCropArea(cropRect, r, 0);
        cropView.setTitle(getText(R.string.crop_title).toString());
        // Only the icon of the active mode uses the _p drawable; the other uses _n.
        if (cropMode == oneToOneMode) {
            cropView.setOneToOneRatio();
            cropMode1x1View
                    .setImageResource(R.drawable.video_editor_crop_1x1_p);
            cropModeNormalView
                    .setImageResource(R.drawable.video_editor_crop_original_n);
        } else {
            cropView.setRatio(imageObject.getWidth(), imageObject.getHeight());
            cropMode1x1View
                    .setImageResource(R.drawable.video_editor_crop_1x1_n);
            cropModeNormalView
                    .setImageResource(R.drawable.video_editor_crop_original_p);
        }
    }
}
