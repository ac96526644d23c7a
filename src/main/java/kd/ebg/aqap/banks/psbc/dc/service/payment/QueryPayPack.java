/*
 * Builds the request message that queries the result of one payment. It takes its transaction code
 * from the configured interface version, rejects requests that carry more than one payment, and
 * fills a Param block from that payment. The message is serialized with the request's charset and
 * wrapped by Packer.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment;

import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.psbc.dc.Packer;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
* 支付查询AQAP定制化报文
*
*/
public class QueryPayPack {

    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // The code is resolved before the size check so that the rejection message can name it.
        String queryPayTransCode = getQueryPayTransCode();
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易结果查询(%s)不支持批量查询。", "QueryPayPack_2", "ebg-aqap-banks-psbc-dc"), queryPayTransCode));
        }
        // 根据不同的交易结果查询的TransCode不同
        Element root = Packer.createReqRootElement(queryPayTransCode);
        // 构建报文主体
        Element Param = JDomUtils.addChild(root, "Param");
        // The submit time becomes eight digits: year, then month, then day.
        JDomUtils.addChild(Param, "TransDate", paymentInfos[0].getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // The payment's bank detail sequence id is sent as EnterpriseID.
        JDomUtils.addChild(Param, "EnterpriseID", paymentInfos[0].getBankDetailSeqId());
        // The four reserved fields are always present and empty.
        JDomUtils.addChild(Param, "Reserved1", "");
        JDomUtils.addChild(Param, "Reserved2", "");
        JDomUtils.addChild(Param, "Reserved3", "");
        JDomUtils.addChild(Param, "Reserved4", "");

        // The charset comes from the current request context.
        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2String(root, encoding);

        return Packer.createCommonMsg(xmlStr);
    }

    /**
     * Returns "2040" when version 3 is configured, otherwise "1040".
     */
    private String getQueryPayTransCode() {
        boolean isVersion3 = BankBusinessConfig.isVersion3();
        if (isVersion3) {
            return "2040";
        } else {
            return "1040";
        }
    }
}
