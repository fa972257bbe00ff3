/*
 * Assigns the app user to an A/B test group and answers which plan and group apply. After
 * initSingleton creates the instance, init loads the plan and the sampling and test time windows
 * from the AbTestStore, writing them from ABTestConfig on the first run only, then settles the
 * user. A non-empty given user is kept; otherwise one is drawn at random from annotated TestUser
 * fields during the sampling window, or the default user is used, and the result is saved.
 * checkUserExpired later returns a non-"z" user to the default once the test window no longer
 * holds.
 */
package com.video.master.abtest;

import android.content.Context;
import android.text.TextUtils;

import app.prefs.AbTestStore;

import com.video.master.application.AppManager;
import com.video.master.utils.StorageUtils;
import com.video.master.utils.file.FileUtils;
import com.video.master.utils.logging.DebugLog;
import com.video.master.utils.logging.FileLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ABTest {
    private static final String TAG = "ABTestUser";
    /**
     * Window bounds in yyyy-MM-dd HH:mm:ss form, read from the store in initLocal; an empty value
     * makes every window check false.
     */
    private String mSamplingEndTime;
    private String mSamplingStartTime;
    private String mTestEndTime;
    private String mTestPlan;
    private String mTestStartTime;
    private String mUser;
    private Context mContext;
    private boolean mIsUpGradeUser;
    /**
     * Set only after initLocal finishes, so checkUserExpired does nothing on an uninitialised
     * instance; volatile so other threads see the change.
     */
    private volatile boolean mInit;
    /**
     * Null until initSingleton runs, and getInstance returns it as is.
     */
    private static ABTest sInstance;

    private ABTest(Context context) {
        mUser = "";
        mTestPlan = "";
        mIsUpGradeUser = false;
        mInit = false;

        mContext = context;
    }

    /**
     * Settles mUser and saves any user it creates; a non-empty incoming user is kept and not saved
     * again.
     */
    private void checkSamplingUser(String user, AbTestStore abTestStore) {
        boolean isSampleTime = isValidDate(mSamplingStartTime, mSamplingEndTime);

        // A user is generated only when none was given and the clock is inside the sampling
        // window.
        if (TextUtils.isEmpty(user) && isSampleTime) {
            DebugLog.verbose(TAG, "开始生成用户类型");
            user = genUser();
            saveUser(user, abTestStore);
        }
        // Still empty here means outside the sampling window, so the default user is stored
        // instead.
        if (TextUtils.isEmpty(user)) {
            DebugLog.verbose(TAG, "用户类型置为默认类型Z用户");
            user = getDefaultUser();
            saveUser(user, abTestStore);
        }
        mUser = user;

        FileLogger.write("用户类型: " + mUser, "ab_test.txt");
        DebugLog.verbose(TAG, "ABTest用戶类型: " + user);
        DebugLog.verbose(TAG, "ABTest开始时间:" + mSamplingStartTime + ", 结束时间:" + mSamplingEndTime);
        DebugLog.verbose(TAG, "是否为ABTest测试时间: " + isSampleTime);
    }

    /**
     * Returns null when the file is absent; otherwise the file text is used as the user value
     * exactly as read.
     */
    private String createUserByFile() {
        File file = new File(StorageUtils.getRootDir(), "abtest.txt");
        String user = null;
        if (file.exists()) {
            user = FileUtils.readFileText(file.getPath());
        }
        return user;
    }

    private String genUser() {
        // With debug logging on, a non-empty abtest.txt in the storage root overrides the random
        // draw.
        if (DebugLog.enabled) {
            String fileUser = createUserByFile();
            DebugLog.error(TAG, "read file: " + fileUser);
            if (!TextUtils.isEmpty(fileUser)) {
                return fileUser;
            }
        }

        if (isTestCountry()) {
            try {
                List<Field> userList = getUserList();
                // For a list of size 3 and a random value of 0.7, the index is (int) 2.1 = 2; an
                // empty list makes get throw, the catch swallows it and the default user is
                // returned.
                int index = (int) (Math.random() * userList.size());
                // get(null) reads the static field's value, such as "a" for USER_A.
                return userList.get(index).get(null).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return getDefaultUser();
    }

    /**
     * Returns the value of the first declared field whose annotation has isDefaultUser set; if
     * none matches or reading fails, USER_Z is returned.
     */
    private String getDefaultUser() {
        Field[] fields = TestUser.class.getDeclaredFields();
        if (fields != null) {
            for (Field f: fields) {
                if (f.isAnnotationPresent(TestUserModel.class)) {
                    TestUserModel testUserModel = f.getAnnotation(TestUserModel.class);
                    if (testUserModel.isDefaultUser()) {
                        try {
                            return f.get(null).toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            throw new RuntimeException("not find test user");
        }
        return TestUser.USER_Z;
    }

    public static ABTest getInstance() {
        return sInstance;
    }

    /**
     * Builds a weighted pool: each eligible field is added odds times, so odds of 2 for A and 1
     * for B gives [A, A, B] and A is drawn two times in three.
     */
    private List<Field> getUserList() {
        Field[] fields = TestUser.class.getDeclaredFields();
        if (fields != null) {
            List<Field> userFields = new ArrayList<>();
            for (Field f: fields) {
                if (f.isAnnotationPresent(TestUserModel.class)) {
                    TestUserModel testUserModel = f.getAnnotation(TestUserModel.class);
                    // Eligibility uses isUpgradeUser, which reads a preference, not the
                    // mIsUpGradeUser field.
                    if (testUserModel.isTestUser() && testUserModel.isUpGradeUser() == isUpgradeUser()) {
                        int odds = testUserModel.odds();
                        for (int i = 0; i < odds; i++) {
                            userFields.add(f);
                        }
                    }
                }
            }
            return userFields;
        } else {
            throw new RuntimeException("not find test user");
        }
    }

    private void initLocal(AbTestStore abTestStore, String user, boolean upGradeUser) {
        boolean update = abTestStore.getBoolean("key_data_base_upgraded", false);
        // Either the caller's flag or the stored database-upgraded flag marks the user as
        // upgraded.
        mIsUpGradeUser = upGradeUser || update;

        // The inited flag is set last, so the config values are written once and later
        // ABTestConfig changes do not replace stored windows.
        if(!abTestStore.getBoolean("key_ab_test_data_inited", false)) {
            DebugLog.verbose(TAG, "new user, write TestData to SP");
            ABTestPlan.startPlan(mContext, ABTestConfig.TEST_PLAN);
            abTestStore.setString("key_ab_test_sampling_start_time", ABTestConfig.SAMPLING_START_TIME);
            abTestStore.setString("key_ab_test_sampling_end_time", ABTestConfig.SAMPLING_END_TIME);
            abTestStore.setString("key_ab_test_test_start_time", ABTestConfig.TEST_START_TIME);
            abTestStore.setString("key_ab_test_test_end_time", ABTestConfig.TEST_END_TIME);
            abTestStore.setBoolean("key_ab_test_data_inited", true);
        }

        mTestPlan = abTestStore.getString("key_ab_test_test_plan", "");
        DebugLog.verbose(TAG, "mUser: " + mUser + " upGrade: " + upGradeUser + ", plan: " + mTestPlan);

        mSamplingStartTime = abTestStore.getString("key_ab_test_sampling_start_time", "");
        mSamplingEndTime = abTestStore.getString("key_ab_test_sampling_end_time", "");
        mTestStartTime = abTestStore.getString("key_ab_test_test_start_time", "");
        mTestEndTime = abTestStore.getString("key_ab_test_test_end_time", "");
        DebugLog.verbose(TAG, "文件中的user:" + abTestStore.getString("key_ab_test_user", ""));
        // Must run after the window fields are loaded, because checkSamplingUser tests the
        // sampling window.
        checkSamplingUser(user, abTestStore);
    }

    public static void initSingleton(Context context) {
        sInstance = new ABTest(context);
    }

    /**
     * True only when both bounds parse and the current time lies strictly between them, read in
     * GMT+8.
     */
    public static boolean isValidDate(String startTime, String endTime) {
        if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return false;
        }
        try {
            // A new formatter is built per call, so calls on different threads share no parser
            // state.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date startDate = simpleDateFormat.parse(startTime);
            Date nowDate = new Date();
            Date endDate = simpleDateFormat.parse(endTime);
            // Both comparisons are strict: a current time exactly equal to the start or end
            // returns false.
            if(nowDate.before(endDate) && nowDate.after(startDate)) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on unparseable bounds too, so a malformed window counts as closed.
        return false;
    }

    private void saveUser(String user, AbTestStore abTestStore)
    {
        abTestStore.setUserId(user);
    }

    /**
     * Downgrades only in memory; the saved user in the store is left as it was.
     */
    public void checkUserExpired() {
        if (!mInit) {
            return;
        }
        // The default user "z" is never changed here; any other user falls back once the test
        // window is not current.
        if(!"z".equals(mUser) && !isValidDate(mTestStartTime, mTestEndTime)) {
            mUser = getDefaultUser();
        }
        DebugLog.verbose(TAG, "用户为: " + mUser);
    }

    public String getTestPlan() {
        return mTestPlan;
    }

    public String getUser() {
        return mUser;
    }

    public void init(AbTestStore abTestStore, String user, boolean upGradeUser) {
        initLocal(abTestStore, user, upGradeUser);
        // Set after initLocal so the flag never reports an instance whose fields are still
        // loading.
        mInit = true;
    }

    public boolean isSampleTime() {
        return isValidDate(mSamplingStartTime, mSamplingEndTime);
    }

    /**
     * An empty or null plan name never matches, even when mTestPlan is itself empty.
     */
    public boolean isTestPlan(String testPlan) {
        if(!TextUtils.isEmpty(testPlan)) {
            return testPlan.equals(mTestPlan);
        }
        return false;
    }

    public  boolean isTestUser(String testUser) {
        if(!TextUtils.isEmpty(testUser)) {
            return testUser.equals(getUser());
        }
        return false;
    }

    public boolean isUpgradeUser() {
        return AppManager.getInstance().getPrefStore().getBoolean("key_is_update_user", false);
    }

    /**
     * Always true, so genUser always attempts the random draw.
     */
    public boolean isTestCountry() {
        return true;
    }
}
