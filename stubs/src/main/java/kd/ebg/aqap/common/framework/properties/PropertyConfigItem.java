// Stand-in for the platform's PropertyConfigItem: a bank setting whose value is the one the host holds, else its default.
package kd.ebg.aqap.common.framework.properties;

import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class PropertyConfigItem {
    private String key;
    private MultiLangEnumBridge mlName;
    private List<MultiLangEnumBridge> mlDesc;
    private List<MultiLangEnumBridge> mlSourceNames;
    private List<String> sourceValues;
    private List<String> defaultValues;
    private boolean mustInput;
    private boolean accNo;
    private String inputType;
    private boolean hide;

    /** The item is its own builder. */
    public static PropertyConfigItem builder() {
        return new PropertyConfigItem();
    }

    public PropertyConfigItem key(String key) {
        this.key = key;
        return this;
    }

    public PropertyConfigItem mlName(MultiLangEnumBridge mlName) {
        this.mlName = mlName;
        return this;
    }

    public PropertyConfigItem mlDesc(List<MultiLangEnumBridge> mlDesc) {
        this.mlDesc = mlDesc;
        return this;
    }

    public PropertyConfigItem mlSourceNames(List<MultiLangEnumBridge> mlSourceNames) {
        this.mlSourceNames = mlSourceNames;
        return this;
    }

    public PropertyConfigItem sourceValues(List<String> sourceValues) {
        this.sourceValues = sourceValues;
        return this;
    }

    public PropertyConfigItem defaultValues(List<String> defaultValues) {
        this.defaultValues = defaultValues;
        return this;
    }

    public PropertyConfigItem mustInput(Boolean mustInput) {
        this.mustInput = mustInput;
        return this;
    }

    public PropertyConfigItem isAccNo(boolean accNo) {
        this.accNo = accNo;
        return this;
    }

    public PropertyConfigItem inputType(String inputType) {
        this.inputType = inputType;
        return this;
    }

    public PropertyConfigItem isHide(boolean hide) {
        this.hide = hide;
        return this;
    }

    public PropertyConfigItem build() {
        return this;
    }

    public String getKey() {
        return key;
    }

    public String getCurrentValue() {
        String value = RequestContextUtils.getBankParameterValue(key);
        if (value == null && defaultValues != null && !defaultValues.isEmpty()) {
            return defaultValues.get(0);
        }
        return value;
    }

    /** The value held for this key and one account: the host's setting {@code key.accNo}. */
    public String getCurrentValueWithObjectID(String objectId) {
        return RequestContextUtils.getBankParameterValue(key + "." + objectId);
    }

    public boolean getCurrentValueAsBoolean() {
        return Boolean.parseBoolean(getCurrentValue());
    }
}
