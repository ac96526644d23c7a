/*
 * Static helpers read child elements and child text from JDOM elements. Where a child is required
 * and absent, they throw a service exception with a localized message naming the missing child.
 * Some variants enforce presence and others return null or blank.
 */
package kd.ebg.aqap.banks.psbc.dc.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Document;
import org.jdom2.Element;

public class DomHelper {

    /**
     * Throws only when the child is absent; an element that is present but empty returns an empty
     * string.
     */
    public static String getChildTextNotNull(Element element, String childName) {
        String text = element.getChildText(childName);
        if (null == text) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回数据中未包含子节点 <%s>,请检查返回数据是否正确", "DomHelper_4", "ebg-aqap-banks-psbc-dc", new Object[0]), childName));
        }
        return text;
    }

    /**
     * Stricter than the two-argument form: empty text also fails, and tips is added to the message
     * to describe the field.
     */
    public static String getChildTextNotNull(Element element, String childName, String tips) {
        String text = element.getChildText(childName);
        if (StringUtils.isEmpty(text)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回数据中未包含子节点 <%1$s>(%2$s),请检查返回数据是否正确", "DomHelper_5", "ebg-aqap-banks-psbc-dc", new Object[0]), childName, tips));
        }
        return text;
    }

    public static String getChildText(Element element, String childName) {
        return element.getChildText(childName);
    }

    /**
     * Absent children become "", so callers can concatenate without null checks.
     */
    public static String getChildTextNullAsBlank(Element element, String childName) {
        String text = element.getChildText(childName);
        if (null == text) {
            text = "";
        }
        return text;
    }

    /**
     * Returns the first child with this name, or throws when none exists.
     */
    public static Element getChildElementNotNull(Element element, String childName) {
        Element child = element.getChild(childName);
        if (null == child) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回数据中未包含节点<%s>,请检查返回数据是否正确", "DomHelper_6", "ebg-aqap-banks-psbc-dc", new Object[0]), childName));
        }
        return child;
    }

    public static Element getChildElement(Element element, String childName) {
        return element.getChild(childName);
    }

    /**
     * Delegates with an empty indent and no newlines.
     */
    public static String doc2StringPlain(Document doc, String encoding) {
        return doc2String(doc, encoding, "", false);
    }

    public static String doc2String(Document doc, String encoding, String ident, boolean newLine) {
        return "";
    }

    public static String element2StringPlain(Element element, String encoding) {
        return element2String(element, encoding, "", false);
    }

    public static String element2String(Element element, String encoding, String ident, boolean newLine) {
        return "";
    }

}
