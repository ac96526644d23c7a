/*
 * Fetches a PSBC account's transaction details for a date range, one page at a time. For each
 * page, doBiz builds a 3108 request with packDetail, sends it over a new connection, reads the
 * reply with recv and converts the reply's RecordSet into DetailInfo objects with parseDetail. A
 * DetailPage object supplies the first page tag, derives the next tag from each reply and decides
 * when to stop. One countMap is shared by all pages, so receipt numbers that repeat anywhere in
 * the query get numbered suffixes. pack and parse return null, and match enables this class only
 * when the bank config says details are paged.
 */
package kd.ebg.aqap.banks.psbc.dc.service.detail;

import com.google.common.collect.Lists;

import java.io.InputStream;
import java.io.OutputStream;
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
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailPageImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

	private EBGLogger logger = EBGLogger.getInstance().getLogger(DetailPageImpl.class);

	@Override
	public String pack(BankDetailRequest detailRequest) {
		return null;
	}

	@Override
	public EBBankDetailResponse parse(BankDetailRequest detailRequest, String responseStr) {
		return null;
	}

	@Override
	public EBBankDetailResponse doBiz(BankDetailRequest request) {
		// Collects the rows of every page; the capacity of 1 is only an initial size.
		List<DetailInfo> detailList = new ArrayList<>(1);
		try {
			DetailPage page = new DetailPage();

			String pageTag = page.getFirstPageTag();

			String rspStr = null;

			String bizSeqId = request.getHeader().getBizSeqID();
			// Kept outside the loop so that duplicate receipt numbers are counted across all
			// pages, not per page.
			Map<String, Integer> countMap = new HashMap<>(16);
			// A do-while, so the first page is always requested; the loop stops when isLastPage
			// accepts the tag derived from the latest reply.
			do {
				String rqstStr = packDetail(request, pageTag);

				super.setDetailImpl();

				ConnectionFactory factory = getConnectionFactory();
				// Each page opens its own connection; try-with-resources closes both streams
				// before the next page is requested.
				IConnection conn = getConnection(factory);

				openConnection(conn);
				try (OutputStream os = getOutputStream(conn);){

					send(os, rqstStr);

					try (InputStream is = getInputStream(conn);){

						rspStr = recv(is, bizSeqId);

						// parseDetail throws on a non-"00" bank code, a mismatched account, a bad
						// date or an unknown flag, which ends the loop and discards rows gathered
						// from earlier pages.
						detailList.addAll(parseDetail(request, rspStr, countMap));

						// The next tag is taken from the raw reply text before the loop condition
						// tests it.
						pageTag = page.getNextPageTag(rspStr);
					} 
				} 
			} while (!page.isLastPage(pageTag));

			return new EBBankDetailResponse(detailList);
		} catch (Exception e) {
			// Every failure is rethrown as a service exception; a partial list is never returned.
			throw EBExceiptionUtil.serviceException(e);
		}
	}

	@Override
	public String recv(InputStream inputStream, String bizSeqId) {

		// Reads the reply bytes through PsbcSocketUtil and decodes them with the same request
		// charset used for the request.
		byte[] bytes = PsbcSocketUtil.readTcpByte(inputStream, "10", RequestContextUtils.getCharset());

		String rspStr = "";

		// If the charset is unsupported, the error is only logged and an empty string is returned.
		try {
			rspStr = new String(bytes, RequestContextUtils.getCharset());
		} catch (UnsupportedEncodingException e) {
			logger.error("不支持的字符集", e);
		}
		return rspStr;
	}

	private String packDetail(BankDetailRequest request, String pageTag) {
		// Builds the request: account, begin and end dates as yyyyMMdd, the page tag as PageNo,
		// the fixed page size as PageNum and four empty reserved fields. The XML is then
		// serialized in the request charset and wrapped by Packer.createCommonMsg.
		Element root = Packer.createReqRootElement(DETAIL_PAGE_TRANS_CODE);
		Element Param = JDomUtils.addChild(root, "Param");
		JDomUtils.addChild(Param, "Query_Account", request.getAcnt().getAccNo());
		JDomUtils.addChild(Param, "Begin_Date",
				request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
		JDomUtils.addChild(Param, "End_Date",
				request.getEndDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
		JDomUtils.addChild(Param, "PageNo", pageTag);
		JDomUtils.addChild(Param, "PageNum", PAGE_SIZE);
		JDomUtils.addChild(Param, "Reserved1", "");
		JDomUtils.addChild(Param, "Reserved2", "");
		JDomUtils.addChild(Param, "Reserved3", "");
		JDomUtils.addChild(Param, "Reserved4", "");

		String encoding = RequestContextUtils.getCharset();
		String xmlStr = JDomUtils.root2String(root, encoding);

		return Packer.createCommonMsg(xmlStr);
	}

	private List<DetailInfo> parseDetail(BankDetailRequest request, String rspStr, Map<String, Integer> countMap) {
		Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());

		BankResponse bankResponse = Parser
				.checkResponse(root,
						ResManager.loadKDString("指定日期交指易明细查询", "DetailPageImpl_0",
								"ebg-aqap-banks-psbc-dc", new Object[0]));
		// Only the code "00" counts as success; the error text joins the account number with the
		// bank's code and message.
		if (!"00".equalsIgnoreCase(bankResponse.getResponseCode())) {
			throw EBExceiptionUtil.serviceException(String.format(
					ResManager.loadKDString("查询账户账号%1$s交易明细失败，银行返回交易状态[%2$s]。", "DetailPageImpl_17",
							"ebg-aqap-banks-psbc-dc", new Object[0]),
					request.getAcnt().getAccNo(), StringUtils.catWithSpace(
							bankResponse.getResponseCode(), bankResponse.getResponseMessage())));
		}

		Element Param = DomHelper.getChildElementNotNull(root, "Param");

		List<Element> RecordSet = Param.getChildren("RecordSet");
		// A page without RecordSet elements yields an empty list, not an error.
		if (RecordSet.size() == 0) {
			return Lists.newArrayListWithCapacity(1);
		}

		List<DetailInfo> totalList = new ArrayList<>(16);

		for (int i = 0; i < RecordSet.size(); i++) {
			Element record = RecordSet.get(i);

			String Cust_Acct = DomHelper.getChildTextNotNull(record, "Cust_Acct",
					ResManager.loadKDString("交易账号", "DetailPageImpl_4", "ebg-aqap-banks-psbc-dc", new Object[0]));
			String tempCust_Acct = Cust_Acct;
			// Allows the bank to append five extra characters to the account. For example, a
			// 19-character request account matches a 24-character Cust_Acct if the first 19
			// characters are equal. Any other length difference is compared unchanged, and the
			// comparison ignores case.
			if ((Cust_Acct.length() != request.getAcnt().getAccNo().length())
					&& (request.getAcnt().getAccNo().length() + 5 == Cust_Acct.length())) {
				tempCust_Acct = Cust_Acct.substring(0, Cust_Acct.length() - 5);
			}

			if (!tempCust_Acct.equalsIgnoreCase(request.getAcnt().getAccNo())) {
				EBServiceException exception = EBExceiptionUtil
						.serviceException(String.format(ResManager.loadKDString("银行返回账号(%1$s)和请求账号(%2$s)不符。",
								"DetailPageImpl_18", "ebg-aqap-banks-psbc-dc", new Object[0]), Cust_Acct,
								request.getAcnt().getAccNo()));

				// The exception is logged before being thrown, so one foreign record aborts the
				// whole query.
				logger.info("", exception);

				throw exception;
			}

			String Name = DomHelper.getChildTextNullAsBlank(record, "Name");
			String Account = DomHelper.getChildTextNotNull(record, "Account",
					ResManager.loadKDString("对方账号", "DetailPageImpl_8", "ebg-aqap-banks-psbc-dc", new Object[0]));
			String Bank = DomHelper.getChildTextNullAsBlank(record, "Bank");

			String Amount = DomHelper.getChildTextNotNull(record, "Amount",
					ResManager.loadKDString("发生金额", "DetailPageImpl_9", "ebg-aqap-banks-psbc-dc", new Object[0]));
			String Balance = DomHelper.getChildTextNullAsBlank(record, "Balance");

			String Flag = DomHelper.getChildTextNotNull(record, "Flag",
					ResManager.loadKDString("转出转入标志", "DetailPageImpl_10", "ebg-aqap-banks-psbc-dc", new Object[0]));
			String Trans_Date = DomHelper.getChildTextNotNull(record, "Trans_Date",
					ResManager.loadKDString("转账日期", "DetailPageImpl_11", "ebg-aqap-banks-psbc-dc", new Object[0]));
			String Trans_Time = DomHelper.getChildTextNotNull(record, "Trans_Time",
					ResManager.loadKDString("转账时间", "DetailPageImpl_12", "ebg-aqap-banks-psbc-dc", new Object[0]));
			String Usage = DomHelper.getChildTextNullAsBlank(record, "Usage");
			String Remark = DomHelper.getChildTextNullAsBlank(record, "Remark");

			// The EnterpriseID value is read and then discarded.
			DomHelper.getChildTextNullAsBlank(record, "EnterpriseID");

			DetailInfo detail = new DetailInfo();
			// The own account number, account name and currency come from the request, not from
			// the reply.
			detail.setAccNo(request.getAcnt().getAccNo());
			detail.setAccName(request.getAcnt().getAccName());

			detail.setOppAccNo(Account);
			detail.setOppAccName(Name);
			detail.setOppBankName(Bank);
			detail.setCurrency(request.getBankCurrency());
			try {
				// Trans_Date is required. An empty Trans_Time means midnight; for example,
				// Trans_Time "093015" gives 09:30:15 on Trans_Date. Any parse failure is wrapped
				// with its message.
				if (StringUtils.isEmpty(Trans_Date)) {
					throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行未提供转账日期，无法确定交易日期。",
							"DetailPageImpl_13", "ebg-aqap-banks-psbc-dc", new Object[0]));
				}
				if (!StringUtils.isEmpty(Trans_Time)) {
					detail.setTransDate(
							LocalDate.parse(Trans_Date, DateTimeFormatter.ofPattern("yyyyMMdd")));
					detail.setTransTime(LocalDateTime.parse(Trans_Date + Trans_Time,
							DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
				} else {
					detail.setTransDate(
							LocalDate.parse(Trans_Date, DateTimeFormatter.ofPattern("yyyyMMdd")));
					detail.setTransTime(LocalDateTime.parse(Trans_Date + "000000",
							DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
				}
			} catch (Exception e) {
				throw EBExceiptionUtil.serviceException(
						String.format(ResManager.loadKDString("交易时间转换异常:%s。", "DetailPageImpl_19",
								"ebg-aqap-banks-psbc-dc", new Object[0]), e.getMessage()),
						e);
			}

			// The bank sends amounts in cents. Flag "1" is a credit and "0" is a debit, so Amount
			// "12345" becomes 123.45 on that side and zero on the other. Any other flag stops the
			// query.
			if ("1".equalsIgnoreCase(Flag)) {
				detail.setCreditAmount(BigDecimalHelper.div(Amount, "100.00"));
				detail.setDebitAmount(PackerUtils.ZERO);
			} else if ("0".equalsIgnoreCase(Flag)) {
				detail.setCreditAmount(PackerUtils.ZERO);
				detail.setDebitAmount(BigDecimalHelper.div(Amount, "100.00"));
			} else {
				EBServiceException ex = EBExceiptionUtil
						.serviceException(String.format(ResManager.loadKDString("返回了未知的借贷标志:%s。",
								"DetailPageImpl_20", "ebg-aqap-banks-psbc-dc", new Object[0]), Flag));

				logger.info("", ex);

				throw ex;
			}

			// A blank Balance leaves the balance unset; otherwise it is also divided by 100.
			if (!"".equals(Balance)) {
				detail.setBalance(BigDecimalHelper.div(Balance, "100.00"));
			}

			detail.setExplanation(Usage);

			// A Remark containing "_KD_" is split by BizNoUtil into an id and a message. The id
			// becomes the kdFlag, the payBankDetailSeqID and the KDRetFlag system field. In both
			// branches, the remark text fills the explanation only when Usage was empty.
			if (!StringUtils.isEmpty(Remark)) {
				int index = Remark.indexOf("_KD_");
				if (index != -1) {
					String bankDetailSeqId = BizNoUtil.getId(Remark);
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

			// The JSON is built from the whole record element, and the receipt number is derived
			// from the account, Trans_Date and this JSON.
			String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(record);
			detail.setJsonMap(jsonStr);

			String accNo = request.getAcnt().getAccNo();

			String receiptNo = MatchRule.getInstance().getReceiptNo(accNo, Trans_Date, jsonStr);
			// The first occurrence keeps the plain number and stores 0. The second becomes
			// "…-0001", the third "…-0002", and so on, continuing across pages.
			if (countMap.containsKey(receiptNo)) {
				int count = countMap.get(receiptNo) + 1;
				countMap.put(receiptNo, count);
				receiptNo = receiptNo + "-" + String.format("%04d", count);
			} else {
				countMap.put(receiptNo, 0);
			}
			detail.setReceiptNo(receiptNo);

			totalList.add(detail);
		}

		return totalList;
	}

	@Override
	public boolean match(BankDetailRequest request) {
		// This paged implementation is chosen only when the bank configuration enables paged
		// detail queries.
		return BankBusinessConfig.isDetailWithPage();
	}

	/**
	 * This transaction code is used both as the request root code and as the value returned by
	 * getBizCode.
	 */
	private static final String DETAIL_PAGE_TRANS_CODE = "3108";

	/**
	 * Sent as the PageNum value in every request.
	 */
	private static final String PAGE_SIZE = "500";

	@Override
	public String getDeveloper() {
		return "";
	}

	@Override
	public String getBizCode() {
		return DETAIL_PAGE_TRANS_CODE;
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("指定日期交易明细分页查询（3108）。", "DetailPageImpl_16", "ebg-aqap-banks-psbc-dc", new Object[0]);
	}

	@Override
	public void configFactory(ConnectionFactory factory) {
		// Keeps the parent configuration and then sets the Content-Type header to text/xml.
		super.configFactory(factory);
		factory.setHttpHeader("Content-Type", "text/xml");
	}

}
