// Stand-in for the platform's BankPropertyConfig: the bank's own settings.
package kd.ebg.aqap.common.framework.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public abstract class BankPropertyConfig {
    protected static final List<MultiLangEnumBridge> mlFalseTrueCN = Arrays.asList(
            new MultiLangEnumBridge("否", "", ""), new MultiLangEnumBridge("是", "", ""));
    protected static final List<String> falseTrueEN = Arrays.asList("false", "true");
    protected static final List<String> defaultFalse = Arrays.asList("false");
    protected static final List<String> defaultTrue = Arrays.asList("true");

    public abstract List<PropertyConfigItem> getAllPropertyConfigItems();

    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems() {
        return new ArrayList<>();
    }
}
