/*
 * Sends one payment as an authorized-payment instruction and turns the bank's acknowledgement into
 * payment states. match selects it only for the "pay" sub-type while authorized payment is
 * enabled. pack and parse both depend on configuration: the private getPaymentTransCode chooses
 * 2080 or 1080 from the version-3 flag, and that code names the request root and the
 * batch-rejection message. parse first checks the header response code, then maps Param/Result
 * onto the request's PaymentInfo objects in place and returns them. Final outcomes are left to
 * AuthorizedQueryPayImpl.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment.company.authorized;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.psbc.dc.Packer;
import kd.ebg.aqap.banks.psbc.dc.Parser;
import kd.ebg.aqap.banks.psbc.dc.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.psbc.dc.util.DomHelper;
import kd.ebg.aqap.banks.psbc.dc.util.PackerUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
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
 * 网银授权付款方式：单笔生成支付指令（1080/2080），结果通过转账支付同步查询。
 */
public class AuthorizedPayImpl extends AbstractPayImpl implements IPay {
    private static final Logger log = LoggerFactory.getLogger(AuthorizedPayImpl.class);

    @Override
    public int getBatchSize() {
        // A batch size of 1 lines up with pack, which rejects any request holding more than one
        // payment.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // The follow-up query class differs from the one CompanyPayImpl uses for the same bank.
        return AuthorizedQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("生成支付指令（1080/2080）", "AuthorizedPayImpl_0", "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("网银授权付款方式：生成支付指令（1080/2080）。", "AuthorizedPayImpl_1", "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    /**
     * This is the counterpart of CompanyPayImpl.match: "pay" comes here only while the authorized
     * flag is on, and the comparison ignores case.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        //只有付款走授权支付
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) &&
                BankBusinessConfig.isPaymentByAuthorized();
    }


    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // The transaction code is resolved before the size check so the error text names the same
        // code that the root element would carry.
        String paymentTransCode = getPaymentTransCode();
        if (paymentInfos.length > 1) {
            // 生成支付指令（%s）不支持批量付款。
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("生成支付指令（%s）不支持批量付款。", "AuthorizedPayImpl_15", "ebg-aqap-banks-psbc-dc", new Object[0]),paymentTransCode));
        }
        // An empty array passes the size check and fails here with ArrayIndexOutOfBoundsException.
        PaymentInfo paymentInfo = paymentInfos[0];

        Element root = Packer.createReqRootElement(paymentTransCode);
        Element Param = JDomUtils.addChild(root, "Param");
        // Compared with the 2020 message, this one sends no Pay_Name, sub-account, Abs_Code,
        // Hurry_Flag, Xchg_Code or Person_Flag fields.
        JDomUtils.addChild(Param, "Pay_Account", paymentInfo.getAccNo());
        JDomUtils.addChild(Param, "Rec_Name", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(Param, "Rec_Account", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(Param, "Rec_Bank", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(Param, "Rec_Bank_Id", paymentInfo.getIncomeCnaps());
        // For example, 12.34 yuan is expected to become 1234, per the unit noted on this line.
        JDomUtils.addChild(Param, "Amount", PackerUtils.convertYuan2CentStr(paymentInfo.getAmount()));//转帐金额 【分为单位】
        JDomUtils.addChild(Param, "Currency", paymentInfo.getCurrency());
        JDomUtils.addChild(Param, "EnterpriseID", paymentInfo.getBankDetailSeqId());
        // Optional voucher, area and usage fields go out as empty elements.
        JDomUtils.addChild(Param, "VoucherID", "");
        JDomUtils.addChild(Param, "Area_Code", "");
        JDomUtils.addChild(Param, "Usage", "");

        boolean needSubSummary = BankBusinessConfig.isNeedSubSummary();

        String remark="";
        // EnterpriseID above was filled before setKdFlagIDByBankDetailSeqID runs, while the remark
        // reads the sequence id after it.
        if(BankBusinessConfig.isAddKDFlagToPay()){
            //是否添加K/D标识
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
            remark= BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), paymentInfo.getExplanation());
        }else {
            remark= paymentInfo.getExplanation();
        }
        /*摘要按配置截取后放入Param目录->Remark*/
        JDomUtils.addChild(Param, "Remark", PaymentUtil.substringChinese(needSubSummary, remark, 40, RequestContextUtils.getCharset()));

        /*"0"—同行转账"1"—异行转账*/
        JDomUtils.addChild(Param, "Same_Bank", paymentInfo.is2SameBank() ? "0" : "1");
        /*"0"—同城转账"1"—异城转账*/
        JDomUtils.addChild(Param, "Same_City", paymentInfo.is2SameCity() ? "0" : "1");

        // All four reserved fields are empty; unlike the 2020 message, no contract number goes in
        // Reserved2.
        JDomUtils.addChild(Param, "Reserved1", "");
        JDomUtils.addChild(Param, "Reserved2", "");
        JDomUtils.addChild(Param, "Reserved3", "");
        JDomUtils.addChild(Param, "Reserved4", "");

        // The same charset is used for truncation and serialization, so the remark limit matches
        // the encoded bytes.
        String encoding=RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2String(root, encoding);
        return Packer.createCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // setPaymentState updates these PaymentInfo objects, and the return statement hands the
        // same objects back through request.getPaymentInfos().
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // The label passed here is the business name used by checkResponse when it reports on the
        // header.
        BankResponse bankResponse = Parser.checkResponse(root, ResManager.loadKDString("转账支付", "AuthorizedPayImpl_4", "ebg-aqap-banks-psbc-dc", new Object[0]));
        // Any header code other than "00" marks every payment UNKNOWN and then throws; the state
        // is written onto the PaymentInfo objects before the exception leaves.
        if (!"00".equalsIgnoreCase(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回未知的交易状态。", "AuthorizedPayImpl_5", "ebg-aqap-banks-psbc-dc", new Object[0]), bankResponse.getResponseCode(),
                    bankResponse.getResponseMessage());
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回未知的交易状态，银行响应码：%1$s银行响应消息：%2$s。", "AuthorizedPayImpl_16", "ebg-aqap-banks-psbc-dc", new Object[0]), bankResponse.getResponseCode(),
                    bankResponse.getResponseMessage()));
        }

        // Param and Result are read with the NotNull helpers, while Bank_Serial and Trans_Date
        // fall back to blank when absent.
        Element Param = DomHelper.getChildElementNotNull(root, "Param");
        String Result = DomHelper.getChildTextNotNull(Param, "Result", ResManager.loadKDString("接收转账指令结果。", "AuthorizedPayImpl_9", "ebg-aqap-banks-psbc-dc", new Object[0]));
        String Bank_Serial = DomHelper.getChildTextNullAsBlank(Param, "Bank_Serial");
        String Trans_Date = DomHelper.getChildTextNullAsBlank(Param, "Trans_Date");
        //记录银行流水号和转账日期
        log.info("Bank_Serial(转账银行流水号):"+Bank_Serial);
        log.info("Trans_Date(转账日期):"+Trans_Date);

        // Only Result "1" yields SUBMITED; "0" is recorded as UNKNOWN rather than failed, leaving
        // the final outcome to the follow-up query.
        if("0".equalsIgnoreCase(Result))// 0—交易失败
        {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行金融服务平台请求报文失败，请稍后同步付款结果。","AuthorizedPayImpl_10", "ebg-aqap-banks-psbc-dc", new Object[0]),
                    Result, ResManager.loadKDString("银行金融服务平台请求报文失败，请稍后同步付款结果。","AuthorizedPayImpl_10", "ebg-aqap-banks-psbc-dc", new Object[0]));
        }else if("1".equalsIgnoreCase(Result))//1—交易等待确认
        {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行金融服务平台请求报文成功，请稍后同步付款结果。","AuthorizedPayImpl_11", "ebg-aqap-banks-psbc-dc", new Object[0]),
                    Result, ResManager.loadKDString("银行金融服务平台请求报文成功，请稍后同步付款结果。","AuthorizedPayImpl_11", "ebg-aqap-banks-psbc-dc", new Object[0]));
        }
        else if("2".equalsIgnoreCase(Result))//2—结果不确定
        {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("不确定银行金融服务平台请求报文是否成功，请稍后同步付款结果。","AuthorizedPayImpl_12", "ebg-aqap-banks-psbc-dc", new Object[0]),
                    Result, ResManager.loadKDString("不确定银行金融服务平台请求报文是否成功，请稍后同步付款结果。","AuthorizedPayImpl_12", "ebg-aqap-banks-psbc-dc", new Object[0]));
        }
        else {
            // Any other value, for example "9", is kept UNKNOWN with an empty response code, and
            // the raw value is quoted in both message texts.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    String.format(ResManager.loadKDString("返回银企未能理解的交易状态码:%s,请向银行反馈。","AuthorizedPayImpl_17", "ebg-aqap-banks-psbc-dc", new Object[0]),Result),
                    "",String.format(ResManager.loadKDString("返回银企未能理解的交易状态码:%s,请向银行反馈。","AuthorizedPayImpl_17", "ebg-aqap-banks-psbc-dc", new Object[0]),Result));

        }
        // The states set above travel back inside this response, since it wraps the same
        // PaymentInfo list.
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    private String getPaymentTransCode() {
        // With the version-3 flag on the code is "2080"; otherwise it falls back to "1080".
        boolean isVersion3=BankBusinessConfig.isVersion3();
        if(isVersion3)
        {
            return "2080";
        }else
        {
            return "1080";
        }
    }
}
