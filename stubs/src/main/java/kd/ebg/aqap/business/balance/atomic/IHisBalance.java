// Stand-in for the platform's IHisBalance: a past day's balance.
package kd.ebg.aqap.business.balance.atomic;

import java.time.LocalDate;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface IHisBalance extends IBankService {
    EBBankBalanceResponse doBiz(BankBalanceRequest request);

    LocalDate limitDate();

    int queryDays();
}
