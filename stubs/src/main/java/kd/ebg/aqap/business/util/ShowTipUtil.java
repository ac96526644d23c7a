// Stand-in for the platform's ShowTipUtil.
package kd.ebg.aqap.business.util;

public class ShowTipUtil {
    public static String getResponseErrorTips(String code, String msg) {
        return String.format("银行返回错误，响应码：%s，响应信息：%s。", code, msg);
    }
}
