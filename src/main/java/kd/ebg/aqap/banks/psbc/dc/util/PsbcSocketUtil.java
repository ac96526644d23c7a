/*
 * Reads a framed reply from a TCP stream. Each frame starts with a 10-byte header: its first five
 * characters give the body length in decimal, and its sixth character is a continuation flag.
 * Frames are read until that flag is "0", and their bodies are joined into one byte array.
 */
package kd.ebg.aqap.banks.psbc.dc.util;

import java.io.EOFException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class PsbcSocketUtil {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(PsbcSocketUtil.class);

    /**
     * 参数说明:headLength 报文头类型，仅支持 10:10字节报文头；
     * coding:报文编码方式；
     *
     */
    public static byte[] readTcpByte(InputStream in, String headLength, String coding) {
        byte[] message = new byte[0];
        try {
            // Only "10" is accepted, after trimming and ignoring case. Any other header type is
            // logged and yields an empty array.
            if (headLength.trim().equalsIgnoreCase("10")) {
                message = read10_all(in, coding);
                return message;
            } else {
                log.error("报文头配置错误![" + headLength + "]");
                return new byte[0];
            }
        } catch (Exception e) {
            log.error("读取报文异常", e);
        }
        // Reached only after read10_all threw, so the caller gets an empty array rather than an
        // exception.
        return message;
    }

    // 按10字节报文头循环读取报文，直到报文头第6位为0
    public static byte[] read10_all(InputStream in, String coding) throws Exception {
        byte[] head = null;
        byte[] buff = null;
        byte[] message = null;

        int totalLen = 0;
        List<byte[]> bodies = new ArrayList<byte[]>();

        try {
            String headStr;
            // Example: a header "000121" followed by four more bytes reads 12 body bytes and
            // continues. A next header "000030" reads 3 bytes and stops, for a total of 15.
            do {
                // 读取10长度报文头
                head = Read_n(in, 10);
                // 识别报文头长度信息
                int len = identifyHeadLen(head, coding);
                buff = Read_n(in, len);
                totalLen = totalLen + len;
                bodies.add(buff);
                headStr = new String(head, coding);
            } while (!headStr.substring(5, 6).equalsIgnoreCase("0"));
        } catch (Exception e) {
            log.error("读取报文异常");
            throw e;
        }
        // Bodies are kept separate until the end, because the total length is known only after the
        // last frame.
        message = new byte[totalLen];
        int n = 0;
        for (byte[] b : bodies) {
            System.arraycopy(b, 0, message, n, b.length);
            n = n + b.length;
        }
        return message;
    }

    private static int identifyHeadLen(byte[] head, String coding) throws UnsupportedEncodingException {
        String headstring = new String(head, coding);

        // Non-digit characters make parseInt throw, which ends the read through read10_all. A
        // header of "00000" gives a zero-length body.
        String length = headstring.substring(0, 5);
        int len = Integer.parseInt(length);

        return len;
    }

    /**
     * 从输入流中读取 len 个字节，流提前结束时抛出异常
     */
    public static byte[] Read_n(InputStream in, int len) {
        byte[] buffer = new byte[len];
        int nIdx = 0;// 已经读取到的数据长度
        int nTotalLen = buffer.length;// 需要读取出的数据长度
        int nReadLen = 0;// 实际读取的数据长度
        try {
            while (nIdx < nTotalLen) {
                // End of stream, or a zero-byte read, raises an EOFException reporting how many
                // bytes had arrived. It is rethrown as a service exception.
                if ((nReadLen = in.read(buffer, nIdx, nTotalLen - nIdx)) <= 0) {
                    throw new EOFException("目标读取长度:" + nTotalLen + ", 实际读取长度:" + nIdx);
                }
                nIdx += nReadLen;
            }
        } catch (Exception e) {
            log.error("出现IO异常！");
            throw EBExceiptionUtil.serviceException(e);
        }

        return buffer;
    }
}
