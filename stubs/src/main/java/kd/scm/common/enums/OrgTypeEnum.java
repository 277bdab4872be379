/*
 * getVal returns each view type's code.
 */
package kd.scm.common.enums;

/**
 * Working replacement for the enum of this name in the product's common module: the org view types.
 */
public enum OrgTypeEnum {
    ADMINISTRATIVE("01"),
    PURCHASE("02"),
    INVENTORY("05"),
    ACCOUNTING("15");

    private final String val;

    OrgTypeEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
