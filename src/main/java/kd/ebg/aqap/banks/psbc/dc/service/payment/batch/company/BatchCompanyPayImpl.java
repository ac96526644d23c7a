/*
 * Sends a batch corporate payment in two steps. pack first builds the batch file with FilePacker
 * and uploads it through CommonFileUtils. It then builds the 2025 XML request naming that file and
 * stamps the file name on every payment, so BatchCompanyQueryPayImPl can query the result with
 * 2026. Only the first payment's account is sent as the payer, and parse delegates the bank's
 * reply to PayParser.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment.batch.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.Packer;
import kd.ebg.aqap.banks.psbc.dc.PsbcDcMetaDateImpl;
import kd.ebg.aqap.banks.psbc.dc.service.payment.PayParser;
import kd.ebg.aqap.banks.psbc.dc.service.payment.batch.FilePacker;
import kd.ebg.aqap.banks.psbc.dc.util.CommonFileUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchCompanyPayImpl extends AbstractPayImpl implements IPay {
    private final static Logger log = LoggerFactory.getLogger(BatchCompanyPayImpl.class);
    /**
     * Up to 500 payments go in one request, the same limit the query side reports.
     */
    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return BatchCompanyQueryPayImPl.class;
    }

    @Override
    public String getDeveloper() {
        return "Alex";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("1.7.12  批量转账文件接收(2025-对公),查询结果使用2026", "BatchCompanyPayImpl_0", "ebg-aqap-banks-psbc-dc", new Object[]{});
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量对公支付", "BatchCompanyPayImpl_1", "ebg-aqap-banks-psbc-dc", new Object[]{});
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // The first payment supplies the payer account and is passed to the file naming. An empty
        // array fails here with ArrayIndexOutOfBoundsException.
        PaymentInfo one = paymentInfos[0];

        // 生成并上传2025接口的批量文件
        String fileName = FilePacker.get2025FileName(one);
        // The file holds every payment in the request, not just the first.
        String fileContent = FilePacker.pack2025File(paymentInfos);
        log.info("2025接口打包文件名:" + fileName);
        log.info("2025接口打包文件内容:" + fileContent);
        // The upload must succeed before the request is built. Any exception is wrapped in a
        // service exception that keeps the cause, so no 2025 message is returned for a file that
        // was not uploaded.
        try {
            new CommonFileUtils().uploadFile(fileName, fileContent);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("2025上传批量代发文件失败。", "BatchCompanyPayImpl_2", "ebg-aqap-banks-psbc-dc", new Object[]{}), e);
        }
        final Element root = Packer.createReqRootElement("2025");
        Element Param = JDomUtils.addChild(root, "Param");
        JDomUtils.addChild(Param, "Cust_Acct", one.getAccNo());// 付款账号
        // This is the group number from bank parameters, the same value that starts the file name.
        JDomUtils.addChild(Param, "Merch_Id", RequestContextUtils.getBankParameterValue(PsbcDcMetaDateImpl.GROUPNUM));// 平台(代付主客户)帐户
        JDomUtils.addChild(Param, "Ope_Code", "??"); // 操作代码
        // The file name matches the uploaded name, so the request points to that file.
        JDomUtils.addChild(Param, "File_Name", fileName); // 文件名
        JDomUtils.addChild(Param, "Reserved1", "");// Reserved1
        JDomUtils.addChild(Param, "Reserved2", "");// Reserved2
        JDomUtils.addChild(Param, "Reserved3", "");// Reserved3
        JDomUtils.addChild(Param, "Reserved4", "");// Reserved4

        // 记录文件名，查询结果时使用
        for(int i = 0 ; i< paymentInfos.length; i++){
            PaymentInfoSysFiled.set(paymentInfos[i], FilePacker.FILENAME, fileName);
        }

        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2String(root, encoding);
        return Packer.createCommonMsg(xmlStr);
    }


    @Override
    public void configFactory(ConnectionFactory cf) {
        super.configFactory(cf);
        // Adds a text/xml Content-Type on top of the base connection setup, because the body is
        // XML.
        cf.setHttpHeader("Content-Type", "text/xml");
    }


    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        // Reply handling is shared through PayParser.
        return new PayParser().parser(bankPayRequest, responseStr);
    }

}
