// Stand-in for the platform's UseConvertor: an allocation's direction from the payment's use.
package kd.ebg.aqap.common.framework.utils;

import kd.ebg.aqap.common.model.PaymentInfo;

public class UseConvertor {
    /** Whether the allocation moves money up (上划) rather than down (下拨). */
    public static boolean isTransUp(PaymentInfo paymentInfo) {
        return "上划".equals(paymentInfo.getUseCn());
    }
}
