/*
 * Queries one account's transaction details for a date range from the PSBC DC bank in a single
 * non-paged request, and turns the XML reply into DetailInfo records. pack builds the request
 * under trans code 1108 or 2108, chosen by the version setting, and configFactory marks it as
 * text/xml. recv cuts the message body out of the raw reply, and parse then checks the status and
 * validates each RecordSet against the requested account. parse also converts dates and cent
 * amounts, pulls a KD flag out of the remark, and makes receipt numbers unique within the reply.
 * hisDetail reuses detail, so history and current queries behave identically.
 */
package kd.ebg.aqap.banks.psbc.dc.service.detail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.psbc.dc.Packer;
import kd.ebg.aqap.banks.psbc.dc.Parser;
import kd.ebg.aqap.banks.psbc.dc.util.DomHelper;
import kd.ebg.aqap.banks.psbc.dc.util.PackerUtils;
import kd.ebg.aqap.banks.psbc.dc.util.PsbcSocketUtil;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.business.detail.utils.DetailSysFiled;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 邮储DC 交易明细 (指定日期交易明细查询)
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(DetailImpl.class);

    @Override
    public boolean match(BankDetailRequest request) {
        // True only when BankBusinessConfig reports that paged detail queries are off, so this
        // whole-range request is selected just in that mode.
        return !BankBusinessConfig.isDetailWithPage();
    }

    @Override
    public EBBankDetailResponse detail(BankDetailRequest request) {
        return doBiz(request);
    }

    @Override
    public EBBankDetailResponse hisDetail(BankDetailRequest request) {
        // History queries share the exact request, parse and validation path of current-day
        // queries.
        return detail(request);
    }

    @Override
    public String pack(BankDetailRequest request) {
        // The root element carries the trans code, so a version switch changes only this value and
        // the element layout stays the same.
        String detailTransCode = getDetailTransCode();
        Element root = Packer.createReqRootElement(detailTransCode);

        Element Param = JDomUtils.addChild(root, "Param");

        JDomUtils.addChild(Param, "Query_Account", request.getAcnt().getAccNo());
        // Both range ends are sent as eight-digit yyyyMMdd strings; times of day are not sent.
        JDomUtils.addChild(Param, "Begin_Date", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(Param, "End_Date", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // The four reserved elements are always sent, empty, so the layout keeps every field.
        JDomUtils.addChild(Param, "Reserved1", "");
        JDomUtils.addChild(Param, "Reserved2", "");
        JDomUtils.addChild(Param, "Reserved3", "");
        JDomUtils.addChild(Param, "Reserved4", "");
        // The same context charset is used in parse and recv; if they differ, non-ASCII names and
        // remarks would be garbled.
        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2String(root, encoding);
        return Packer.createCommonMsg(xmlStr);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        EBBankDetailResponse detailResponse = new EBBankDetailResponse();
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.checkResponse(root,
                ResManager.loadKDString("定日期交指易明细查询", "DetailImpl_0", "ebg-aqap-banks-psbc-dc", new Object[0]));
        // "00" is the only success code. "01" is reported as a plain failure, and any other code
        // as unknown; both throws carry the account number plus the code and message.
        if (!"00".equalsIgnoreCase(bankResponse.getResponseCode())) {
            if ("01".equalsIgnoreCase(bankResponse.getResponseCode())) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("查询账户账号(%1$s)交易明细失败。银行返回交易状态[%2$s]。", "DetailImpl_21", "ebg-aqap-banks-psbc-dc", new Object[0]),
                                request.getAcnt().getAccNo(),
                                StringUtils.catWithSpace(bankResponse.getResponseCode(), bankResponse.getResponseMessage())
                        )
                );
            } else {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("查询账户账号(%1$s)交易明细失败。银行返回未知的交易状态[%2$s]，请咨询银行。", "DetailImpl_22", "ebg-aqap-banks-psbc-dc", new Object[0]),
                                request.getAcnt().getAccNo(),
                                StringUtils.catWithSpace(bankResponse.getResponseCode(), bankResponse.getResponseMessage())
                        )
                );
            }
        }

        // Param must be present even for a successful reply; only its RecordSet children are read.
        Element Param = DomHelper.getChildElementNotNull(root, "Param");

        List<Element> RecordSet = Param.getChildren("RecordSet");

        // No records yields an empty list rather than null, so callers can iterate without a null
        // check.
        if (RecordSet.size() == 0) {
            detailResponse.setDetails(new ArrayList<>(1));
            return detailResponse;
        }

        List<DetailInfo> totalList = new ArrayList<>(16);
        // Maps each generated receipt number to how many repeats of it have been seen so far in
        // this reply.
        Map<String, Integer> countMap = new HashMap<>(16);// 流水号重复标志
        for (int i = 0; i < RecordSet.size(); i++) {
            Element record = RecordSet.get(i);

            String Cust_Acct = DomHelper.getChildTextNotNull(record, "Cust_Acct", ResManager.loadKDString("交易账号", "DetailImpl_6", "ebg-aqap-banks-psbc-dc", new Object[0]));
            String tempCust_Acct = Cust_Acct;
            // The bank may append five extra characters to the account. For example, if the
            // request has 19 characters and the reply 24, only the first 19 are compared. Any
            // other length difference is compared as is and fails.
            if (Cust_Acct.length() != request.getAcnt().getAccNo().length()) {
                if (request.getAcnt().getAccNo().length() + 5 == Cust_Acct.length()) {
                    tempCust_Acct = Cust_Acct.substring(0, Cust_Acct.length() - 5);
                }
            }
            if (!tempCust_Acct.equalsIgnoreCase(request.getAcnt().getAccNo())) {
                EBServiceException exception = EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("银行返回账号(%1$s)和请求账号(%2$s)不符。", "DetailImpl_23", "ebg-aqap-banks-psbc-dc", new Object[0]),
                                Cust_Acct,
                                request.getAcnt().getAccNo())
                );
                // One mismatched record aborts the whole parse, so no partial list is returned.
                log.info("", exception);
                throw exception;
            }
            String Name = DomHelper.getChildTextNullAsBlank(record, "Name");
            String Account = DomHelper.getChildTextNotNull(record, "Account", ResManager.loadKDString("对方账号", "DetailImpl_10", "ebg-aqap-banks-psbc-dc", new Object[0]));
            String Bank = DomHelper.getChildTextNullAsBlank(record, "Bank");
            String Amount = DomHelper.getChildTextNotNull(record, "Amount", ResManager.loadKDString("发生金额", "DetailImpl_11", "ebg-aqap-banks-psbc-dc", new Object[0]));
            String Balance = DomHelper.getChildTextNullAsBlank(record, "Balance");
            String Flag = DomHelper.getChildTextNotNull(record, "Flag", ResManager.loadKDString("转出转入标志", "DetailImpl_12", "ebg-aqap-banks-psbc-dc", new Object[0]));
            String Bank_Serial = DomHelper.getChildTextNotNull(record, "Bank_Serial", ResManager.loadKDString("银行流水号", "DetailImpl_13", "ebg-aqap-banks-psbc-dc", new Object[0]));
            String Trans_Date = DomHelper.getChildTextNotNull(record, "Trans_Date", ResManager.loadKDString("转账日期", "DetailImpl_14", "ebg-aqap-banks-psbc-dc", new Object[0]));
            String Trans_Time = DomHelper.getChildTextNotNull(record, "Trans_Time", ResManager.loadKDString("转账时间", "DetailImpl_15", "ebg-aqap-banks-psbc-dc", new Object[0]));
            String Usage = DomHelper.getChildTextNullAsBlank(record, "Usage");
            String Remark = DomHelper.getChildTextNullAsBlank(record, "Remark");
            DomHelper.getChildTextNullAsBlank(record, "Reserved2");
            DomHelper.getChildTextNullAsBlank(record, "EnterpriseID");

            DetailInfo detail = new DetailInfo();
            // Account number and name come from the request, not the reply, which the check above
            // makes equivalent.
            detail.setAccNo(request.getAcnt().getAccNo());
            detail.setAccName(request.getAcnt().getAccName());
            detail.setOppAccNo(Account);
            detail.setOppAccName(Name);
            detail.setOppBankName(Bank);
            detail.setCurrency(request.getBankCurrency());

            try {

                // The element is required above, but its text can still be empty. A date is
                // mandatory because both transDate and transTime derive from it.
                if (StringUtils.isEmpty(Trans_Date)) {
                    throw EBExceiptionUtil.serviceException(
                            ResManager.loadKDString("银行未提供转账日期，无法确定交易日期。", "DetailImpl_16", "ebg-aqap-banks-psbc-dc", new Object[0])
                    );
                }

                // 没有交易时间时，交易时间按交易日期零点处理
                if (StringUtils.isEmpty(Trans_Time)) {
                    detail.setTransDate(LocalDate.parse(Trans_Date, DateTimeFormatter.ofPattern("yyyyMMdd")));
                    detail.setTransTime(LocalDateTime.parse(Trans_Date + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                } else {
                    detail.setTransDate(LocalDate.parse(Trans_Date, DateTimeFormatter.ofPattern("yyyyMMdd")));
                    // Trans_Time must be six digits HHmmss. "143015" gives 14:30:15. Any parse
                    // failure in this block is rewrapped with its message.
                    detail.setTransTime(LocalDateTime.parse(Trans_Date + Trans_Time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
                }
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("交易时间转换异常:%s。", "DetailImpl_24", "ebg-aqap-banks-psbc-dc", new Object[0]), e.getMessage()), e);
            }
            // "1" marks credit and "0" debit; the opposite side is set to zero. Amounts arrive in
            // cents, so "12345" becomes 123.45.
            if ("1".equalsIgnoreCase(Flag)) {
                detail.setCreditAmount(BigDecimalHelper.div(Amount, "100.00"));
                detail.setDebitAmount(PackerUtils.ZERO);
            } else if ("0".equalsIgnoreCase(Flag)) {
                detail.setCreditAmount(PackerUtils.ZERO);
                detail.setDebitAmount(BigDecimalHelper.div(Amount, "100.00"));
            } else {
                // Any other flag value is logged and stops parsing of the whole reply.
                EBServiceException exception = EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回了未知的借贷标志:%s。", "DetailImpl_25", "ebg-aqap-banks-psbc-dc", new Object[0]), Flag));
                log.error("", exception);
                throw exception;
            }

            // Balance is optional; when blank, the record's balance is left unset rather than
            // zero.
            if (!"".equals(Balance)) {
                detail.setBalance(BigDecimalHelper.div(Balance, "100.00"));
            }

            // Usage takes priority as the explanation. Remark only fills it when Usage is empty.
            detail.setExplanation(Usage);

            if (!StringUtils.isEmpty(Remark)) {
                // A remark containing "_KD_" is split by BizNoUtil into an id and a message. The
                // id becomes the KD flag, the pay-side sequence id and the KDRetFlag system field,
                // and the message only serves as a fallback explanation.
                int index = Remark.indexOf("_KD_");
                if (index != -1) {
                    String bankDetailSeqId = BizNoUtil.getId(Remark);// 客户唯一标识
                    String remark = BizNoUtil.getMsg(Remark);
                    detail.setKdFlag(bankDetailSeqId);
                    detail.setPayBankDetailSeqID(bankDetailSeqId);

                    if (StringUtils.isEmpty(detail.getExplanation())) {
                        detail.setExplanation(remark);
                    }
                    DetailSysFiled.set(detail, "KDRetFlag", bankDetailSeqId);
                } else if (StringUtils.isEmpty(detail.getExplanation())) {
                    detail.setExplanation(Remark);
                }
            }

            // The JSON is built from the raw record element and is also the input for the receipt
            // number below.
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(record);
            detail.setJsonMap(jsonStr);

            String accNo = request.getAcnt().getAccNo();
            String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, Trans_Date, jsonStr);
            // The first occurrence keeps the plain number and stores 0. The second becomes "-0001"
            // and the third "-0002". Uniqueness holds only within this one reply.
            if (countMap.containsKey(receiptNo)) { // 流水号重复的特殊处理
                int count = countMap.get(receiptNo) + 1;
                countMap.put(receiptNo, count);
                receiptNo = receiptNo + "-" + String.format("%04d", count);
            } else {
                countMap.put(receiptNo, 0);
            }
            detail.setReceiptNo(receiptNo);

            // The bank serial is kept apart from receiptNo, which may carry the duplicate suffix.
            detail.setBankDetailNo(Bank_Serial);// 银行流水号

            totalList.add(detail);
        }
        detailResponse.setDetails(totalList);
        return detailResponse;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The description names both trans codes, matching the two values getDetailTransCode can
        // return.
        return ResManager.loadKDString("版本二1108或版本三2108。", "DetailImpl_19", "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("指定日期交易明细查询", "DetailImpl_20", "ebg-aqap-banks-psbc-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The parent configuration is applied first; only the content type is added on top.
        factory.setHttpHeader("Content-Type", "text/xml");
    }

    private String getDetailTransCode() {
        // Version 3 uses 2108 and everything else 1108. The value is read on every pack, so a
        // config change takes effect on the next request.
        boolean isVersion3 = BankBusinessConfig.isVersion3();
        if (isVersion3) {
            return "2108";
        } else {
            return "1108";
        }
    }

    @Override
    public String recv(InputStream inputStream) {
        // The parent's decoded string is re-encoded with the same charset to recover bytes.
        // readTcpByte then reads the body according to the header, with "10" passed as given, and
        // the body is decoded back.
        String recv = super.recv(inputStream);
        try {
            // 转字节后按报文头长度读取报文体
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recv.getBytes(RequestContextUtils.getCharset()));
            byte[] bytes = PsbcSocketUtil.readTcpByte(byteArrayInputStream, "10", RequestContextUtils.getCharset());
            return new String(bytes, RequestContextUtils.getCharset());
        } catch (UnsupportedEncodingException e) {
            // With an unsupported charset the error is only logged, and an empty string is
            // returned, which parse then receives.
            log.info("不支持的字符集", e);
        }
        return "";
    }
}
