/*
 * Stores properties in insertion order and derives typed getters from getString, so numeric
 * getters parse text and a referenced object yields its id.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/**
 * Stand-in for the platform class of this name: a property map with an entity type and no
 * schema. A property stored under exactly the asked name wins (flat query rows hold dotted names);
 * otherwise a dotted name walks through referenced objects, and {@code x_id} reads or writes the
 * id of reference {@code x}. Numeric and boolean getters give 0 / false for a missing value, as
 * the platform's fields default to 0.
 */
public class DynamicObject {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(new DynamicObjectType(null));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The stored properties themselves, for the in-memory store. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            // a reference held only by its id still answers "x.id"
            return head != null && !(head instanceof DynamicObjectCollection) && "id".equals(rest) ? head : null;
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get("id") : ref;
        }
        return null;
    }

    public void set(String name, Object value) {
        // Setting x_id keeps an existing reference object whose id already equals the value;
        // otherwise it replaces the reference with the bare value.
        if (name.endsWith("_id") && !values.containsKey(name)) {
            String ref = name.substring(0, name.length() - 3);
            Object old = values.get(ref);
            if (!(old instanceof DynamicObject && String.valueOf(value).equals(((DynamicObject) old).getString("id")))) {
                values.put(ref, value);
            }
            return;
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        BigDecimal value = getBigDecimal(name);
        return value.longValue();
    }

    public int getInt(String name) {
        return getBigDecimal(name).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        String text = getString(name);
        if (text == null || text.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(text.trim());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        // A missing collection is created empty and stored, so later calls return the same one.
        Object value = values.get(name);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection(new DynamicObjectType(name));
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
