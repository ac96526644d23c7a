// Stand-in for the platform's AbstractBalanceImpl.
package kd.ebg.aqap.business.balance.atomic;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.AbstractBankImpl;

public abstract class AbstractBalanceImpl extends AbstractBankImpl<BankBalanceRequest, EBBankBalanceResponse> {
    /** The current balance from an amount in units of 1/divisor (cents with 100). */
    public void setCurrentBalance(BalanceInfo balance, String amount, int divisor) {
        balance.setCurrentBalance(new BigDecimal(amount.trim()).divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP));
    }
}
