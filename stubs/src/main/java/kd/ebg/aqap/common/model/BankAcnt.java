// Stand-in for the platform's bank account of a request.
package kd.ebg.aqap.common.model;

public class BankAcnt {
    private final String accNo;
    private final String accName;

    public BankAcnt(String accNo, String accName) {
        this.accNo = accNo;
        this.accName = accName;
    }

    public String getAccNo() {
        return accNo;
    }

    public String getAccName() {
        return accName;
    }
}
