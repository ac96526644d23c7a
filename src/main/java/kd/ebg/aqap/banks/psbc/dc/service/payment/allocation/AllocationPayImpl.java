/*
 * Builds a single manual collection payment as a 1106 XML request. pack checks that the request
 * holds one upward-transfer payment, fills a Param element from it, and wraps the serialized XML
 * with Packer.createCommonMsg. parse hands the bank's reply to the shared PayParser. Results are
 * queried through AllocationQueryPayImpl, and match returns false for every payment.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment.allocation;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.Packer;
import kd.ebg.aqap.banks.psbc.dc.service.payment.PayParser;
import kd.ebg.aqap.banks.psbc.dc.util.PackerUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * <p>1.7.8 手工单笔归集（1106）</p>
 */
public class AllocationPayImpl extends AbstractPayImpl implements IPay {

    /**
     * Reports a batch size of one, matching the single-payment limit that pack enforces.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return AllocationQueryPayImpl.class;
    }


    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("张三", "AllocationPayImpl_0",
                "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("1.7.8 手工单笔归集（1106）", "AllocationPayImpl_1", "ebg-aqap-banks-psbc-dc", new Object[]{});
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("1.7.8 手工单笔归集（1106）", "AllocationPayImpl_1", "ebg-aqap-banks-psbc-dc", new Object[]{});
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // Only arrays longer than one are rejected here; an empty array passes this check and then
        // fails on the index below with ArrayIndexOutOfBoundsException.
        if (paymentInfos.length > 1)
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("手工单笔归集(1106)不支持批量付款。", "AllocationPayImpl_2", "ebg-aqap-banks-psbc-dc", new Object[0]));
        PaymentInfo paymentInfo = paymentInfos[0];
        // Only payments that UseConvertor.isTransUp accepts go on; any other payment is rejected
        // before any XML is built.
        if (!UseConvertor.isTransUp(paymentInfo))
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂不支持下拨业务。", "AllocationPayImpl_3", "ebg-aqap-banks-psbc-dc", new Object[0]));
        final Element root = Packer.createReqRootElement("1106");
        Element Param = JDomUtils.addChild(root, "Param");
        JDomUtils.addChild(Param, "Pay_Account", paymentInfo.getAccNo());//付款账号
        JDomUtils.addChild(Param, "Rec_Account", paymentInfo.getIncomeAccNo());//收款账号
        // The field takes the amount in cents, so the yuan amount goes through PackerUtils instead
        // of being written as it is.
        JDomUtils.addChild(Param, "Amount", PackerUtils.convertYuan2CentStr(paymentInfo.getAmount()));//支付金额(单位分)
        JDomUtils.addChild(Param, "Currency", paymentInfo.getCurrency());//交易币种
        // The bank detail sequence id is sent as the client order id, so each request carries the
        // payment's own detail identifier.
        JDomUtils.addChild(Param, "EnterpriseID", paymentInfo.getBankDetailSeqId());//客户端订单ID
        // Fields with no source in PaymentInfo are still written as empty elements, so every Param
        // child the message lists is present.
        JDomUtils.addChild(Param, "VoucherID", "");//凭证号
        JDomUtils.addChild(Param, "Area_Code", "");//收款账户地区码
        JDomUtils.addChild(Param, "Usage", paymentInfo.getExplanation());//用途
        JDomUtils.addChild(Param, "Reserved1", "");//渠道字段1
        JDomUtils.addChild(Param, "Reserved2", "");//渠道字段2
        JDomUtils.addChild(Param, "Reserved3", "");//渠道字段3
        JDomUtils.addChild(Param, "Reserved4", "");//渠道字段4
        // The XML is serialized with the request's charset, the same one the query side uses to
        // read replies.
        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2String(root, encoding);
        return Packer.createCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // Reply handling is shared with other payment types through PayParser rather than written
        // here.
        return new PayParser().parser(request, responseStr);
    }

    @Override
    public void configFactory(ConnectionFactory cf) {
        super.configFactory(cf);
        // Adds a text/xml Content-Type on top of the base connection setup, because the body is an
        // XML message.
        cf.setHttpHeader("Content-Type", "text/xml");
    }
}
