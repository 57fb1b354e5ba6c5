/*
 * Lets the user choose, over playback time, which horizontal band of a video to keep. The result
 * is regions as tall as the video is wide. CropView shows the band, and HandLine is a vertical
 * slider that mirrors the band's top and bottom as fractions of the content height. ChartView
 * stores band positions against playback time. Player progress drives the chart: in Hand mode it
 * records the band at the current position, and otherwise it replays stored items into the crop
 * view and hand line. On confirm, the current band and every chart item are converted to video
 * pixel rows and added as regions with their durations.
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
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.utils.CoreUtils;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.util.DebugLog;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.crop.CropView;
import com.rd.xpkuisdk.model.ChartItem;
import com.rd.xpkuisdk.helper.DialogUtils;
import com.rd.xpkuisdk.ui.ChartView;
import com.rd.xpkuisdk.ui.HandLine;

public class CropVideoVerActivity extends BaseActivity {
    private EnhancePlaybackView playbackView;
    private PreviewFrameLayout previewLayout;
    private VideoObject videoObject;
    /**
     * Set in onPrepared. Until then, crop and hand-line changes do not write to the chart.
     */
    private boolean playerReady = false;
    private CropView cropView;
    private ChartView chartView;
    private HandLine handLine;
    private RectF frameRect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.crop_title);
        setContentView(R.layout.activity_video_ver_crop);
        videoObject = getIntent().getParcelableExtra("video_info_key");
        if (null != videoObject) {
            chartView = (ChartView) findViewById(R.id.chartView);
            chartView.setChartListener(new ChartView.ChartListener() {

                @Override
                public void onItemSelected(int position) {
                    playbackView.seekTo(position);
                    ChartItem item = chartView.getItemAt(position);
                    if (null != item) {
                        // The crop snaps to the stored item, and the hand line gets its edges as
                        // fractions. Top 200 and bottom 600 in a content height of 800 give 0.25
                        // and 0.75.
                        cropView.setCropRect(item.getRect());
                        handLine.setRange(
                                (item.getRect().top + 0.0)
                                        / cropView.getContentRect().height(),

                                (item.getRect().bottom + 0.0)
                                        / cropView.getContentRect().height());
                    }
                }

                @Override
                public void onSeek(int position) {
                    playbackView.seekTo(position);
                }

                @Override
                public void onChartPressed() {
                    playbackView.pause();
                }
            });
            handLine = (HandLine) findViewById(R.id.mHandline);
            initCropView();
            initPlayer();
        } else
            finish();
    }

    @Override
    protected void onPause() {
        pausePlayer();
        super.onPause();
    }

    private void pausePlayer() {
        if (playbackView.isPlaying())
            playbackView.pause();
    }

    @Override
    protected void onDestroy() {
        if (null != playbackView) {
            playbackView.stopPlayback();
            playbackView.cleanUp();
            playbackView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        playbackView.stopPlayback();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        }, 300);
    }

    private void initCropView() {
        cropView = (CropView) findViewById(R.id.cvVideoCrop);
        findViewById(R.id.left).setVisibility(View.INVISIBLE);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        cropView.setCropListener(cropListener);
        handLine.setListener(handLineListener);
    }

    private HandLine.HandLineListener handLineListener = new HandLine.HandLineListener() {

        @Override
        public void onHandLineReleased() {
            // The chart is updated only when the drag is released, not on every move.
            if (playerReady)
                updateChart();
        }

        @Override
        public void onHandLineChanged(double top, double bottom) {
            // The fractions are turned back into pixels: 0.25 of a content height of 800 gives a
            // top of 200. The width stays the full content width.
            RectF f = new RectF(cropView.getContentRect().left,
                    (float) (cropView.getContentRect().height() * top),
                    cropView.getContentRect().right,
                    (float) (cropView.getContentRect().height() * bottom));
            cropView.setCropRect(f);
        }
    };

    private CropView.CropListener cropListener = new CropView.CropListener() {

        @Override
        public void onPlayPauseClick() {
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

        @Override
        public void onDragStart() {
            // Dragging is enabled again when a drag starts during playback, because Auto-mode
            // progress turns it off.
            if (playbackView.isPlaying())
                cropView.setDragEnabled(true);
        }

        @Override
        public void onCropChanged() {
            syncHandLine();
            if (playerReady)
                updateChart();
        }

        @Override
        public void onCropLocked() {
            // A locked crop stops the chart from taking hand input.
            chartView.setHandEnabled(false);
        }
    };

    private void syncHandLine() {
        // Mirrors the crop edges onto the hand line as fractions of the content height.
        handLine.setRange(
                (cropView.getCropRect().top + 0.0)
                        / cropView.getContentRect().height(),
                (cropView.getCropRect().bottom + 0.0)
                        / cropView.getContentRect().height());
    }

    private void updateChart() {
        RectF f = cropView.getCropRect();
        // t is the band top as a fraction of its possible travel. With content 800, crop 400 and
        // top 200, t is 200 / 400 = 0.5. A crop as tall as the content makes the divisor zero,
        // which in double arithmetic gives infinity or NaN rather than an exception.
        double t = (f.top + 0.0)
                / (cropView.getContentRect().height() - f.height());
        chartView.updateHand(playbackView.getCurrentPosition(),
                cropView.getCropRect(), t);
    }

    @Override
    public void clickView(View v) {
        int viewId = v.getId();
        if (viewId == R.id.public_menu_cancel) {
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
        } else if (viewId == R.id.public_menu_sure) {

            // The crop is cleared so the output is defined only by the regions added below.
            videoObject.setCropRects(null, null);
            final SparseArray<ChartItem> list = chartView.getItems();
            Rect r = null;
            // The video width is used as the region height, so each region is as tall as the video
            // is wide.
            final int weight = videoObject.getWidth();
            RectF contentRect = cropView.getContentRect();
            RectF cropRect = cropView.getCropRect();
            float vHeight = videoObject.getHeight();
            // Converts content pixels to video rows. With video height 1920, content height 800
            // and crop top 200 this gives 480, so the region is (0, 480, width, 480 + width).
            int top = (int) (cropRect.top * vHeight / contentRect.height());
            r = new Rect(0, top, videoObject.getWidth(), top + weight);
            // The current band is added first, with duration 0.
            videoObject.setRegion(r, 0);
            int sz = list.size();
            // Each chart item is then added in the array's stored order, with its own duration.
            for (int i = 0; i < sz; i++) {
                ChartItem item = list.valueAt(i);
                RectF itemRect = item.getRect();
                float vh = videoObject.getHeight();
                int y = (int) (itemRect.top * vh / contentRect.height());
                r = new Rect(0, y, videoObject.getWidth(), y + weight);
                videoObject.setRegion(r, item.getDuration());
            }
            // With no chart items, r still holds the current band, which is added again for the
            // full clip duration.
            if (sz == 0)
                videoObject.setRegion(r, videoObject.getClipDuration());
            Intent intent = new Intent();
            intent.putExtra("video_info_key", videoObject);
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        }
    }

    private void initPlayer() {
        playbackView = (EnhancePlaybackView) findViewById(R.id.vvMain);
        playbackView.setListener(new EnhancePlaybackView.PlaybackListener() {

            // Throttle state that lets onProgress act about once every 250 ms of playback.
            private int threshold = 0;
            private int lastPosition = 0;

            @Override
            public void onPrepared(EnhancePlaybackView view) {
                chartView.setDuration(view.getDuration());
                playerReady = true;
                lastPosition = 0;
            }

            @Override
            public boolean onError(EnhancePlaybackView view, int what, int extra) {
                DebugLog.log("onPlayerError", "what.." + what + ".....extra"
                        + extra);
                DialogUtils.show(CropVideoVerActivity.this, "",
                        "暂时无法预览，请重试！",
                        0);
                return true;
            }

            @Override
            public void onStop(EnhancePlaybackView view) {
                // In Hand mode the band is recorded at the full duration before the chart resets.
                // 100 ms later the chart returns to Auto mode and the play icon shows.
                if (chartView.getMode() == ChartView.Mode.Hand) {
                    updateChartAt(view.getDuration());
                }
                chartView.reset();
                playbackView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        chartView.setMode(ChartView.Mode.Auto);
                        cropView.setIconBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.btn_play));
                    }
                }, 100L);
                lastPosition = 0;
            }

            @Override
            public void onProgress(EnhancePlaybackView view, int position) {
                // A position earlier than lastPosition, such as after a seek or a loop, resets the
                // window.
                if (position < lastPosition)
                    lastPosition = position;
                // Starting from 0, position 300 passes 250 and acts, and lastPosition becomes 250.
                // Position 400 is then skipped until it passes 500.
                threshold = lastPosition + 250;
                if (position > threshold) {
                    if (chartView.getMode() == ChartView.Mode.Hand)
                        updateChartAt(position);
                    else {
                        chartView.setPosition(position);
                        cropView.setDragEnabled(false);

                        ChartItem item = chartView.getItemAt(position);
                        if (null != item) {
                            cropView.setCropRect(item.getRect());
                            handLine.setRange(
                                    (item.getRect().top + 0.0)
                                            / cropView.getContentRect()
                                                    .height(),

                                    (item.getRect().bottom + 0.0)
                                            / cropView.getContentRect()
                                                    .height());
                        }
                    }
                    lastPosition = threshold;
                }
            }
        });
        // Crop and regions are cleared so the preview plays the whole frame; confirm rebuilds the
        // regions.
        videoObject.setCropRects(null, null);
        videoObject.removeRegion();
        videoObject.setCropRects((Rect) null, null, 0, 0);
        playbackView.setDataSource(videoObject);
        cropView.setDragEnabled(true);
        previewLayout = (PreviewFrameLayout) findViewById(R.id.rlVideoCropFramePreview);
        previewLayout.setAspectRatio((double) videoObject.getWidth()
                / videoObject.getHeight());
        // Layout is delayed 100 ms so the preview can take its aspect ratio first.
        playbackView.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutPreview(videoObject.getWidth(), videoObject.getHeight());
            }
        }, 100);

    }

    private void updateChartAt(int position) {
        RectF f = cropView.getCropRect();
        double t = (f.top + 0.0)
                / (cropView.getContentRect().height() - f.height());
        chartView.seekHand(position, f, t);

    }

    /**
     * Runs two steps 150 ms apart. The first sizes the crop to the full frame and places the hand
     * line at the right screen edge. The second, once that layout has applied, syncs the hand line
     * and sets the chart hand.
     */
    protected void layoutPreview(int w, int h) {
        frameRect = new RectF(0, 0, w, h);
        handLine.postDelayed(new Runnable() {
            @Override
            public void run() {
                cropView.setCropArea(frameRect, frameRect, 0);
                cropView.refresh();

                cropView.resetView();
                // Called directly to sync the hand line. Before the player is prepared,
                // playerReady is false and the chart is left alone.
                cropListener.onCropChanged();
                final DisplayMetrics dm = CoreUtils.getMetrics();
                int w = handLine.getWidth();
                int h = cropView.getHeight();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        w, h);
                int top = cropView.getTop();
                int bottom = top + h;
                // The hand line starts 45 px from the right screen edge, with its top aligned to
                // the preview and its bottom to the crop view's bottom.
                params.setMargins(dm.widthPixels - 45, previewLayout.getTop(),
                        dm.widthPixels, bottom);
                handLine.setLayoutParams(params);
                handLine.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        syncHandLine();
                        setVisible(R.id.ivVideoConver, false);
                        cropView.setIconBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.btn_play));

                        RectF f = cropView.getCropRect();
                        // The same travel fraction as in updateChart, here used to set the chart
                        // hand's starting position.
                        double t = (f.top + 0.0)
                                / (cropView.getContentRect().height() - f
                                        .height());
                        chartView.setHandPosition(cropView.getCropRect(), t);
                    }
                }, 150L);
            }
        }, 150L);
    }
}
