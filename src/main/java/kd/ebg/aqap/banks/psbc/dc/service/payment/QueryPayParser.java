/*
 * Parses the bank's reply to a payment-result query and sets the resulting state on each payment
 * in the request. The header check works like the one for submission: a code other than "00" marks
 * every payment UNKNOWN and throws. Otherwise Result under Param maps "0" to FAIL, "1" to SUCCESS,
 * and "2" or any other value to UNKNOWN. Bank_Serial and Book_Date are only logged. The request's
 * PaymentInfo list is returned inside the response.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.Parser;
import kd.ebg.aqap.banks.psbc.dc.util.DomHelper;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支付结果查询报文解析
 *
 */
public class QueryPayParser {

    private static final Logger log = LoggerFactory.getLogger(QueryPayParser.class);

    public EBBankPayResponse parser(BankPayRequest request, String rspStr) {

        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());

        // 1. 报文返回错误码检查
        BankResponse bankResponse = Parser.checkResponse(root, ResManager.loadKDString("交易结果查询", "QueryPayParser_0", "ebg-aqap-banks-psbc-dc"));
        // The payments get their UNKNOWN state and the bank's code and message before the
        // exception leaves the method.
        if (!"00".equalsIgnoreCase(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回未知的交易状态。", "QueryPayParser_1", "ebg-aqap-banks-psbc-dc"), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回未知的交易状态，银行响应码：%1$s银行响应消息：%2$s。", "QueryPayParser_10", "ebg-aqap-banks-psbc-dc"), bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
        }
        // 2. 银行返回码检查，根据处理结果设置支付状态
        Element Param = DomHelper.getChildElementNotNull(root, "Param");
        // Result is the only field that decides the state; the serial and booking date read next
        // have no effect on it.
        String Result = DomHelper.getChildTextNotNull(Param, "Result", ResManager.loadKDString("转账指令接收成功。", "QueryPayParser_5", "ebg-aqap-banks-psbc-dc"));

        // These values are read with getChildText, not the blank-on-null variant used for
        // submission, and they are only written to the log.
        String Bank_Serial = DomHelper.getChildText(Param, "Bank_Serial");//转账银行流水号
        String Book_Date = DomHelper.getChildText(Param, "Book_Date");//记账日期

        log.info("Bank_Serial(转账银行流水号):" + Bank_Serial);
        log.info("Book_Date(记账日期):" + Book_Date);

        // Unlike a submission reply, "0" here is a definite failure, so the payment becomes FAIL.
        // The description is empty and the code is kept as the bank code.
        if ("0".equalsIgnoreCase(Result)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", Result, ResManager.loadKDString("失败", "QueryPayParser_6", "ebg-aqap-banks-psbc-dc"));
        } else if ("1".equalsIgnoreCase(Result)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", Result, ResManager.loadKDString("成功", "QueryPayParser_7", "ebg-aqap-banks-psbc-dc"));
        } else if ("2".equalsIgnoreCase(Result)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", Result, ResManager.loadKDString("不确定", "QueryPayParser_8", "ebg-aqap-banks-psbc-dc"));
        } else {
            // Any other code, for example "3", still leaves the payment UNKNOWN. Result is kept as
            // the bank code, so a later query can settle it.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", Result, ResManager.loadKDString("拒绝", "QueryPayParser_9", "ebg-aqap-banks-psbc-dc"));
        }
        return new EBBankPayResponse(paymentInfos);
    }

}
