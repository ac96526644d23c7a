/*
 * Preprocesses each payment by choosing the implementation class that will send it and then
 * recording the payment route trace. Single payments go to AuthorizedPayImpl when the
 * business-config check on psbc_dc_payment_model for payment_authorized passes, and to
 * CompanyPayImpl otherwise. Income goes to IncomePayImpl, while salary and capital-allocation
 * payments go to CompanyPayImpl. Any other type throws. match accepts every payment, and doBiz
 * does nothing here and returns null.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.company.authorized.AuthorizedPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.income.IncomePayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
* 支付业务预处理类
*
*/
public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {


    /**
     * The implementation class is chosen before the route trace is set. The return value of
     * getBusiImplInfo is discarded because its only useful effect is setImplClassName.
     */
    public void appendData(PaymentInfo paymentInfo) {
        // 按业务类型设置实现类
        getBusiImplInfo(paymentInfo);
        //设置支付路由追踪
        setPayRouteTrace(paymentInfo);
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    /**
     * The returned BusiImplInfo is a new, unfilled object; the choice is stored on paymentInfo.
     * The checks run in order and the first matching predicate wins.
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        if (isPay(paymentInfo)) {//单笔付款
            if (isPaymentByAuthorized()) {
                setImplClassName(paymentInfo, AuthorizedPayImpl.class.getName());
            } else {
                setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
            }
        } else if (isIncome(paymentInfo)) {  // 收款
            setImplClassName(paymentInfo, IncomePayImpl.class.getName());
        } else if (isPay_for_salary(paymentInfo)) {// 代发工资
            setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
        } else if (isPay_for_capital_allocation(paymentInfo)) {//资金调拨
            setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
        } else {
            // Any payment outside the four supported types stops preprocessing here with a service
            // exception.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持的业务类型", "PretreatmentImpl_0", "ebg-aqap-banks-psbc-dc"));
        }
        return busiImplInfo;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returns true for every payment, so this preprocessor applies to all of them.
        return true;
    }

    /**
     * True selects the authorized-payment implementation for single payments; false falls back to
     * CompanyPayImpl.
     */
    private boolean isPaymentByAuthorized() {
        return assertBusinessConfig("psbc_dc_payment_model", "payment_authorized");
    }
}
