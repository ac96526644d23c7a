/*
 * Queries the current balance of one account. pack writes the account and the currency into a
 * Param element under a root whose transaction code depends on the configured interface version,
 * then wraps the XML with Packer.createCommonMsg. parse validates the reply through
 * Parser.checkResponse and throws unless the code is "00". It then returns one BalanceInfo stamped
 * with the current time. configFactory adds an XML content type on top of the inherited connection
 * setup.
 */
package kd.ebg.aqap.banks.psbc.dc.service.balance;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.psbc.dc.Packer;
import kd.ebg.aqap.banks.psbc.dc.Parser;
import kd.ebg.aqap.banks.psbc.dc.util.DomHelper;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.util.ShowTipUtil;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    @Override
    public String pack(BankBalanceRequest request) {
        // The code is 2000 when the bank config reports version 3 and 1000 otherwise, so one Param
        // layout serves both interface versions.
        String balanceTransCode = getBalanceTransCode();
        Element root = Packer.createReqRootElement(balanceTransCode);
        Element Param = JDomUtils.addChild(root, "Param");
        JDomUtils.addChild(Param, "Query_Account", request.getAcnt().getAccNo());
        JDomUtils.addChild(Param, "Currency", request.getBankCurrency());
        JDomUtils.addChild(Param, "Reserved1", "");
        JDomUtils.addChild(Param, "Reserved2", "");
        JDomUtils.addChild(Param, "Reserved3", "");
        JDomUtils.addChild(Param, "Reserved4", "");
        // The same context charset serializes this request and decodes the reply in parse.
        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2String(root, encoding);

        return Packer.createCommonMsg(xmlStr);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        // Parser.checkResponse receives the parsed root and the localized query name, which is the
        // same text getBizDesc returns.
        BankResponse bankResponse = Parser.checkResponse(root, ResManager.loadKDString("账户当前余额查询。",
                "TodayBalanceImpl_0", "ebg-aqap-banks-psbc-dc",
                new Object[0]));
        // The match ignores case, unlike the history query's exact check; any other code throws
        // with the bank's code and message.
        if (!"00".equalsIgnoreCase(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(bankResponse.getResponseCode(),
                    bankResponse.getResponseMessage()));
        }
        Element Param = DomHelper.getChildElementNotNull(root, "Param");
        String Balance = Param.getChildTextTrim("Balance");
        List<BalanceInfo> balanceInfos = new ArrayList<>(1);
        BalanceInfo balance = new BalanceInfo();
        balance.setBankAcnt(request.getAcnt());
        // The reply carries no date that is read, so the balance time is the local clock at the
        // moment of parsing.
        balance.setBalanceDateTime(LocalDateTime.now());
        String Usable_Balance = Param.getChildTextTrim("Usable_Balance");
        // Usable_Balance is optional, and when present it is divided by 100, so "500" gives 5.
        // Balance is passed raw, together with 100, to the inherited setCurrentBalance.
        if (StringUtils.isNotEmpty(Usable_Balance)) {
            balance.setAvailableBalance(BigDecimalHelper.div(Usable_Balance, "100.00"));
        }
        setCurrentBalance(balance, Balance, 100);
        balance.setBankCurrency(request.getBankCurrency());
        balanceInfos.add(balance);
        return new EBBankBalanceResponse(balanceInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Unlike the history query's short code, this biz code is a localized descriptive string.
        return ResManager.loadKDString("1.7.1 账户当前余额查询（1000）",
                "TodayBalanceImpl_8",
                "ebg-aqap-banks-psbc-dc",
                new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户当前余额查询。",
                "TodayBalanceImpl_0",
                "ebg-aqap-banks-psbc-dc",
                new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The inherited configuration runs first, and then the Content-Type header is set to
        // text/xml.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml");
    }

    private String getBalanceTransCode() {//账户余额查询交易码，区分接口版本1000或2000
        boolean isVersion3 = BankBusinessConfig.isVersion3();
        if (isVersion3) {
            return "2000";
        }
        return "1000";
    }
}
