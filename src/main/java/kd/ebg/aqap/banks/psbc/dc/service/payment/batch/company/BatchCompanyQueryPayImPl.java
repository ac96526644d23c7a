/*
 * Queries the outcome of a batch corporate payment with the 2026 request. pack reads the file name
 * that BatchCompanyPayImpl stored on the first payment, then adds the bank batch id and one Seq_No
 * per payment. parse checks the response header: if the code is not 00, it marks every payment
 * UNKNOWN and throws. Otherwise it maps each RecordSet's Result to FAIL, SUCCESS or UNKNOWN on the
 * payment whose detail id matches its Seq_No. Payments with no matching record are not touched.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment.batch.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.Packer;
import kd.ebg.aqap.banks.psbc.dc.Parser;
import kd.ebg.aqap.banks.psbc.dc.service.payment.batch.FilePacker;
import kd.ebg.aqap.banks.psbc.dc.util.DomHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchCompanyQueryPayImPl extends AbstractQueryPayImpl implements IQueryPay {
    private final static Logger log = LoggerFactory.getLogger(BatchCompanyQueryPayImPl.class);
    /**
     * Uses the same 500 limit as the pay side, so one pay batch fits in one query.
     */
    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public String getDeveloper() {
        return "Alex";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("1.7.12  批量转账文件接收(2025-对公),查询结果使用2026", "BatchCompanyQueryPayImPl_0", "ebg-aqap-banks-psbc-dc", new Object[]{});
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量对公支付", "BatchCompanyQueryPayImPl_1", "ebg-aqap-banks-psbc-dc", new Object[]{});
    }


    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        PaymentInfo one = paymentInfos[0];
        final Element root = Packer.createReqRootElement("2026");
        Element Param = JDomUtils.addChild(root, "Param");

        // 取支付时记录的文件名
        String fileName = PaymentInfoSysFiled.get(one, FilePacker.FILENAME);
        if (StringUtils.isEmpty(fileName)) {
            throw EBExceiptionUtil.payUnknownException(ResManager.loadKDString("文件名File_Name为空。", "BatchCompanyQueryPayImPl_10", "ebg-aqap-banks-psbc-dc", new Object[]{}));
        }
        JDomUtils.addChild(Param, "File_Name", fileName); // 文件名
        // The batch number is taken from the first payment only.
        JDomUtils.addChild(Param, "Batch_No", one.getBankBatchSeqId());// 批次号

        Element recordSet = JDomUtils.addChild(Param, "RecordSet");   //可重复，明细集合
        // All Seq_No children go under a single RecordSet element, so three payments give three
        // Seq_No siblings.
        for (PaymentInfo paymentInfo : paymentInfos) {
            JDomUtils.addChild(recordSet, "Seq_No", paymentInfo.getBankDetailSeqId());  //明细流水号
        }
        JDomUtils.addChild(Param, "Reserved1", "");//渠道服务字段
        JDomUtils.addChild(Param, "Reserved2", "");//渠道服务字段
        JDomUtils.addChild(Param, "Reserved3", "");//渠道服务字段
        JDomUtils.addChild(Param, "Reserved4", "");//渠道服务字段

        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2String(root, encoding);
        return Packer.createCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The reply is parsed with the same request charset used to serialize requests.
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.checkResponse(root, ResManager.loadKDString("交易结果查询", "BatchCompanyQueryPayImPl_2", "ebg-aqap-banks-psbc-dc", new Object[]{}));
        // Only response code 00 (compared case-insensitively) lets records be read. Any other code
        // sets all payments to UNKNOWN with the bank's code and message, then throws before any
        // RecordSet is looked at.
        if (!"00".equalsIgnoreCase(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回未知的交易状态。",
                    "BatchCompanyQueryPayImPl_3", "ebg-aqap-banks-psbc-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回未知的交易状态，银行响应码：%1$s银行响应消息：%2$s。",
                    "BatchCompanyQueryPayImPl_12", "ebg-aqap-banks-psbc-dc", new Object[]{}),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
        }


        // Result：接收转账指令结果，0 失败，1 成功
        Element Param = DomHelper.getChildElementNotNull(root, "Param");
        // Each RecordSet in the reply is read as one record with its own Result and Seq_No.
        List<Element> recordSets = Param.getChildren("RecordSet");   //可重复，明细集合
        for (Element node : recordSets) {
            // Result is read with the NotNull helper and a label, while Bank_Serial and Book_Date
            // use plain getters and are only logged.
            String Result = DomHelper.getChildTextNotNull(node, "Result", ResManager.loadKDString("接收转账指令结果。", "BatchCompanyQueryPayImPl_7", "ebg-aqap-banks-psbc-dc", new Object[]{}));
            String Bank_Serial = DomHelper.getChildText(node, "Bank_Serial");
            String Book_Date = DomHelper.getChildText(node, "Book_Date");
            String seqNo = JDomUtils.getChildText(node, "Seq_No");
            log.info("Bank_Serial(转账银行流水号):" + Bank_Serial);
            log.info("Book_Date(记账日期):" + Book_Date);
            // A record whose Seq_No matches no payment in this request is skipped.
            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, seqNo);
            if (null != paymentInfo) {
                // Result 0 maps to FAIL and 1 to SUCCESS, and the raw Result is stored as the bank
                // code.
                if ("0".equalsIgnoreCase(Result)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", Result, ResManager.loadKDString("失败", "BatchCompanyQueryPayImPl_8", "ebg-aqap-banks-psbc-dc", new Object[]{}));
                } else if ("1".equalsIgnoreCase(Result)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "", Result, ResManager.loadKDString("成功", "BatchCompanyQueryPayImPl_9", "ebg-aqap-banks-psbc-dc", new Object[]{}));

                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, String.format(ResManager.loadKDString("返回银企未能理解的交易状态码:%s,请向银行反馈。", "BatchCompanyQueryPayImPl_13", "ebg-aqap-banks-psbc-dc", new Object[]{}), Result), "", "");
                }
            }
        }
        // The response wraps the same list whose entries were updated in place above.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public void configFactory(ConnectionFactory cf) {
        super.configFactory(cf);
        cf.setHttpHeader("Content-Type", "text/xml");
    }
}
