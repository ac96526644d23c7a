/*
 * Builds GBK-encoded XML request messages, posts them over HTTP to a front proxy whose address,
 * port and timeout come from the bank parameters of the current request, and checks the XML reply.
 * uploadFile packs a file into a simulator message whose head comes from createHead, sends it
 * through sendAndRecv, then parses the reply with parseUploadFileXML. That parsing first checks
 * the head through parseHeader and then the business status in the body. A reply counts as
 * successful only when both codes match BIZ_SUCCESS, ignoring case.
 */
package kd.ebg.aqap.banks.psbc.dc.util;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.PsbcDcMetaDateImpl;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.apache.commons.codec.binary.Base64;
import org.jdom2.Element;

public class CommonFileUtils {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CommonFileUtils.class);
    /**
     * Both the head rspcode and the body status code are compared against this value, ignoring
     * case.
     */
    public static final String BIZ_SUCCESS = "BIZ_SUCCESS";
    /**
     * Sent as the bizType in the head of upload requests.
     */
    private static String uploadFile = "uploadFile";
    private static String downloadFile = "downloadFile";

    public static String sendAndRecv(String url, String param) {

        // The front-proxy IP is preferred; when it is empty, the plain "ip" bank parameter is used
        // instead.
        String ip = RequestContextUtils.getBankParameterValue(PsbcDcMetaDateImpl.frontProxy_ip);
        if (StringUtils.isEmpty(ip)) {
            ip = RequestContextUtils.getBankParameterValue("ip");
        }
        String portStr = RequestContextUtils.getBankParameterValue(PsbcDcMetaDateImpl.frontProxy_port);
        String timeOutStr = RequestContextUtils.getBankParameterValue(PsbcDcMetaDateImpl.frontProxy_timeOut);
        // This parse is outside the try, so a missing or non-numeric timeout throws
        // NumberFormatException to the caller.
        int timeOut = Integer.parseInt(timeOutStr);
        if (timeOut == 0) timeOut = 5;
        String result = "";
        try {
            // url is appended straight after the port, so an empty url targets the root of the
            // proxy.
            URL realUrl = new URL("http://" + ip + ":" + portStr + url);
            URLConnection conn = realUrl.openConnection();
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty(
                    "user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            // The output flag must be set before getOutputStream; on an HTTP connection it also
            // turns the request into a POST.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // The timeout setting is read as minutes: a value of 5 gives 1000 * 5 * 60 = 300000
            // ms.
            conn.setConnectTimeout(1000 * timeOut * 60);//设置超时
            // The request body must be fully written and flushed before getInputStream, which
            // sends the request and waits for the reply.
            try (PrintWriter out = new PrintWriter(conn.getOutputStream());) {
                out.print(param);
                out.flush();
                try (InputStream in = conn.getInputStream();) {
                    result = IOUtils.readFully(in, "GBK");
                }
            } catch (Exception e) {

            }
        } catch (Exception e) {
            logger.info(e.toString());
        }
        return result;
    }

    /**
     * Returns the status code of a successful upload. Any failure, including a rejected reply, is
     * rethrown as a service exception.
     */
    public String uploadFile(String fileName, String fileContent) {
        try {
            /* 打包上传文件报文 */
            String rqstStr = packUploadFileXMLWithBase64Encoded(fileName, fileContent.getBytes("GBK"));

            /* 发送上传文件报文 */
            String rspStr = sendAndRecv("", rqstStr);

            /* 解析上传文件返回报文 */
            return parseUploadFileXML(rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 打包上传文件报文
     * <simulator> <head> <reqDate/> <reqTime/> <bizType>uploadFile</bizType> <sequence/> </head> <body>
     * <reqPara> <fileName/> <fileContent>Base64编码的文件内容</fileContent> </reqPara> </body> </simulator>
     *
     * @param fileName
     * @param fileContent
     * @return
     */
    private String packUploadFileXMLWithBase64Encoded(String fileName, byte[] fileContent) {

        Element simulator = JDomUtils.createRoot("simulator");

        /* head */
        Element head = CommonFileUtils.createHead(CommonFileUtils.uploadFile);
        JDomUtils.addChild(simulator, head);

        /* body */
        Element body = JDomUtils.addChild(simulator, "body");

        /* reqPara */
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        JDomUtils.addChild(reqPara, "fileName", fileName);
        JDomUtils.addChild(reqPara, "fileContent", Base64.encodeBase64String(fileContent));

        // The whole message is serialized as GBK, matching the charset sendAndRecv uses to read
        // the reply.
        return JDomUtils.root2String(simulator, "GBK");
    }

    /**
     * 解析文件上传返回报文
     * <head> <rspcode/> <rspMsg/> </head> <body> <rspPara> <status>
     * <code/> <msg/> </status> </rspPara> </body>
     *
     * @param rspStr
     */
    private String parseUploadFileXML(String rspStr) {

        // The reply is parsed as GBK, the same charset sendAndRecv used to decode it.
        Element root = JDomUtils.string2Root(rspStr, "GBK");

        /* 应答头部 */
        BankResponse rsp = parseHeader(root);

        // A transport-level failure reported in the head stops parsing before the body is looked
        // at.
        if (!BIZ_SUCCESS.equalsIgnoreCase(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件上传异常 ,%1$s %2$s", "CommonFileUtils_4", "ebg-aqap-banks-psbc-dc", new Object[0]), rsp.getResponseCode(),
                    rsp.getResponseMessage()));
        }

        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        Element status = JDomUtils.getChildElementNotNull(rspPara, "status");
        // The code element is required; msg is optional and may be null in the error text.
        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code", ResManager.loadKDString("业务状态码", "CommonFileUtils_1", "ebg-aqap-banks-psbc-dc", new Object[0]));
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");
        // The head can succeed while the business status still reports failure, so this second
        // check is needed.
        if (!BIZ_SUCCESS.equalsIgnoreCase(ReturnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件上传失败 ,%1$s %2$s", "CommonFileUtils_5", "ebg-aqap-banks-psbc-dc", new Object[0]), ReturnCode, ReturnMsg));
        }

        return ReturnCode;
    }

    public static Element createHead(String bizType) {
        return createHead(bizType, Sequence.genSequence());
    }

    /**
     * Dates and times are formatted by DateTimeUtils, and seqno is written as given. The
     * one-argument overload supplies a fresh sequence from Sequence.genSequence.
     */
    public static Element createHead(String bizType, String seqno) {
        Element head = new Element("head");
        JDomUtils.addChild(head, "reqDate", DateTimeUtils.formatDate(new Date()));
        JDomUtils.addChild(head, "reqTime", DateTimeUtils.formatTime(new Date()));
        JDomUtils.addChild(head, "bizType", bizType);
        JDomUtils.addChild(head, "sequence", seqno);
        return head;
    }

    /**
     * Reads only the head element; rspcode is mandatory, and callers decide what the code means.
     */
    public static BankResponse parseHeader(Element root) {
        Element Head = JDomUtils.getChildElementNotNull(root, "head");
        String rspcode = JDomUtils.getChildTextNotNull(Head, "rspcode", ResManager.loadKDString("响应码", "CommonFileUtils_3", "ebg-aqap-banks-psbc-dc", new Object[0]));
        String rspMsg = JDomUtils.getChildTextNullAsBlank(Head, "rspMsg");//允许为空
        BankResponse response = new BankResponse();
        response.setResponseCode(rspcode);
        response.setResponseMessage(rspMsg);
        return response;
    }

}
