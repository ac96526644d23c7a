// Stand-in for the platform's BizNoUtil: a payment's id and text in one summary, "id_KD_text".
package kd.ebg.aqap.common.core.utils;

public class BizNoUtil {
    private static final String MARK = "_KD_";

    public static String cont(String id, String text) {
        return id + MARK + (text == null ? "" : text);
    }

    public static String getId(String summary) {
        int index = summary.indexOf(MARK);
        return index < 0 ? "" : summary.substring(0, index);
    }

    public static String getMsg(String summary) {
        int index = summary.indexOf(MARK);
        return index < 0 ? summary : summary.substring(index + MARK.length());
    }
}
