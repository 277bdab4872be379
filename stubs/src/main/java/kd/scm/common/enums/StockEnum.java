/*
 * getName returns the text given to SALE.
 */
package kd.scm.common.enums;

/**
 * Working replacement for the enum of this name in the product's common module: stock states with
 * their names.
 */
public enum StockEnum {
    SALE("有货");

    private final String name;

    StockEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
