// Stand-in for the platform's AbstractQueryPayImpl.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.bank.api.AbstractBankImpl;

public abstract class AbstractQueryPayImpl extends AbstractBankImpl<BankPayRequest, EBBankPayResponse> {
    public abstract int getBatchSize();
}
