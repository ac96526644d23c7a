// Stand-in for the platform's PretreatmentTrace: the helpers a payment pretreatment uses.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;

public abstract class PretreatmentTrace {
    protected boolean isPay(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isIncome(PaymentInfo paymentInfo) {
        return "income".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isPay_for_salary(PaymentInfo paymentInfo) {
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isPay_for_capital_allocation(PaymentInfo paymentInfo) {
        return "pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected void setImplClassName(PaymentInfo paymentInfo, String implClassName) {
        paymentInfo.setImplClassName(implClassName);
    }

    protected void setPayRouteTrace(PaymentInfo paymentInfo) {
        paymentInfo.setPayRouteTrace(getClass().getName() + " -> " + paymentInfo.getImplClassName());
    }

    /** Whether the bank setting in force (the host fills in each item's default) has this value. */
    protected boolean assertBusinessConfig(String key, String value) {
        return value.equalsIgnoreCase(RequestContextUtils.getBankParameterValue(key));
    }
}
