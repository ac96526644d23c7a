// Stand-in for the platform's FBEMetaDataTemplate: holds the bank's metadata that a plug-in sets.
package kd.ebg.aqap.common.framework.bank.meta.template;

import java.util.List;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public abstract class FBEMetaDataTemplate implements BankMetaDataCollector {
    private String exchangeProtocol;
    private int timeOut;
    private String charSet;
    private MultiLangEnumBridge portName;
    private String bankName;
    private String bankVersionID;
    private String bankShortName;
    private String bankVersionName;
    private String description;
    private List<String> keyNames;

    public abstract void baseConfigInit();

    public abstract void metaDataInit();

    public Builder builder() {
        return new Builder();
    }

    /** Sets the name of the bank's communication port field. */
    public class Builder {
        private MultiLangEnumBridge portName;

        public Builder portName(MultiLangEnumBridge portName) {
            this.portName = portName;
            return this;
        }

        public void build() {
            FBEMetaDataTemplate.this.portName = portName;
        }
    }

    public void setExchangeProtocol(String exchangeProtocol) {
        this.exchangeProtocol = exchangeProtocol;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setKeyNames(List<String> keyNames) {
        this.keyNames = keyNames;
    }

    public String getExchangeProtocol() {
        return exchangeProtocol;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public String getCharSet() {
        return charSet;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }
}
