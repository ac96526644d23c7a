/*
 * Builds and reads the single in-bank collection request, transaction code 2009. pack takes
 * exactly one PaymentInfo, copies its fields into a Param element under the root from Packer,
 * serializes that with the request charset and wraps it with Packer.createCommonMsg. parse hands
 * the reply to the shared PayParser. The status of a submitted collection is checked through
 * IncomeQueryPayImpl, which defaultQueryClass names.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment.income;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.Packer;
import kd.ebg.aqap.banks.psbc.dc.service.payment.PayParser;
import kd.ebg.aqap.banks.psbc.dc.util.PackerUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 单笔行内收款
 */
public class IncomePayImpl extends AbstractPayImpl implements IPay {

    /**
     * One payment per request, which matches the check in pack that rejects more than one.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return IncomeQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("1.7.7 单笔行内收款（2009）", "IncomePayImpl_0", "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔行内收款", "IncomePayImpl_1", "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    /**
     * The sub-business type is compared without regard to case, so "INCOME" also matches; a null
     * type gives false.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "income".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // Arrays longer than one fail here, but an empty array is not caught and fails at the
        // index just below.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("单笔行内收款(2009)不支持批量。", "IncomePayImpl_2", "ebg-aqap-banks-psbc-dc", new Object[0]));
        }
        PaymentInfo paymentInfo = paymentInfos[0];
        Element root = Packer.createReqRootElement("2009");
        Element Param = JDomUtils.addChild(root, "Param");
        // The income account goes into the Pay_* fields and the payment's own account into the
        // Rec_* fields.
        JDomUtils.addChild(Param, "Pay_Account", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(Param, "Pay_Name", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(Param, "Rec_Name", paymentInfo.getAccName());
        JDomUtils.addChild(Param, "Rec_Account", paymentInfo.getAccNo());
        // The amount is sent as the string from PackerUtils.convertYuan2CentStr, not as the raw
        // amount.
        JDomUtils.addChild(Param, "Amount", PackerUtils.convertYuan2CentStr(paymentInfo.getAmount()));
        JDomUtils.addChild(Param, "Currency", paymentInfo.getCurrency());
        JDomUtils.addChild(Param, "EnterpriseID", paymentInfo.getBankDetailSeqId());
        // These tags are always sent, with empty text, so the Param layout stays the same on every
        // request.
        JDomUtils.addChild(Param, "VoucherID", "");
        JDomUtils.addChild(Param, "Area_Code", "");
        JDomUtils.addChild(Param, "Usage", "");
        JDomUtils.addChild(Param, "Abs_Code", "");
        JDomUtils.addChild(Param, "Remark", paymentInfo.getExplanation());
        JDomUtils.addChild(Param, "Reserved1", "");
        JDomUtils.addChild(Param, "Reserved2", "");
        JDomUtils.addChild(Param, "Reserved3", "");
        JDomUtils.addChild(Param, "Reserved4", "");
        // The XML is serialized in the charset of the current request context before it is
        // wrapped.
        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2String(root, encoding);
        return Packer.createCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return new PayParser().parser(request, responseStr);
    }

    /**
     * The base configuration runs first, then Content-Type is set to text/xml to match the XML
     * body that pack builds.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml");
    }
}
