// Stand-in for the platform's BankDetailRequest.
package kd.ebg.aqap.business.detail.bank;

import java.time.LocalDate;

import kd.ebg.aqap.common.model.BankAcnt;

public class BankDetailRequest {
    private final BankAcnt acnt;
    private final LocalDate startDate;
    private final LocalDate endDate;
    private final String bankCurrency;
    private final Header header;

    public BankDetailRequest(BankAcnt acnt, LocalDate startDate, LocalDate endDate, String bankCurrency, String bizSeqID) {
        this.acnt = acnt;
        this.startDate = startDate;
        this.endDate = endDate;
        this.bankCurrency = bankCurrency;
        this.header = new Header(bizSeqID);
    }

    public BankAcnt getAcnt() {
        return acnt;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public String getBankCurrency() {
        return bankCurrency;
    }

    public Header getHeader() {
        return header;
    }

    /** The request's head: the id of this query. */
    public static class Header {
        private final String bizSeqID;

        Header(String bizSeqID) {
            this.bizSeqID = bizSeqID;
        }

        public String getBizSeqID() {
            return bizSeqID;
        }
    }
}
