// Stand-in for the platform's PaymentInfo: one payment, as the host's input gives it, and its state.
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;

public class PaymentInfo {
    private String subBizType;
    private String accNo;
    private String accName;
    private String incomeAccNo;
    private String incomeAccName;
    private String incomeBankName;
    private String incomeCnaps;
    private BigDecimal amount;
    private String currency;
    private String explanation;
    private String useCn;
    private String bankDetailSeqId;
    private String bankBatchSeqId;
    private String kdFlagID;
    private String implClassName;
    private String payRouteTrace;
    private LocalDateTime submitSuccessTime;
    private PaymentState state;
    private String message;
    private String bankCode;
    private String bankMessage;
    private final Map<String, String> sysFields = new LinkedHashMap<>();

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getIncomeAccNo() {
        return incomeAccNo;
    }

    public void setIncomeAccNo(String incomeAccNo) {
        this.incomeAccNo = incomeAccNo;
    }

    public String getIncomeAccName() {
        return incomeAccName;
    }

    public void setIncomeAccName(String incomeAccName) {
        this.incomeAccName = incomeAccName;
    }

    public String getIncomeBankName() {
        return incomeBankName;
    }

    public void setIncomeBankName(String incomeBankName) {
        this.incomeBankName = incomeBankName;
    }

    public String getIncomeCnaps() {
        return incomeCnaps;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    /** The payment's use, as the host's input names it (上划 or 下拨 for an allocation). */
    public String getUseCn() {
        return useCn;
    }

    public void setUseCn(String useCn) {
        this.useCn = useCn;
    }

    public String getBankDetailSeqId() {
        return bankDetailSeqId;
    }

    public void setBankDetailSeqId(String bankDetailSeqId) {
        this.bankDetailSeqId = bankDetailSeqId;
    }

    public String getBankBatchSeqId() {
        return bankBatchSeqId;
    }

    public void setBankBatchSeqId(String bankBatchSeqId) {
        this.bankBatchSeqId = bankBatchSeqId;
    }

    public String getKdFlagID() {
        return kdFlagID;
    }

    public void setKdFlagID(String kdFlagID) {
        this.kdFlagID = kdFlagID;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public void setImplClassName(String implClassName) {
        this.implClassName = implClassName;
    }

    public void setPayRouteTrace(String payRouteTrace) {
        this.payRouteTrace = payRouteTrace;
    }

    public LocalDateTime getSubmitSuccessTime() {
        return submitSuccessTime;
    }

    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) {
        this.submitSuccessTime = submitSuccessTime;
    }

    public PaymentState getState() {
        return state;
    }

    public void setState(PaymentState state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setBankMessage(String bankMessage) {
        this.bankMessage = bankMessage;
    }

    /** The host's input has no same-bank, same-city, urgent or individual flags: all are off. */
    public boolean is2SameBank() {
        return false;
    }

    public boolean is2SameCity() {
        return false;
    }

    public boolean is2Urgent() {
        return false;
    }

    public boolean is2Individual() {
        return false;
    }

    public Map<String, String> getSysFields() {
        return sysFields;
    }

    @Override
    public String toString() {
        String impl = implClassName == null ? "-" : implClassName.substring(implClassName.lastIndexOf('.') + 1);
        return String.format("%s %s %s->%s %s %s state=%s %s [%s %s]", bankDetailSeqId, impl, accNo, incomeAccNo,
                amount, subBizType, state, message == null ? "" : message, bankCode == null ? "" : bankCode,
                bankMessage == null ? "" : bankMessage);
    }
}
