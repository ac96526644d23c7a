// Stand-in for the platform's MatchRule: a detail's fields as JSON, and its receipt number.
package kd.ebg.aqap.common.framework.match;

import org.apache.commons.codec.digest.DigestUtils;
import org.jdom2.Element;

public class MatchRule {
    private static final MatchRule INSTANCE = new MatchRule();

    public static MatchRule getInstance() {
        return INSTANCE;
    }

    public String getDetailJsonWithStructuredData(Element record) {
        StringBuilder json = new StringBuilder("{");
        for (Element field : record.getChildren()) {
            json.append(json.length() > 1 ? "," : "").append(quote(field.getName())).append(':')
                    .append(quote(field.getText()));
        }
        return json.append('}').toString();
    }

    /** The same record of the same account and day gives the same number. */
    public String getReceiptNo(String accNo, String transDate, String json) {
        return accNo + "-" + transDate + "-" + DigestUtils.md5Hex(json).substring(0, 16);
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
