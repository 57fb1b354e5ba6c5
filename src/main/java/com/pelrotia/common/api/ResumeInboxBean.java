/*
 * Pairs a job name with a count kept as the string num.
 */
package com.pelrotia.common.api;

public class ResumeInboxBean extends AbsApiData {
    public String num;
    public String jobname;
}
