/*
 * Builds and parses the history balance query for one account and one day. pack puts the account,
 * the start date and the currency under a Param element of a transaction-2100 root, then wraps the
 * XML with Packer.createCommonMsg. parse rejects any Head return code other than "00" and turns
 * the Param balances into one BalanceInfo dated midnight of the requested day. Both methods use
 * the context charset, so the request and the reply share one encoding.
 */
package kd.ebg.aqap.banks.psbc.dc.service.balance;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.Packer;
import kd.ebg.aqap.banks.psbc.dc.util.DomHelper;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    @Override
    public String pack(BankBalanceRequest request) {
        // Packer builds the request root for code 2100; every query field is placed under the
        // Param child added next.
        Element root = Packer.createReqRootElement("2100");
        Element Param = JDomUtils.addChild(root, "Param");
        JDomUtils.addChild(Param, "Query_Account", request.getAcnt().getAccNo());
        // Only the start date is sent, as eight digits with no separators, and any end date on the
        // request is unused, which fits queryDays returning 1.
        JDomUtils.addChild(Param, "Begin_Date", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(Param, "Currency", request.getBankCurrency());
        // The four reserved fields are always written as empty elements.
        JDomUtils.addChild(Param, "Reserved1", "");
        JDomUtils.addChild(Param, "Reserved2", "");
        JDomUtils.addChild(Param, "Reserved3", "");
        JDomUtils.addChild(Param, "Reserved4", "");
        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2String(root, encoding);

        return Packer.createCommonMsg(xmlStr);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element Head = DomHelper.getChildElementNotNull(root, "Head");
        String OpRetCode = DomHelper.getChildTextNotNull(Head, "OpRetCode",//操作返回代码
                ResManager.loadKDString("账户历史余额查询返回码",
                        "HisBalanceImpl_9", "ebg-aqap-banks-psbc-dc",
                        new Object[0]));
        String OpRetMsg = DomHelper.getChildTextNullAsBlank(Head, "OpRetMsg");//操作返回信息
        // Any code other than exactly "00" stops parsing with a service exception built from the
        // bank's code and message.
        if (!"00".equals(OpRetCode)) {
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(OpRetCode, OpRetMsg));
        }
        Element Param = DomHelper.getChildElementNotNull(root, "Param");
        String Usable_Balance = Param.getChildTextTrim("Usable_Balance");//可用余额
        String currentBal = Param.getChildTextTrim("Balance");//账面余额

        //拼接响应信息
        BalanceInfo balance = new BalanceInfo();
        // The available balance is optional: if it is missing or empty it stays unset, otherwise
        // the bank figure is divided by 100, so "12345" becomes 123.45.
        if (StringUtils.isNotEmpty(Usable_Balance)) {
            balance.setAvailableBalance(BigDecimalHelper.div(Usable_Balance, "100.00")); //设置可用余额,单位：元
        }
        balance.setBankAcnt(request.getAcnt());//银行账号
        String date = request.getStartDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));//账户日期
        // Appending six zeros makes a yyyyMMddHHmmss string, so the balance time is 00:00:00 on
        // the queried day.
        balance.setBalanceDateTime(LocalDateTime.parse(date + "000000", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        setCurrentBalance(balance, currentBal, 100);//设置账面余额，单位：分
        balance.setBankCurrency(request.getBankCurrency());//币种

        List<BalanceInfo> resultList = new ArrayList<>(1);
        resultList.add(balance);
        return new EBBankBalanceResponse(resultList);
    }

    @Override
    public LocalDate limitDate() {
        // Returns null, so this implementation supplies no limit date.
        return null;
    }

    @Override
    public String getDeveloper() {
        return "kingdee";
    }

    @Override
    public String getBizCode() {
        return "CQRC17";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("CQRC17(历史余额)",
                "HisBalanceImpl_7",
                "ebg-aqap-banks-psbc-dc",
                new Object[0]);
    }

    @Override
    public int queryDays() {
        return 1;
    }
}
