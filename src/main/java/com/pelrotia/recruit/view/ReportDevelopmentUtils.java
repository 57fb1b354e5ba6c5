/*
 * Turns DevelopmentTag records into DevelopViewData in two passes. The first pass finds the
 * largest yearly salary to pick the grid scale. The second maps each tag's age and salary to
 * pixels on the ReportDevelopment grid, using the sizes passed in.
 */
package com.pelrotia.recruit.view;

import android.text.TextUtils;

import com.pelrotia.recruit.api.DevelopmentTag;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ReportDevelopmentUtils {

    public static DevelopViewData initReport(List<DevelopmentTag> developmentTags, int ITEM_WIDTH, int mYHeight, int SPIT_WIDTH, int SPIT_HEIGHT) {
        double maxSalary = 0;
        DevelopViewData developViewData = new DevelopViewData();
        for (int i = 0; i < developmentTags.size(); i++) {
            DevelopmentTag tag = developmentTags.get(i);
            String salary = tag.salary;
            double s = 0;
            // An empty or null salary counts as 0; any other text must parse as a number.
            if (!TextUtils.isEmpty(salary)) {
                s = Double.parseDouble(salary);
            }
            // Monthly salary times 12, in units of ten thousand, rounded to two decimals: "15000"
            // gives 18.00.
            double salaryYear = (12 * s) / (10000);
            BigDecimal b = new BigDecimal(salaryYear);
            double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (f1 > maxSalary) {
                maxSalary = f1;
            }
            String y = String.format("%.2f", f1);
        }
        int mRow;
        int mUnit;
        // Up to 45 the grid is 8 rows of 5. Above that it uses rows of 10, with max/10 + 1 rows,
        // so 87.5 gives 9 rows up to 90.
        if (maxSalary <= 45) {
            mRow = 8;
            mUnit = 5;
        } else {
            mUnit = 10;
            mRow = (int) (maxSalary / 10 + 1);
        }

        developViewData.row = mRow;
        developViewData.unit = mUnit;
        List<TagPoint> linePoint = new ArrayList<>();
        // One column spans 5 years, so this is pixels per year, ITEM_WIDTH / 5.
        float d = ITEM_WIDTH * 9 / 45f;//每个数字对应宽度
        float yd = (float) mYHeight / (mRow * mUnit);
        for (int i = 0; i < developmentTags.size(); i++) {
            DevelopmentTag tag = developmentTags.get(i);
            String salary = tag.salary;
            double s = 0;
            if (!TextUtils.isEmpty(salary)) {
                s = Double.parseDouble(salary);
            }
            double salaryYear = (12 * s) / (10000);
            BigDecimal b = new BigDecimal(salaryYear);
            double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            TagPoint tagPoint = new TagPoint();
            tagPoint.salary = String.format("%.2f", f1);
            tagPoint.title = tag.title;
            // Age must parse as a number. Column 1 is age 25: with 150px columns, age 30 sits 150
            // + 30*5 = 300px right of the margin.
            float age = Float.parseFloat(tag.age) - 25;
            tagPoint.x = SPIT_WIDTH + ITEM_WIDTH + (d) * age;
            // y is flipped so that salary 0 lies on the bottom grid line.
            tagPoint.y = SPIT_HEIGHT + ((float) mYHeight - (float) (yd * f1));
            // age keeps the offset from 25, not the tag's own age.
            tagPoint.age = String.format("%.2f", age);
            linePoint.add(tagPoint);
        }
        developViewData.linePoint = linePoint;
        return developViewData;
    }

}
