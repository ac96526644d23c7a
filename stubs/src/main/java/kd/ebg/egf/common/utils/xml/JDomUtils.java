// Stand-in for the platform's JDomUtils: XML helpers on JDOM2.
package kd.ebg.egf.common.utils.xml;

import java.io.StringReader;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class JDomUtils {
    public static Element createRoot(String name) {
        return new Element(name);
    }

    public static Element addChild(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    public static Element addChild(Element parent, String name, String text) {
        return addChild(parent, name).setText(text);
    }

    public static Element addChild(Element parent, Element child) {
        parent.addContent(child);
        return child;
    }

    public static String root2String(Element root, String encoding) {
        return "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>"
                + new XMLOutputter(Format.getCompactFormat().setEncoding(encoding)).outputString(root);
    }

    /** The text may start with the bank's frame head: the XML is read from its first '<'. */
    public static Element string2Root(String text, String encoding) {
        int start = text == null ? -1 : text.indexOf('<');
        if (start < 0) {
            throw EBExceiptionUtil.serviceException("no XML in the answer: " + text);
        }
        try {
            return new SAXBuilder().build(new StringReader(text.substring(start))).getRootElement();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException("XML parse error: " + e.getMessage(), e);
        }
    }

    public static Element getChildElementNotNull(Element element, String name) {
        Element child = element.getChild(name);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format("missing node <%s> in <%s>", name, element.getName()));
        }
        return child;
    }

    public static String getChildTextNotNull(Element element, String name, String tips) {
        String text = element.getChildText(name);
        if (text == null) {
            throw EBExceiptionUtil.serviceException(String.format("missing node <%s> (%s)", name, tips));
        }
        return text;
    }

    public static String getChildTextTrimNotNull(Element element, String name, String tips) {
        return getChildTextNotNull(element, name, tips).trim();
    }

    public static String getChildTextTrim(Element element, String name) {
        return element.getChildTextTrim(name);
    }

    public static String getChildText(Element element, String name) {
        return element.getChildText(name);
    }

    public static String getChildTextNullAsBlank(Element element, String name) {
        String text = element.getChildText(name);
        return text == null ? "" : text;
    }
}
