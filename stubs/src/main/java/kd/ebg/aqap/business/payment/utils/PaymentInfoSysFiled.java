// Stand-in for the platform's PaymentInfoSysFiled: system fields kept on a payment.
package kd.ebg.aqap.business.payment.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentInfoSysFiled {
    public static void set(PaymentInfo paymentInfo, String key, String value) {
        paymentInfo.getSysFields().put(key, value);
    }

    public static String get(PaymentInfo paymentInfo, String key) {
        return paymentInfo.getSysFields().get(key);
    }
}
