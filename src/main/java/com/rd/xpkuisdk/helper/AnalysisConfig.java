package com.rd.xpkuisdk.helper;

/**
 * The version the kit reports to analytics.
 */
public class AnalysisConfig {
    public static final String version = "1.0.5";
}
