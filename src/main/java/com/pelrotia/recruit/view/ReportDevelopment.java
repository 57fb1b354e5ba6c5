/*
 * Custom view that draws a salary-against-age line chart. It has a grid of mRow rows by 11
 * columns, value labels on the left, age labels from 25 to 70 along the bottom, and an orange line
 * through the points it is given. The attribute constructor captures the screen width and dp-based
 * sizes. initReport then stores rows, unit and points and has init build every line and label
 * position, while draw only paints those precomputed lists, so initReport must run before the
 * first draw. The size getters let callers map data onto the same grid.
 */
package com.pelrotia.recruit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.pelrotia.recruit.R;

import java.util.ArrayList;
import java.util.List;

public class ReportDevelopment extends View {
    private Context mContext;
    private List<LineProxy> mRowLine;
    private List<LineProxy> mColLine;
    private int mWidthPixels;
    private int height;
    private int width;


    private int mLineWidth;
    private int mCicleRadius;


    private float mTextSize;
    private List<TagPoint> mLinePoint;

    private int ITEM_WIDTH;
    private int ITEM_HEIGHT;

    private int SPIT_WIDTH;
    private int SPIT_HEIGHT;

    private int mCol = 11;
    private int mXWidth;
    public int mYHeight;
    private int mRow;
    private List<XYItems> mXItems;
    private List<XYItems> mYItems;
    private int mUnit;


    public int getSPIT_WIDTH() {
        return SPIT_WIDTH;
    }

    public int getSPIT_HEIGHT() {
        return SPIT_HEIGHT;
    }

    public int getReportHeight() {
        return height;
    }

    public int getReportWidth() {
        return width;
    }

    public int getITEM_WIDTH() {
        return ITEM_WIDTH;
    }

    /**
     * Returns the screen width in pixels, which init also divides among the rows.
     */
    public int getViewHeight() {
        return mWidthPixels;
    }

    /**
     * Only stores the context; the pixel sizes and the screen width stay zero.
     */
    public ReportDevelopment(Context context) {
        super(context);
        this.mContext = context;
    }

    public ReportDevelopment(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The screen width is later used as the chart's vertical extent, not its width.
        mWidthPixels = dm.widthPixels;


        // Sizes are given in dp and converted once here; at density 3, 50dp becomes 150px.
        mLineWidth = convertDipOrPx(context, 2);
        mCicleRadius = convertDipOrPx(context, 5);

        mTextSize = convertDipOrPx(context, 15);

        ITEM_WIDTH = convertDipOrPx(context, 50);
        SPIT_WIDTH = convertDipOrPx(context, 50);
        SPIT_HEIGHT = convertDipOrPx(context, 40);
    }

    public void initReport(DevelopViewData developViewData) {
        mUnit = developViewData.unit;
        mRow = developViewData.row;
        mLinePoint = developViewData.linePoint;
        init();
        invalidate();
    }

    private void init() {
        // Needs a positive row count. Integer division keeps the grid height at most the screen
        // width: 1080px over 7 rows gives 154px rows and a 1078px grid.
        ITEM_HEIGHT = mWidthPixels / mRow;
        mRowLine = new ArrayList<>();
        mColLine = new ArrayList<>();
        int row = mRow;
        int col = mCol;
        int x = col * ITEM_WIDTH;
        int y = row * ITEM_HEIGHT;
        mXWidth = x;
        mYHeight = y;
        // Each margin appears on both sides: with 150px columns and 150px margins, the width is
        // 2*150 + 11*150 = 1950px.
        width = 2 * SPIT_WIDTH + x;
        height = 2 * SPIT_HEIGHT + y;

        mXItems = new ArrayList<>();
        mYItems = new ArrayList<>();

        // 行线
        Paint paint = new Paint();
        paint.setTextSize(mTextSize);
        // Builds row + 1 horizontal lines, top first. The labels count down, so 8 rows of 5 run
        // from "40" at the top to "0" at the bottom, each centered in the left margin.
        for (int i = 0; i <= row; i++) {
            LineProxy lineProxy = new LineProxy();
            lineProxy.startX = SPIT_WIDTH;
            lineProxy.startY = SPIT_HEIGHT + (ITEM_HEIGHT * i);
            lineProxy.stopX = SPIT_WIDTH + x;
            lineProxy.stopY = SPIT_HEIGHT + (ITEM_HEIGHT * i);
            mRowLine.add(lineProxy);

            XYItems xyItems = new XYItems();
            xyItems.y = SPIT_HEIGHT + (ITEM_HEIGHT * i);
            String lable = (row - i) * mUnit + "";
            int tw = getTextWidth(paint, lable);
            xyItems.x = (SPIT_WIDTH - tw) / 2;
            xyItems.lable = lable;
            mYItems.add(xyItems);
        }

        // 列线
        for (int i = 0; i <= col; i++) {
            LineProxy lineProxy = new LineProxy();
            lineProxy.startX = SPIT_WIDTH + (ITEM_WIDTH * i);
            lineProxy.startY = SPIT_HEIGHT;
            lineProxy.stopX = SPIT_WIDTH + (ITEM_WIDTH * i);
            lineProxy.stopY = SPIT_HEIGHT + y;
            mColLine.add(lineProxy);

            XYItems xyItems = new XYItems();
            xyItems.y = SPIT_HEIGHT + y;
            xyItems.x = SPIT_WIDTH + (i * ITEM_WIDTH);
            xyItems.lable = (20+ 5 * i) + "";
            mXItems.add(xyItems);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        for (int i = 0; i < mRowLine.size(); i++) {
            LineProxy lp = mRowLine.get(i);
            canvas.drawLine(lp.startX, lp.startY, lp.stopX,
                    lp.stopY, paint);
        }

        for (int i = 0; i < mColLine.size(); i++) {
            LineProxy lp = mColLine.get(i);
            canvas.drawLine(lp.startX, lp.startY, lp.stopX,
                    lp.stopY, paint);
        }
        paint.setTextSize(mTextSize);
        for (int i = 0; i < mXItems.size(); i++) {
            // The first label is skipped and the last is replaced by the personal_age string, so
            // ages 25 to 70 appear. Each text is centered on its line, one text size below the
            // axis.
            if (i == 0 || i == mXItems.size() - 1) {
                if (i == mXItems.size() - 1) {
                    XYItems xy = mXItems.get(i);
                    String lable = mContext.getString(R.string.personal_age);
                    int tw = getTextWidth(paint, lable) / 2;
                    canvas.drawText(lable, xy.x - tw, xy.y + mTextSize, paint);
                }
                continue;
            }
            XYItems xy = mXItems.get(i);
            int tw = getTextWidth(paint, xy.lable) / 2;
            canvas.drawText(xy.lable, xy.x - tw, xy.y + mTextSize, paint);
        }

        for (int i = 0; i < mYItems.size(); i++) {
            XYItems xy = mYItems.get(i);
            // The baseline is moved down half a text size so the number sits roughly level with
            // its line.
            canvas.drawText(xy.lable, xy.x, xy.y + mTextSize / 2, paint);
        }
        canvas.drawText(mContext.getString(R.string.personal_year_pay), SPIT_WIDTH / 2,
                SPIT_HEIGHT - mTextSize, paint);

        // Points are joined in list order, and only points with a non-empty title get a circle.
        if (mLinePoint != null) {
            paint.setColor(Color.parseColor("#faa41d"));
            paint.setStrokeWidth(mLineWidth);
            for (int i = 0; i < mLinePoint.size(); i++) {
                TagPoint c = mLinePoint.get(i);
                if (i != 0) {
                    TagPoint l = mLinePoint.get(i - 1);
                    canvas.drawLine(l.x, l.y, c.x, c.y, paint);
                }
                if (!TextUtils.isEmpty(c.title)) {
                    canvas.drawCircle(c.x, c.y, mCicleRadius, paint);
                }
            }
        }

    }


    /**
     * 获取text的width
     */
    public static int getTextWidth(Paint paint, String str) {
        // Sums each character's width rounded up, so the result can slightly exceed the true
        // width; null or empty text gives 0.
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * Rounds half away from zero: 5dp at density 2.75 gives 13.75 + 0.5 = 14.25, truncated to 14.
     */
    public static int convertDipOrPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
    }
}
