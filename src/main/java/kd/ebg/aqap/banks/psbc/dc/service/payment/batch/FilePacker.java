/*
 * Produces the name and text of the batch file uploaded for the 2025 batch transfer.
 * get2025FileName joins the group number bank parameter, a fixed PZZ tag, today's MMdd and a
 * zero-padded sequence. pack2025File writes a count line, then one pipe-separated line per
 * payment. The sequence is a static counter shared by all callers in the JVM and advanced under
 * the class lock.
 */
package kd.ebg.aqap.banks.psbc.dc.service.payment.batch;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.ebg.aqap.banks.psbc.dc.PsbcDcMetaDateImpl;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * 文件打包
 */
public class FilePacker {

    /**
     * This is the key under which the generated file name is stored on each PaymentInfo, so the
     * result query can read it back.
     */
    public static final String FILENAME = "fileName";

    /**
     * The counter lives only in memory and is read and advanced only inside the synchronized
     * getPackFileSequence.
     */
    private static int sequence = 1;

    /**
     * 生成文件序号，不足五位时左补0，例如 00001
     */
    public static synchronized String getPackFileSequence(){
        // padNum is the count of zeros to prepend, chosen by how many digits sequence has. For 37,
        // 37/100 is 0 but 37/10 is 3, so padNum is 3 and the result is 00037. Values of 10000 and
        // up get no padding.
        int padNum = 4;
        if (sequence/10000 != 0){
            padNum = 0;
        }else if(sequence/1000 != 0){
            padNum = 1;
        }else if(sequence/100 != 0){
            padNum = 2;
        }else if(sequence/10 != 0){
            padNum = 3;
        }else {
            padNum = 4;
        }
        String temp = sequence + "";
        for (int i = 0; i < padNum; i++) {
            temp = "0" + temp;
        }
        // The counter advances after formatting, so the first call returns 00001.
        sequence++;
        return temp;
    }

    /**
     * 文件名：集团号 + PZZ + 当前日期(MMdd) + 文件序号 + .i
     */
    public static String get2025FileName(final PaymentInfo paymentInfo) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe and
        // this method is not synchronized.
        SimpleDateFormat packFilenameDateFormat = new SimpleDateFormat("MMdd");
        return RequestContextUtils.getBankParameterValue(PsbcDcMetaDateImpl.GROUPNUM) + "PZZ" + packFilenameDateFormat.format(new Date()) + getPackFileSequence() + ".i";
    }

    /**
     * 第一行为总笔数，其后每行一笔明细，字段以 | 分隔
     */
    public static String pack2025File(final PaymentInfo[] paymentInfos) {
        StringBuilder builder = new StringBuilder();
        // The header line carries the payment count, for example 3 for three payments, before any
        // detail lines.
        builder.append(paymentInfos.length).append("\n");
        for (PaymentInfo paymentInfo : paymentInfos){
            builder.append(paymentInfo.getBankDetailSeqId()).append("|");
            builder.append(paymentInfo.getAccNo()).append("|");
            builder.append(paymentInfo.getAccName()).append("|");
            builder.append(paymentInfo.getIncomeAccNo()).append("|");
            builder.append(paymentInfo.getIncomeAccName()).append("|");
            builder.append(paymentInfo.getCurrency()).append("|");
            builder.append("??").append("|");
            // setScale(2) with no rounding mode pads, so 12.5 becomes 12.50, but it throws
            // ArithmeticException if a value has more than two decimals.
            builder.append(paymentInfo.getAmount().setScale(2).toString()).append("|");
            builder.append("??").append("|");
            builder.append(paymentInfo.getExplanation()).append("|");
            // Each detail line ends with a trailing | before the newline.
            builder.append("\n");
        }
        return builder.toString();
    }


}
