/*
 * Checks the status of single in-bank collections (2009) that IncomePayImpl submits. The query
 * message comes from the shared QueryPayPack and the reply is read by QueryPayParser, so this
 * class only adds its own batch size, labels and HTTP header.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment.income;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.service.payment.QueryPayPack;
import kd.ebg.aqap.banks.psbc.dc.service.payment.QueryPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 单笔行内收款同步
 */
public class IncomeQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * One query per request, the same size that IncomePayImpl submits.
     */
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
        return ResManager.loadKDString("单笔行内收款（2009） 同步", "IncomeQueryPayImpl_0", "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔行内收款 同步。", "IncomeQueryPayImpl_1", "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        return new QueryPayPack().pack(request);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return new QueryPayParser().parser(request, responseStr);
    }

    /**
     * After the base configuration, the header is set to text/xml for the XML query message.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml");
    }
}
