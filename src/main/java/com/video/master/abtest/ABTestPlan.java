/*
 * Names the test plans and records the chosen one: startPlan writes the plan name under
 * key_ab_test_test_plan in the default PrefsStore, which initLocal calls on the first run before
 * reading that key back from its AbTestStore to fill mTestPlan.
 */
package com.video.master.abtest;

import android.content.Context;

import app.prefs.PrefsStore;

public class ABTestPlan {
    public static final String PLAN_HOME = "plan_home";
    public static final String PLAN_A = "plan_a";
    public static final String PLAN_B = "plan_b";
    public static final String PLAN_C = "plan_c";
    public static final String PLAN_D = "plan_d";
    public static final String PLAN_E = "plan_e";
    public static final String PLAN_F = "plan_f";
    public static final String PLAN_TEST_POWER = "plan_test_power";
    public static final String PLAN_NONE = "plan_none";

    public static void startPlan(Context context, String planName) {
        PrefsStore preference = PrefsStore.getDefault(context);
        preference.ensureEditor();
        preference.putString("key_ab_test_test_plan", planName);
        preference.commitNow();
    }
}
