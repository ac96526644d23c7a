/*
 * Converts a BigDecimal yuan amount into a whole-cent string by multiplying by one hundred.
 */
package kd.ebg.aqap.banks.psbc.dc.util;

import java.math.BigDecimal;

/**
 * 工具类
 */
public class PackerUtils {
    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100.00");
    public static final BigDecimal ZERO = new BigDecimal("0.00");

    public static String convertYuan2CentStr(BigDecimal yuan) {
        yuan = yuan.multiply(ONE_HUNDRED);
        // With no rounding mode this throws ArithmeticException if a fraction of a cent remains;
        // 12.34 gives 1234.0000, then "1234".
        yuan = yuan.setScale(0);
        return yuan.toString();
    }

}
