/*
 * Builds outgoing request messages: createReqRootElement makes the XML root with a Head block
 * whose fields depend on the configured version, and createCommonMsg prefixes the serialized XML
 * with a fixed ten-character header. Byte lengths and padding use the request context's charset,
 * so the header length matches the encoded body.
 */
package kd.ebg.aqap.banks.psbc.dc;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringFormater;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Packer {
    /**
     * Head children are added in this order: OpName; then, for V3 only, Outsys_Code and merch_id
     * from bank parameters; then OpDate as the current date in yyyyMMdd. Callers add the body
     * under the returned root.
     */
    public static Element createReqRootElement(String OpName) {
        Element root = new Element("root");
        Element Head = JDomUtils.addChild(root, "Head");
        JDomUtils.addChild(Head, "OpName", OpName);

        boolean isVersion3 = BankBusinessConfig.isVersion3();
        if (isVersion3) {
            JDomUtils.addChild(Head, "Outsys_Code", RequestContextUtils.getBankParameterValue(PsbcDcMetaDateImpl.OUT_SYS_CODE));
            JDomUtils.addChild(Head, "merch_id", RequestContextUtils.getBankParameterValue(PsbcDcMetaDateImpl.GROUPNUM));
        }
        JDomUtils.addChild(Head, "OpDate", DateTimeUtils.format(new Date(), "yyyyMMdd"));
        return root;
    }

    public static String createCommonMsg(String xmlStr) {
        return createCommonMsg(xmlStr, false);
    }

    // Header: 5-digit zero-padded byte length, more-message flag, then "0000", followed by the XML body
    public static String createCommonMsg(String xmlStr, boolean moreMsgFlag) {
        // The length counts encoded bytes, not characters, so a body with multibyte characters
        // yields a larger number than xmlStr.length(). For example, a 123-byte body gives the
        // header "00123" + "0" + "0000".
        int xmlStrLen = getLength(xmlStr);
        StringBuilder buffer = new StringBuilder();
        buffer.append(formatLen(String.valueOf(xmlStrLen), 5, '0'));
        if(moreMsgFlag){
            buffer.append("1");
        } else {
            buffer.append("0");
        }
        buffer.append("0000");
        buffer.append(xmlStr);
        return buffer.toString();
    }

    public static String formatLen(String orgStr, int expectedLength, char pad) {
        try {
            String encoding = RequestContextUtils.getCharset();
            return StringFormater.formatLen(orgStr, expectedLength, true, pad, encoding);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Encoding errors and a null msg both surface as a service exception that carries the
     * underlying message.
     */
    public static int getLength(String msg) {
        try {
            String encoding = RequestContextUtils.getCharset();
            return msg.getBytes(encoding).length;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("获取字符串长度发生异常：%s。", "Packer_1", "ebg-aqap-banks-psbc-dc", new Object[0]), e.getMessage()), e);
        }
    }
}
