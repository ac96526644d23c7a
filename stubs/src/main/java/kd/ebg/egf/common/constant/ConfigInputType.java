// Stand-in for the platform's ConfigInputType.
package kd.ebg.egf.common.constant;

public enum ConfigInputType {
    CLICK_TEXT("clickText");

    private final String inputType;

    ConfigInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getInputType() {
        return inputType;
    }
}
