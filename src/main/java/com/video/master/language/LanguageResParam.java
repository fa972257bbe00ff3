/*
 * Holds one parsed language-pack entry: a single string in value, or a list built up through
 * addItem for a string array, with type telling which one is set.
 */
package com.video.master.language;

import java.util.ArrayList;
import java.util.List;

public class LanguageResParam {
    public enum LanguageResType {
        STRING,
        STRING_ARRAY;
    }

    private List<String> items;
    public LanguageResParam.LanguageResType type;
    public String value;
    
    /**
     * 向列表中添加新项目
     */
    public void addItem(String item) {
        if (this.items == null) {
            this.items = new ArrayList<String>();
        }
        items.add(item);
    }
    
    /**
     * 获取String-Array类型资源的值
     */
    public String[] getItems() {
        // An array with no items comes back as null, which LocalizedStringProvider treats as a
        // miss and answers from the system resources.
        if (this.items == null || this.items.isEmpty()) {
            return null;
        }
        return this.items.toArray(new String[this.items.size()]);
    }
    
    @Override
    public String toString() {
        if (this.type == LanguageResType.STRING) {
            return this.value;
        } else if (this.type == LanguageResType.STRING_ARRAY) {
            return getItems().toString();
        } else {
            return super.toString();
        }
    }
}
