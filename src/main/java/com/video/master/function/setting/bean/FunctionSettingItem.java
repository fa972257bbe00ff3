/*
 * Holds the data for one row of the settings list: its type, whether it is a header, whether it
 * shows a toggle and its checked state. It also holds a title and summary that stay editable, so
 * the list can refresh their text after a language or preference change.
 */
package com.video.master.function.setting.bean;

public class FunctionSettingItem {
    
    private FunctionSettingItemType type;
    private boolean isTitle = false;
    private String title = "";
    private String summary = "";
    private boolean hasToggle = false;
    private boolean checked = false;
    
    /**
     * Argument order differs from field order: the three flags come before the two strings.
     */
    public FunctionSettingItem(FunctionSettingItemType type, boolean isTitle, boolean hasToggle, boolean checked, String title, String summary) {
        this.type = type;
        this.isTitle = isTitle;
        this.hasToggle = hasToggle;
        this.title = title;
        this.summary = summary;
        this.checked = checked;
    }

    public String getSummary() {
        return summary;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getTitle() {
        return title;
    }

    public FunctionSettingItemType getType() {
        return type;
    }
    
    public boolean hasToggle() {
        return hasToggle;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
}
