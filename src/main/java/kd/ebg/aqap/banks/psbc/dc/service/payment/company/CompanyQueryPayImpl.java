/*
 * Builds the outgoing payment-status query and reads the bank's reply, handing packing to
 * QueryPayPack and parsing to QueryPayParser, and marks the connection's requests as XML. The
 * framework base class drives the calls; this class reports a batch size of one.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.service.payment.QueryPayPack;
import kd.ebg.aqap.banks.psbc.dc.service.payment.QueryPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {


    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The Chinese text is the default label, and the second argument is the resource key
        // looked up for other languages.
        return ResManager.loadKDString("1.7.6 转账支付（2020）同步", "CompanyQueryPayImpl_0", "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账支付", "CompanyQueryPayImpl_1", "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        // A fresh packer is made on each call, so no state carries over between requests.
        QueryPayPack pack = new QueryPayPack();
        return pack.pack(request);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // A new parser per call keeps each response's parsing independent.
        QueryPayParser parser = new QueryPayParser();
        return parser.parser(request, responseStr);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The base configuration is applied first and the XML content type is added after it.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml");

    }
}
