/*
 * Queries the bank for the outcome of a payment and turns the bank's result code into a payment
 * state. pack hands request building to QueryPayPack. parse reads the XML reply, checks the header
 * response code, then reads Param/Result. It sets the matching state on every PaymentInfo of the
 * request and returns that same list wrapped in an EBBankPayResponse.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment.company.authorized;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.Parser;
import kd.ebg.aqap.banks.psbc.dc.service.payment.QueryPayPack;
import kd.ebg.aqap.banks.psbc.dc.util.DomHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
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

public class AuthorizedQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    private static final Logger log = LoggerFactory.getLogger(AuthorizedQueryPayImpl.class);

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("生成支付指令（1080/2080） 同步","AuthorizedQueryPayImpl_0","ebg-aqap-banks-psbc-dc",new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("生成支付指令（1080/2080）同步","AuthorizedQueryPayImpl_1","ebg-aqap-banks-psbc-dc",new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        return new QueryPayPack().pack(request);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The reply text is decoded with the charset of the current request context, so it must
        // match the encoding the bank actually used.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.checkResponse(root, ResManager.loadKDString("交易结果查询","AuthorizedQueryPayImpl_2","ebg-aqap-banks-psbc-dc",new Object[0]));
        // Any header code other than "00" does not mark the payments as failed. They are set to
        // UNKNOWN with the bank's code and message before the exception is thrown, so the list
        // keeps that state even though parse never returns.
        if (!"00".equalsIgnoreCase(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回未知的交易状态。","AuthorizedQueryPayImpl_3","ebg-aqap-banks-psbc-dc",new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回未知的交易状态，银行响应码：%1$s银行响应消息：%2$s。","AuthorizedQueryPayImpl_12","ebg-aqap-banks-psbc-dc",new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
        }

        // Param is fetched with the NotNull helper. Inside it, Result is also fetched with a
        // NotNull helper, while Bank_Serial and Book_Date use the plain getter and are only
        // logged, never stored on the payments.
        Element Param = DomHelper.getChildElementNotNull(root, "Param");
        String Result = DomHelper.getChildTextNotNull(Param, "Result", ResManager.loadKDString("接收转账指令结果。","AuthorizedQueryPayImpl_7","ebg-aqap-banks-psbc-dc",new Object[0]));
        String Bank_Serial = DomHelper.getChildText(Param, "Bank_Serial");
        String Book_Date = DomHelper.getChildText(Param, "Book_Date");
        log.info("Bank_Serial(转账银行流水号):" + Bank_Serial);
        log.info("Book_Date(记账日期):" + Book_Date);
        // Result codes map as follows: "0", "7" and "9" mean FAIL; "8" means SUCCESS; "6" and "4"
        // mean SUBMITED; anything else means UNKNOWN. For example, Result "5" matches no branch
        // and ends as UNKNOWN. The raw Result is passed on each time as the bank code.
        if ("0".equals(Result) || "7".equals(Result) || "9".equals(Result)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", Result, ResManager.loadKDString("失败","AuthorizedQueryPayImpl_8","ebg-aqap-banks-psbc-dc",new Object[0]));
        } else {
            if ("8".equalsIgnoreCase(Result)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", Result, ResManager.loadKDString("成功","AuthorizedQueryPayImpl_9","ebg-aqap-banks-psbc-dc",new Object[0]));
            } else if ("6".equals(Result) || "4".equals(Result)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", Result, ResManager.loadKDString("处理中","AuthorizedQueryPayImpl_10","ebg-aqap-banks-psbc-dc",new Object[0]));

            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", Result, ResManager.loadKDString("不确定","AuthorizedQueryPayImpl_11","ebg-aqap-banks-psbc-dc",new Object[0]));
            }
        }
        // The returned response wraps the request's own PaymentInfo list, which the calls above
        // updated in place.
        return new EBBankPayResponse(paymentInfos);
    }
}
