/*
 * One constant, B, whose code is B.
 */
package kd.scm.common.enums;

/**
 * Working replacement for the enum of this name in the product's common module: the mall state of a product.
 */
public enum MalStatusEnum {
    B("B");

    private final String val;

    MalStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
