/*
 * Callback through which a filter list reports the position the user picked.
 */
package com.video.master.function.edit.filter;

public interface FilterItemListener {
    void onFilterItemSelected(int index);
}
