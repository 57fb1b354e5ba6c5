/*
 * Draws a fourteen-spoke radar chart over a background image scaled to a square whose side is the
 * screen width less 10 dp. Construction fixes the geometry: square size, radius, angle step,
 * centre and text size. initData then turns a ReportData into one PointProxy per spoke, holding
 * the spoke tip, the score vertex, the label position and the label rotation, and requests a
 * redraw. onDraw fills the polygon through the score vertices, then draws each spoke and its
 * rotated score label; until initData runs, only the background is drawn.
 */
package com.pelrotia.recruit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.pelrotia.recruit.R;

import java.util.ArrayList;
import java.util.List;

public class ReportView extends View {
    private Bitmap mBgImg;
    private float mRadius;
    private float mTextSize;
    private float mAngle;
    private List<PointProxy> mPointList;
    private Point mCenterPoint;
    public ReportView(Context context) {
        super(context);
        init(context);
    }

    public ReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The square's side is the screen width minus 10 dp, so the centre sits at (radius, radius)
     * inside the bitmap drawn at the origin. Fourteen slices give an angle step of 360/14 ≈ 25.71
     * degrees.
     */
    private void init(Context context) {
        Bitmap currBmp = getBitmap(R.mipmap.bg_report);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        width -= convertDipOrPx(context, 10);
        mBgImg = zoomImg(currBmp, width, width);
        mAngle = 360.0f / 14;
        mRadius = (float) width / 2;
        mTextSize = convertDipOrPx(context, 15);
        mCenterPoint = new Point((int) mRadius, (int) mRadius);
    }

    public void initData(ReportData reportData) {
        initPoint(reportData);
        invalidate();
    }
    private void initPoint(ReportData reportData) {
        // Half the angle step (≈12.86°) offsets every spoke so none lies on an axis; spoke i
        // points at 12.86 + i·25.71 degrees, counter-clockwise from the positive x axis.
        float halfRadius = mAngle / 2;
        // Spoke tips stop 40 dp inside the edge and labels sit 35 dp inside it, so each label
        // falls 5 dp beyond its tip.
        float radius = mRadius - convertDipOrPx(getContext(), 40);
        float tradius = mRadius - convertDipOrPx(getContext(), 35);
        // This is one score unit in pixels, so a score of 100 reaches the spoke tip; with a 300 px
        // spoke radius, a score of 60 lands 180 px from the centre.
        float percent = radius / 100;
        mPointList = new ArrayList<PointProxy>();
        for (int i = 0; i < 14; i++) {
            float sweep = halfRadius + i * mAngle;
            PointProxy point = new PointProxy(mCenterPoint.x + cos(sweep) * radius,
                    mCenterPoint.y - sin(sweep) * radius);
            int score = 100;
            // Maps each spoke index to one ReportData field; any fractional value is truncated by
            // the int cast.
            switch (i) {
                case 0:
                    score = (int) reportData.displayJobHopScore;
                    break;
                case 1:
                    score = (int) reportData.displayYear;
                    break;
                case 2:
                    score = (int) reportData.displayJobTitleScore;
                    break;
                case 3:
                    score = (int) reportData.displayCompanyScore;
                    break;
                case 4:
                    score = (int) reportData.hyzk;
                    break;
                case 5:
                    score = (int) reportData.age;
                    break;
                case 6:
                    score = (int) reportData.displayGenderScore;
                    break;
                case 7:
                    score = (int) reportData.displayAddressScore;
                    break;
                case 8:
                    score = (int) reportData.displaySchoolScore;
                    break;
                case 9:
                    score = (int) reportData.displayDegreeScore;
                    break;
                case 10:
                    score = (int) reportData.zydf;
                    break;
                case 11:
                    score = (int) reportData.xwsj;
                    break;
                case 12:
                    score = (int) reportData.xmjy;
                    break;
                case 13:
                    score = (int) reportData.zyfzlj;
                    break;
            }

            float sr = score * percent;
            float sx = sr * sin(sweep);
            float sy = sr * cos(sweep);
            // sx holds the sine part and sy the cosine part, so the vertex x adds the cosine part
            // and y subtracts the sine part because screen y grows downward.
            point.sx = mCenterPoint.x + sy;
            point.sy = mCenterPoint.y - sx;
            point.score = String.valueOf(score);

            // Measures the label with the same text size onDraw uses, so the offsets below centre
            // it on its spoke.
            Paint paint = new Paint();
            paint.setTextSize(mTextSize);
            float tw = getTextWidth(paint, point.score);

            // These terms shift the label start back by half its width along the rotated baseline.
            // At sweep 90 the rotation 90 − 90 is 0, tx = cx − tw/2 and ty = cy − tradius, which
            // centres horizontal text above the centre.
            float y = sin(sweep)* tw / 2;
            float x = cos(sweep)* tw / 2;
            point.tx = mCenterPoint.x + cos(sweep) * tradius - y;
            point.ty = mCenterPoint.y - sin(sweep) * tradius  - x;
            point.tsweep = 90-sweep;
            mPointList.add(point);
        }
    }

    /**
     * Sums each character's width rounded up, so the result can exceed the true run width by up to
     * one pixel per character; null or empty text gives 0.
     */
    public static int getTextWidth(Paint paint, String text) {
        int iRet = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * @param canvas
     * @param text    要放置的文字
     * @param x       要放置的X坐标
     * @param y       要放置的Y坐标
     * @param paint   画笔
     * @param angle   旋转的角度
     */
    private void drawText(Canvas canvas, String text, float x, float y,
                          Paint paint, float angle) {
        // Rotates about the anchor point and rotates back afterwards, so later drawing on the
        // canvas is not left rotated; an angle of 0 skips both rotations.
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }

    /**
     * Degree-based helpers; every angle in this class is in degrees.
     */
    private float sin(float degrees) {
        return (float) Math.sin(degrees * Math.PI / 180);
    }

    private float cos(float degrees) {
        return (float) Math.cos(degrees * Math.PI / 180);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        if (mBgImg != null) {
            canvas.drawBitmap(mBgImg, 0, 0, paint);
        }

        paint.setColor(Color.parseColor("#8897e9"));
        paint.setTextSize(mTextSize);

        if(mPointList != null){
            Path path = new Path();
            {
                // Moves to the first vertex, draws lines through the rest, and at the last one
                // closes and fills the polygon in the default fill style. The colour's alpha byte
                // is below ff, so the background shows through.
                for (int i = 0; i < mPointList.size(); i++) {
                    PointProxy pointF = mPointList.get(i);
                    paint.setColor(Color.parseColor("#bbacb9ff"));
                    if (i == 0) {
                        path.moveTo(pointF.sx, pointF.sy);
                    } else if (i == mPointList.size() - 1) {
                        path.lineTo(pointF.sx, pointF.sy);
                        path.close();
                        canvas.drawPath(path, paint);
                    } else {
                        path.lineTo(pointF.sx, pointF.sy);
                    }
                }
            }

            // Spokes and labels are drawn after the fill so they stay on top of it; each spoke
            // runs from the centre to the point passed to the PointProxy constructor.
            for (int i = 0; i < mPointList.size(); i++) {
                paint.setColor(Color.parseColor("#8897e9"));
                PointProxy pointF = mPointList.get(i);
                canvas.drawLine(mCenterPoint.x, mCenterPoint.y, pointF.x, pointF.y, paint);
                paint.setColor(Color.parseColor("#ff0000"));
                drawText(canvas, pointF.score, pointF.tx,pointF.ty, paint, pointF.tsweep);
            }
        }

    }

    /**
     * The resource must resolve to a BitmapDrawable, otherwise the cast throws ClassCastException.
     */
    private Bitmap getBitmap(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        return bitmapDrawable.getBitmap();
    }

    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // Separate x and y factors stretch the image to exactly the requested size, ignoring its
        // aspect ratio; the final true turns on filtering for smoother scaling.
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        return newbm;
    }
    public static int convertDipOrPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding half away from zero: 15 dp at density 1.5 is 22.5 + 0.5
        // = 23 px, and −15 dp gives −23 px.
        return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
    }


}
