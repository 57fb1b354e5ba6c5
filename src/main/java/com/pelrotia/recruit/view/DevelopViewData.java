/*
 * Grid row count, value per row and plotted points, passed from ReportDevelopmentUtils to
 * ReportDevelopment.
 */
package com.pelrotia.recruit.view;

import java.util.List;

public class DevelopViewData {

    public int row;
    public int unit;
    public List<TagPoint> linePoint;
}
