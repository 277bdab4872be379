/*
 * getVal returns each constant's one-letter code.
 */
package kd.scm.common.enums;

/**
 * Working replacement for the enum of this name in the product's common module: the logistics states of an order line.
 */
public enum LogisticsStatusEnum {
    PARTRECIPT("B"),
    ALLRECIPT("C"),
    PARTINSTOCK("D"),
    ALLINSTOCK("E");

    private final String val;

    LogisticsStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
