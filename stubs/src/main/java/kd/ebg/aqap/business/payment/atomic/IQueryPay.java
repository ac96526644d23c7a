// Stand-in for the platform's IQueryPay: a payment's status sync.
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IQueryPay extends IBankService {
    EBBankPayResponse doBiz(BankPayRequest request);

    int getBatchSize();
}
