package com.cs.bd.commerce.util.statistics;

import android.content.Context;

import com.cs.statistic.StatisticsManager;
import com.cs.statistic.beans.OptionBean;

/**
 * Base of the SDK statistics reporters: builds "||"-separated records and hands them to the
 * statistics SDK.
 */
public class BaseStatistic {

    /** Appends a field; null becomes empty, and the separator inside a value is blanked out. */
    protected static void appendStatisticField(StringBuffer sb, String value) {
        if (value != null) {
            // Fields are joined with "||", so a value holding it would split into extra fields.
            // Two spaces keep the value's length.
            sb.append(value.replace("||", "  "));
        }
    }

    /** Sends the record at once as protocol logId, function funId. */
    protected static void uploadStatisticData(Context context, int logId, int funId, StringBuffer data) {
        StatisticsManager.getInstance(context).uploadStaticDataForOptions(logId, funId, data.toString(), null,
                new OptionBean(OptionBean.OPTION_INDEX_IMMEDIATELY_CARE, true));
    }
}
