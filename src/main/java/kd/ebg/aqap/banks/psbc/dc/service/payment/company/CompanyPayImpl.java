/*
 * Packs one payment into a transaction-2020 transfer request and hands the bank's reply to
 * PayParser. match accepts the salary and capital-allocation sub-types unconditionally, and the
 * plain "pay" sub-type only while authorized payment is switched off; with it on, such payments
 * match AuthorizedPayImpl instead. pack reads BankBusinessConfig flags for the remark prefix,
 * remark truncation and contract number, serializes the XML in the request charset and wraps it in
 * the common envelope. Status follow-up for these payments goes through CompanyQueryPayImpl.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.psbc.dc.Packer;
import kd.ebg.aqap.banks.psbc.dc.service.payment.PayParser;
import kd.ebg.aqap.banks.psbc.dc.util.PackerUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CompanyPayImpl extends AbstractPayImpl implements IPay {
    @Override
    public int getBatchSize() {
        // A batch size of 1 lines up with pack, which rejects any request holding more than one
        // payment.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Payments sent by this class are followed up by CompanyQueryPayImpl, not by the
        // authorized query class.
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("1.7.6 转账支付（2020）", "CompanyPayImpl_0", "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账支付", "CompanyPayImpl_1", "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    /**
     * For the "pay" sub-type this test is the exact negation of AuthorizedPayImpl.match on the
     * same flag, so a plain payment matches exactly one of the two; all comparisons ignore case.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        /*工资类和资金调拨类始终走对公转账；
        普通付款仅在授权支付配置关闭时走对公转账*/
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType())
                || "pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType())
                ||
                ("pay".equalsIgnoreCase(paymentInfo.getSubBizType())
                        && !BankBusinessConfig.isPaymentByAuthorized());

    }


    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // Only counts above one are rejected; an empty array passes this check and the index below
        // then throws ArrayIndexOutOfBoundsException.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("转账支付(2020)不支持批量付款。", "CompanyPayImpl_2", "ebg-aqap-banks-psbc-dc", new Object[0]));
        }
        PaymentInfo paymentInfo = paymentInfos[0];

        // All request fields go under a single Param child, in the order they are added below.
        Element root = Packer.createReqRootElement("2020");
        Element Param = JDomUtils.addChild(root, "Param");
        JDomUtils.addChild(Param, "Pay_Account", paymentInfo.getAccNo());
        JDomUtils.addChild(Param, "Pay_Name", paymentInfo.getAccName());
        // Sub-account fields are sent as empty elements rather than left out.
        JDomUtils.addChild(Param, "Sub_Pay_Account", "");
        JDomUtils.addChild(Param, "Sub_Pay_Name", "");
        JDomUtils.addChild(Param, "Rec_Name", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(Param, "Rec_Account", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(Param, "Rec_Bank", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(Param, "Rec_Bank_Id", paymentInfo.getIncomeCnaps());
        // For example, an amount of 12.34 yuan is expected to go out as 1234, per the unit noted
        // on this line.
        JDomUtils.addChild(Param, "Amount", PackerUtils.convertYuan2CentStr(paymentInfo.getAmount()));//转帐金额 【分为单位】
        JDomUtils.addChild(Param, "Currency", paymentInfo.getCurrency());
        // EnterpriseID takes the detail sequence id before the flag logic below has run.
        JDomUtils.addChild(Param, "EnterpriseID", paymentInfo.getBankDetailSeqId());

        JDomUtils.addChild(Param, "VoucherID", "");
        JDomUtils.addChild(Param, "Area_Code", "");
        JDomUtils.addChild(Param, "Usage", "");
        JDomUtils.addChild(Param, "Abs_Code", "");

        boolean needSubSummary = BankBusinessConfig.isNeedSubSummary();
        String remark = "";
        // The sequence id used for the remark is read after setKdFlagIDByBankDetailSeqID, so it
        // reflects whatever that call sets.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
            remark = BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), paymentInfo.getExplanation());
        } else {
            remark = paymentInfo.getExplanation();
        }
        /*摘要按配置截取后放入Param目录->Remark*/
        JDomUtils.addChild(Param, "Remark", PaymentUtil.substringChinese(needSubSummary, remark, 60, RequestContextUtils.getCharset()));

        /*"0"—同行转账"1"—异行转账*/
        JDomUtils.addChild(Param, "Same_Bank", paymentInfo.is2SameBank() ? "0" : "1");
        /*"0"—同城转账"1"—异城转账*/
        JDomUtils.addChild(Param, "Same_City", paymentInfo.is2SameCity() ? "0" : "1");
        /*"1"—加急，"0"—普通*/
        JDomUtils.addChild(Param, "Hurry_Flag", paymentInfo.is2Urgent() ? "1" : "0");
        JDomUtils.addChild(Param, "Xchg_Code", "");
        /*"0"—对公转账"1"—个人转账*/
        JDomUtils.addChild(Param, "Person_Flag", paymentInfo.is2Individual() ? "1" : "0");
        JDomUtils.addChild(Param, "Reserved1", "");

        // Reserved2 carries the contract number configured for the paying account; the authorized
        // message leaves it empty.
        JDomUtils.addChild(Param, "Reserved2", BankBusinessConfig.getContractNo(paymentInfo.getAccNo()));

        JDomUtils.addChild(Param, "Reserved3", "");
        JDomUtils.addChild(Param, "Reserved4", "");

        // The same charset is used for remark truncation and for serialization, so the length
        // limit matches the bytes actually sent.
        String encoding=RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2String(root, encoding);
        return Packer.createCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // A fresh parser is built for each reply, so no parse state carries over between calls.
        PayParser parser = new PayParser();
        return parser.parser(request, responseStr);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The header is set after the base configuration so this Content-Type is what the
        // connection ends up with.
        factory.setHttpHeader("Content-Type", "text/xml");

    }
}
