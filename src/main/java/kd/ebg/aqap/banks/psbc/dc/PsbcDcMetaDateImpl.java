/*
 * Describes the direct-connect channel for Postal Savings Bank of China to the bank framework. It
 * sets the transport, charset and port label, the bank names and ID, and two optional login
 * fields. It also lists the service classes that do balance, detail and payment work, and gives
 * the rules for building detail numbers and removing duplicate details. Its methods share no
 * state; each one either calls the inherited template setters or returns a newly built list, map
 * or config object.
 */
package kd.ebg.aqap.banks.psbc.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.psbc.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.psbc.dc.service.detail.DetailImpl;
import kd.ebg.aqap.banks.psbc.dc.service.detail.DetailPageImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.allocation.AllocationQueryPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.batch.company.BatchCompanyPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.batch.company.BatchCompanyQueryPayImPl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.company.authorized.AuthorizedPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.company.authorized.AuthorizedQueryPayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.income.IncomePayImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.income.IncomeQueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class PsbcDcMetaDateImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    public static final String OUT_SYS_CODE = "Outsys_Code";
    public static final String frontProxy_ip = "frontProxy_ip";
    public static final String frontProxy_port = "frontProxy_port";
    public static final String frontProxy_timeOut = "frontProxy_timeOut";
    public static final String GROUPNUM = "groupNum";

    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("TCP");
        // The value 3 is passed unchanged; its unit is decided by the template.
        this.setTimeOut(3);
        // GBK is set as the charset, so text in bank messages must be representable in GBK.
        this.setCharSet("GBK");
        // Only the port name label is set on the builder, under a localized resource key.
        this.builder().portName(
                new MultiLangEnumBridge("通讯端口号", "PsbcDcMetaDateImpl_0", "ebg-aqap-banks-psbc-dc")).build();

    }

    /**
     * 配置版本相关信息
     */
    @Override
    public void metaDataInit() {
        // Bank name and description both load key PsbcDcMetaDateImpl_1, so they always show the
        // same localized text.
        this.setBankName(ResManager.loadKDString("中国邮政储蓄银行", "PsbcDcMetaDateImpl_1", "ebg-aqap-banks-psbc-dc"));
        this.setBankVersionID("PSBC_DC");
        this.setBankShortName("PSBC");
        this.setBankVersionName(ResManager.loadKDString("中国邮政储蓄银行直联版",
                "PsbcDcMetaDateImpl_2", "ebg-aqap-banks-psbc-dc"));
        this.setDescription(ResManager.loadKDString("中国邮政储蓄银行",
                "PsbcDcMetaDateImpl_1", "ebg-aqap-banks-psbc-dc"));
        // No key names are registered for this channel.
        this.setKeyNames(Lists.newArrayList());
    }

    /**
     * 配置银行登陆信息
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Two login fields are offered: group number and outside-system code. Each has an empty
        // default and is made nullable, so either may be left blank. The hint for the
        // outside-system code says it has seven characters and comes from the bank.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(
                GROUPNUM, new MultiLangEnumBridge("集团客户号", "PsbcDcMetaDateImpl_3", "ebg-aqap-banks-psbc-dc"),
                new MultiLangEnumBridge("请填入签约时银行提供的集团客户号", "PsbcDcMetaDateImpl_4", "ebg-aqap-banks-psbc-dc"), "").set2Nullable(),
                BankLoginConfigUtil.getMlBankLoginConfig(
                        OUT_SYS_CODE,
                        new MultiLangEnumBridge("外系统代码", "PsbcDcMetaDateImpl_5", "ebg-aqap-banks-psbc-dc"),
                        new MultiLangEnumBridge("7位，银行方提供，可为空", "PsbcDcMetaDateImpl_6", "ebg-aqap-banks-psbc-dc"), "").set2Nullable());

    }

    /**
     * 配置功能实现类
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Registers fifteen services: today and historical balance, detail and paged detail,
        // payment pretreatment, and a paired submit and query class for income, company,
        // authorized, allocation and batch company payments. Each submit class needs its query
        // class listed here as well.
        return Lists.newArrayList(
                TodayBalanceImpl.class,
                DetailImpl.class,
                HisBalanceImpl.class,
                IncomePayImpl.class,
                IncomeQueryPayImpl.class,
                CompanyPayImpl.class,
                CompanyQueryPayImpl.class,
                AuthorizedPayImpl.class,
                AuthorizedQueryPayImpl.class,
                AllocationPayImpl.class,
                AllocationQueryPayImpl.class,
                BatchCompanyPayImpl.class,
                BatchCompanyQueryPayImPl.class,
                DetailPageImpl.class,
                PretreatmentImpl.class
        );
    }

    /**
     * 配置批次号IDcreator实现类
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // An empty list means no bank-specific batch sequence ID creator is registered.
        return Lists.newArrayList();
    }

    /**
     * 配置流水号IDcreator实现类
     */
    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // An empty list means no bank-specific detail sequence ID creator is registered.
        return Lists.newArrayList();
    }

    /**
     * 配置银行属性
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig from this package is built on every call.
        return new BankBusinessConfig();
    }

    /**
     * 流水号唯一性标识规则配置
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Only the "default" rule set is defined.
        Map<String, Map<String, String>> result = new HashMap<>(16);

        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "oppAccNo");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "Amount");
        ruleMap.put("cdFlag", "cdFlag");
        // Every other entry maps a field to the same name, but serialNo takes its value from
        // EnterpriseID.
        ruleMap.put("serialNo", "EnterpriseID");

        result.put("default", ruleMap);
        return result;
    }

    /**
     * 明细去重规则配置
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {
        // A LinkedHashMap keeps the keys in insertion order: accNo, then Trans_Date, then
        // Reserved2.
        Map<String, String> result = new LinkedHashMap<>(16);

        // All three fields are compared as strings when checking two details for duplicates.
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("Trans_Date", DetailUniqueTypeEnum.STRING.getType());
        result.put("Reserved2", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

}
