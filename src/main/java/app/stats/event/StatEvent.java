/*
 * Holds one statistics event as public mutable fields around a fixed operation code. Six fields
 * have their own report slots in StatReporter, and details() flattens all the rest into one
 * string.
 */
package app.stats.event;

/**
 * One statistics event: its operation code and the values set on it. StatReporter sends it.
 */
public class StatEvent {

    public final String operation;

    public String type, page, value, label, source, extra;
    public String value1, value2, value3, value4, value5;
    public String target, detail, remark, result, tab, entrance, position, count, ids, duration;
    public String title, categoryId, categoryName, styleName, languageCode, content, language;
    public String param1, param2, param3, templateId, uploadStatus;

    public StatEvent(String operation) {
        this.operation = operation;
    }

    /**
     * The values set besides operation, type, page, value, label and source, as name=value
     * joined with '&', in declaration order.
     */
    public String details() {
        // Names and values alternate, so the names must stay in step with the fields; a field left
        // out here is never sent.
        String[] named = {"extra", extra, "value1", value1, "value2", value2, "value3", value3,
                "value4", value4, "value5", value5, "target", target, "detail", detail,
                "remark", remark, "result", result, "tab", tab, "entrance", entrance,
                "position", position, "count", count, "ids", ids, "duration", duration,
                "title", title, "categoryId", categoryId, "categoryName", categoryName,
                "styleName", styleName, "languageCode", languageCode, "content", content,
                "language", language, "param1", param1, "param2", param2, "param3", param3,
                "templateId", templateId, "uploadStatus", uploadStatus};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < named.length; i += 2) {
            // Null fields are skipped and values are appended as they are, e.g. value1="a" and
            // tab="b" give value1=a&tab=b.
            if (named[i + 1] != null) {
                // The separator goes only between pairs, so there is no leading or trailing '&'.
                if (sb.length() > 0) sb.append('&');
                sb.append(named[i]).append('=').append(named[i + 1]);
            }
        }
        return sb.toString();
    }
}
