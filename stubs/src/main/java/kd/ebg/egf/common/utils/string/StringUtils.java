// Stand-in for the platform's StringUtils.
package kd.ebg.egf.common.utils.string;

import java.util.Objects;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static String catWithSpace(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (isNotEmpty(part)) {
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return sb.toString();
    }
}
