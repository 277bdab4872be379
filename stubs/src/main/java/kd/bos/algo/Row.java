/*
 * Reads fields straight from the wrapped object's getters.
 */
package kd.bos.algo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform interface of this name: one row of a DataSet.
 */
public class Row {

    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    public String getString(String field) {
        return values.getString(field);
    }

    public BigDecimal getBigDecimal(String field) {
        return values.getBigDecimal(field);
    }
}
