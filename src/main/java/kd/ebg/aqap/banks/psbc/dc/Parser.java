/*
 * Handles bank responses: getXmlMsg strips the transport header and any surrounding text to leave
 * the XML from <root> through </root>, and checkResponse lifts the Head return code and message
 * into a BankResponse. read and read2String read fixed-length byte fields from a stream. Failures
 * are raised as service exceptions with localized messages instead of returning null.
 */
package kd.ebg.aqap.banks.psbc.dc;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.util.DomHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class Parser {

    /**
     * Only copies OpRetCode and OpRetMsg; deciding whether the code means success is left to the
     * caller. tips is used only to label the required return code in error text.
     */
    public static BankResponse checkResponse(Element element, String tips) {
        Element Head = DomHelper.getChildElementNotNull(element, "Head");
        String OpRetCode = DomHelper.getChildTextNotNull(Head, "OpRetCode", String.format(ResManager.loadKDString("%s 返回码", "Parser_9", "ebg-aqap-banks-psbc-dc", new Object[0]), tips));
        String OpRetMsg = DomHelper.getChildTextNullAsBlank(Head, "OpRetMsg");
        BankResponse bankResponse = new BankResponse();
        bankResponse.setResponseCode(OpRetCode);
        bankResponse.setResponseMessage(OpRetMsg);
        return bankResponse;
    }

    public static String getXmlMsg(InputStream inputStream) {
        String rspStr = IOUtils.readFully(inputStream);
        if (StringUtils.isEmpty(rspStr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应为空。", "Parser_1", "ebg-aqap-banks-psbc-dc", new Object[0]));
        } else if (rspStr.length() < 10) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应报文小于10，符合通讯报文格式，无法获取XML报文。", "Parser_2", "ebg-aqap-banks-psbc-dc", new Object[0]));
        } else {
            // Slicing from the first <root> to the end of the first </root> drops the header
            // without parsing its length field. For example, "00045" + "0" + "0000" +
            // "<root>...</root>" returns the text starting at index 10.
            int startIndex = rspStr.indexOf("<root>");
            if (-1 == startIndex) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文中不包含<root>节点,报文不完整(不符合XML规范).", "Parser_3", "ebg-aqap-banks-psbc-dc", new Object[0]));
            } else {
                int endIndex = rspStr.indexOf("</root>");
                if (-1 != endIndex) {
                    endIndex += "</root>".length();
                    String xmlStr = rspStr.substring(startIndex, endIndex);
                    if (StringUtils.isEmpty(xmlStr)) {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("读取到的XML报文为空。", "Parser_5", "ebg-aqap-banks-psbc-dc", new Object[0]));
                    } else {
                        return xmlStr;
                    }
                } else {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文中不包含</root>节点,报文不完整(不符合XML规范).", "Parser_4", "ebg-aqap-banks-psbc-dc", new Object[0]));
                }
            }
        }
    }

    /**
     * Decodes exactly length bytes with the given charset and trims the result, and an empty
     * result becomes "". Service exceptions from read pass through unchanged so they are not
     * wrapped twice.
     */
    public static String read2String(DataInputStream dis, int length, String encoding) {
        try {
            String str = new String(read(dis, length), encoding);
            if (StringUtils.isEmpty(str)) {
                str = "";
            } else {
                str = str.trim();
            }

            return str;
        } catch (EBServiceException ex) {
            throw ex;
        } catch (UnsupportedEncodingException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持%s字符编码。", "Parser_10", "ebg-aqap-banks-psbc-dc", new Object[0]), encoding), e);
        }
    }

    public static byte[] read(DataInputStream dis, int length) {
        byte[] bytes = new byte[length];

        try {
            // readFully blocks until the array is filled, and a stream that ends early raises
            // EOFException, an IOException that is wrapped here. A length of zero returns an empty
            // array without reading.
            dis.readFully(bytes);

            return bytes;
        } catch (IOException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("读取流失败,IOException;%s", "Parser_11", "ebg-aqap-banks-psbc-dc", new Object[0]), e.getMessage()), e);
        }
    }
}
