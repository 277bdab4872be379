package kd.scm.malcore.enums;

/**
 * Working replacement for the enum of this name in the product's mall core module: the on-sale state of a product pool row.
 */
public enum MallStatusEnum {
    SOLD("B");

    private final String val;

    MallStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
