// Stand-in for the platform's PaymentUtil.
package kd.ebg.aqap.business.payment.utils;

import java.nio.charset.Charset;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentUtil {
    /** The KD flag that marks a payment as sent by this platform is its bank detail id. */
    public static void setKdFlagIDByBankDetailSeqID(PaymentInfo paymentInfo) {
        paymentInfo.setKdFlagID(paymentInfo.getBankDetailSeqId());
    }

    /** When cut, the longest head of s of at most maxBytes bytes in charset, no character split. */
    public static String substringChinese(boolean cut, String s, int maxBytes, String charset) {
        if (!cut || s == null) {
            return s;
        }
        Charset cs = Charset.forName(charset);
        int bytes = 0;
        int end = 0;
        while (end < s.length()) {
            int next = s.offsetByCodePoints(end, 1);
            bytes += s.substring(end, next).getBytes(cs).length;
            if (bytes > maxBytes) {
                break;
            }
            end = next;
        }
        return s.substring(0, end);
    }
}
