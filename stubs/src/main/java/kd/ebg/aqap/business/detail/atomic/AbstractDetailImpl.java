// Stand-in for the platform's AbstractDetailImpl.
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.bank.api.AbstractBankImpl;

public abstract class AbstractDetailImpl extends AbstractBankImpl<BankDetailRequest, EBBankDetailResponse> {

    /** The platform marks the running detail service for its own logs here; nothing else reads it. */
    public void setDetailImpl() {
    }

    public EBBankDetailResponse detail(BankDetailRequest request) {
        return doBiz(request);
    }

    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        return doBiz(request);
    }
}
