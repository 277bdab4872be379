/*
 * Holds one constant, AUDIT, whose getVal gives C.
 */
package kd.scm.common.enums;

/**
 * Working replacement for the enum of this name in the product's common module: bill states.
 */
public enum BillStatusEnum {
    AUDIT("C");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
