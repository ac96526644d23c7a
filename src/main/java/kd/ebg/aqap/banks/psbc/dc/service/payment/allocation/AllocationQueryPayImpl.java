/*
 * Queries the status of a single allocation payment. pack builds the request string from a
 * BankPayRequest via QueryPayPack, parse turns the bank's reply into an EBBankPayResponse via
 * QueryPayParser, and configFactory marks outgoing requests as XML.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment.allocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.service.payment.QueryPayPack;
import kd.ebg.aqap.banks.psbc.dc.service.payment.QueryPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class AllocationQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {


    @Override
    public int getBatchSize() {
        // A batch size of 1 means each query carries exactly one payment.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("张三", "AllocationQueryPayImpl_0",
                "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    @Override
    public String getBizCode() {
        // Business code and description both return the same localized text under the same
        // resource key.
        return ResManager.loadKDString("1.7.8 手工单笔归集（1106）", "AllocationQueryPayImpl_1", "ebg-aqap-banks-psbc-dc", new Object[]{});
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("1.7.8 手工单笔归集（1106）", "AllocationQueryPayImpl_1", "ebg-aqap-banks-psbc-dc", new Object[]{});
    }

    @Override
    public String pack(BankPayRequest request) {
        // A fresh packer is created per call, so no state is shared between requests.
        return new QueryPayPack().pack(request);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return new QueryPayParser().parser(request, responseStr);
    }

    @Override
    public void configFactory(ConnectionFactory cf) {
        super.configFactory(cf);
        // The inherited connection setup runs first, then the XML content type is added to the
        // request headers.
        cf.setHttpHeader("Content-Type", "text/xml");
    }
}
