// Stand-in for the maker's statistics SDK (com.cs.statistic): small replacement, not the library.
package com.cs.statistic.beans;

/** One upload option of a record: an option index and its value. */
public class OptionBean {
    /** Option index: send the record at once instead of with the next batch. */
    public static final int OPTION_INDEX_IMMEDIATELY_CARE = 3;

    private final int optionId;
    private final Object optionValue;

    public OptionBean(int optionId, Object optionValue) {
        this.optionId = optionId;
        this.optionValue = optionValue;
    }

    public int getOptionId() {
        return optionId;
    }

    public Object getOptionValue() {
        return optionValue;
    }
}
