// Stand-in for the platform's EBGBusinessUtils: sets and finds payments' states.
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

public class EBGBusinessUtils {
    public static void setPaymentState(List<PaymentInfo> paymentInfos, PaymentState state, String message,
                                       String bankCode, String bankMessage) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            setPaymentState(paymentInfo, state, message, bankCode, bankMessage);
        }
    }

    public static void setPaymentState(PaymentInfo paymentInfo, PaymentState state, String message,
                                       String bankCode, String bankMessage) {
        paymentInfo.setState(state);
        paymentInfo.setMessage(message);
        paymentInfo.setBankCode(bankCode);
        paymentInfo.setBankMessage(bankMessage);
    }

    public static PaymentInfo selectPaymentInfo(List<PaymentInfo> paymentInfos, String bankDetailSeqId) {
        for (PaymentInfo paymentInfo : paymentInfos) {
            if (paymentInfo.getBankDetailSeqId().equals(bankDetailSeqId)) {
                return paymentInfo;
            }
        }
        return null;
    }
}
