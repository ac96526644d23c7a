// Stand-in for the platform's StringFormater: pads a text to a length in bytes.
package kd.ebg.egf.common.utils.string;

import java.nio.charset.Charset;

public class StringFormater {
    public static String formatLen(String s, int byteLength, boolean padLeft, char pad, String encoding) {
        StringBuilder padding = new StringBuilder();
        for (int n = s.getBytes(Charset.forName(encoding)).length; n < byteLength; n++) {
            padding.append(pad);
        }
        return padLeft ? padding + s : s + padding;
    }
}
