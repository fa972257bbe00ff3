/*
 * Fixed plan and window values that initLocal copies into the store on the first run only, in the
 * format isValidDate parses.
 */
package com.video.master.abtest;

public class ABTestConfig {
    public static final String TEST_PLAN = ABTestPlan.PLAN_HOME;
    public static final String SAMPLING_START_TIME = "2020-07-23 00:00:00";
    public static final String SAMPLING_END_TIME = "2020-08-10 23:59:59";
    public static final String TEST_START_TIME = "2020-07-23 00:00:00";
    public static final String TEST_END_TIME = "2020-08-10 23:59:59";
}
