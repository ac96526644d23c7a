// Stand-in for the platform's BankBalanceRequest.
package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;

import kd.ebg.aqap.common.model.BankAcnt;

public class BankBalanceRequest {
    private final BankAcnt acnt;
    private final LocalDate startDate;
    private final String bankCurrency;

    public BankBalanceRequest(BankAcnt acnt, LocalDate startDate, String bankCurrency) {
        this.acnt = acnt;
        this.startDate = startDate;
        this.bankCurrency = bankCurrency;
    }

    public BankAcnt getAcnt() {
        return acnt;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public String getBankCurrency() {
        return bankCurrency;
    }
}
