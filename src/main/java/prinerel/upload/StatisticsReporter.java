/*
 * Sends statistic records through BaseStatistic's uploadStatisticData. Each public report method
 * fills a StatisticParams with an action, and sometimes a key and a code, then hands it to
 * uploadStatistic. That method joins eight fields with "||" in a fixed order, ending with the user
 * id from UserInfo, and uploads the result under the ids 103 and 670.
 */
package prinerel.upload;

import android.content.Context;

import com.cs.bd.prinerel.util.LogUtils;
import com.cs.bd.prinerel.util.UserInfo;
import com.cs.bd.commerce.util.statistics.BaseStatistic;

public class StatisticsReporter extends BaseStatistic {

    /**
     * The duration becomes the key as decimal text, and timedAt (1, 2 or 3 from the methods below)
     * tells the three timers apart in the code field.
     */
    private static void reportTimed(Context c, long duration, int timedAt) {
        StatisticParams params = new StatisticParams();
        params.setAction("gomo_get_time");
        params.setKey(duration + "");
        params.setCode(timedAt);
        uploadStatistic(c, params);
    }

    public static void reportUpgrade(Context c) {
        // Sets only the action, so key stays null and code stays 0.
        StatisticParams params = new StatisticParams();
        params.setAction("from_upgrade");
        uploadStatistic(c, params);
    }


    public static void reportTimeFirst(Context c, long duration) {
        reportTimed(c, duration, 1);
    }

    public static void reportTimeSecond(Context c, long duration) {
        reportTimed(c, duration, 2);
    }

    public static void reportTimeThird(Context c, long duration) {
        reportTimed(c, duration, 3);
    }

    /**
     * 统计用户来源
     */
    public static void reportUserFrom(Context context, int from) {
        StatisticsReporter.StatisticParams params = new StatisticsReporter.StatisticParams();
        params.setAction("user_from");
        // The source value is sent as the key in text form, with a fixed code of 2.
        params.setKey("" + from);
        params.setCode(2);
        uploadStatistic(context, params);
    }

    private static void uploadStatistic(Context context, StatisticParams params) {
        // userId
        int userId = UserInfo.getInstance(context).getUserId();
        // Field order is positional: event id, key, action, product id, type, extra, code, user
        // id, each separated by "||". Reordering these appends changes what every field means to
        // whoever parses the record.
        StringBuffer sb = new StringBuffer();
        // event id
        appendStatisticField(sb, "670");
        sb.append("||");
        // key
        appendStatisticField(sb, params.key);
        sb.append("||");
        // action
        appendStatisticField(sb, params.action);
        sb.append("||");
        // product_id
        appendStatisticField(sb, String.valueOf(1));
        // No report method here sets subtype or extra, so both of the next two fields are passed
        // as null.
        sb.append("||");
        // type
        appendStatisticField(sb, params.subtype);
        sb.append("||");
        // exist
        appendStatisticField(sb, params.extra);
        sb.append("||");
        // resource_id
        appendStatisticField(sb, String.valueOf(params.code));
        sb.append("||");
        // userId
        appendStatisticField(sb, String.valueOf(userId));

        uploadStatisticData(context, 103, 670, sb);

        LogUtils.logWithTag("PrineRel_statistics", String.format("[Statistics103::upload] %s", sb.toString()));
    }


    /**
     * The setters return this so calls can be chained. The fields are protected so uploadStatistic
     * can read them directly; unset strings stay null and code stays 0.
     */
    public static class StatisticParams {
        protected String extra;
        protected int code;
        protected String key;
        protected String action;
        protected String subtype;

        public StatisticParams setAction(String action) {
            this.action =  action;
            return this;
        }

        public StatisticParams setCode(int code) {
            this.code = code;
            return this;
        }

        public StatisticParams setKey(String key) {
            this.key = key;
            return this;
        }
    }
}
