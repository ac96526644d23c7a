// Stand-in for the platform's BigDecimalHelper.
package kd.ebg.aqap.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalHelper {
    public static BigDecimal div(String dividend, String divisor) {
        return new BigDecimal(dividend.trim()).divide(new BigDecimal(divisor), 2, RoundingMode.HALF_UP);
    }
}
