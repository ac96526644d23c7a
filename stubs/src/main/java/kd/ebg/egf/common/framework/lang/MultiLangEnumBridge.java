// Stand-in for the platform's MultiLangEnumBridge: a text with its resource key.
package kd.ebg.egf.common.framework.lang;

public class MultiLangEnumBridge {
    private final String text;

    public MultiLangEnumBridge(String text, String key, String project) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
