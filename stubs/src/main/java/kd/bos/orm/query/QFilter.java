package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform class of this name. A filter is evaluated on a row in memory:
 * {@code =}, {@code !=}, {@code in} and {@code not in}, chained left to right with and/or (which
 * change this filter, as the platform's do). Values compare in their text form, so a Long id
 * equals the String "123" and the char '1' equals "1". The property "1" reads as 1.
 */
public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        chain.add(new Object[]{Boolean.TRUE, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        chain.add(new Object[]{Boolean.FALSE, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Adds the property paths this filter reads, for the in-memory store. */
    public void collectProperties(Collection<String> properties) {
        properties.add(property);
        chain.forEach(link -> ((QFilter) link[1]).collectProperties(properties));
    }

    /** Evaluates the filter on one row whose property values the resolver gives. */
    public boolean matches(Function<String, Object> resolver) {
        boolean result = compare("1".equals(property) ? "1" : resolver.apply(property));
        for (Object[] link : chain) {
            boolean next = ((QFilter) link[1]).matches(resolver);
            result = (Boolean) link[0] ? result && next : result || next;
        }
        return result;
    }

    private boolean compare(Object actual) {
        String text = text(actual);
        switch (cp) {
            case "=":
                return Objects.equals(text, text(value));
            case "!=":
            case "<>":
                return !Objects.equals(text, text(value));
            case "in":
                return texts(value).contains(text);
            case "not in":
                return !texts(value).contains(text);
            default:
                // Any other operator throws here, while the platform's QFilter also evaluates
                // comparisons such as greater than, less than and like. A filter built with those
                // works on the platform but fails on this stub.
                throw new IllegalArgumentException("Unsupported compare: " + cp);
        }
    }

    private static Set<String> texts(Object values) {
        Set<String> res = new HashSet<>();
        if (values instanceof Collection) {
            ((Collection<?>) values).forEach(v -> res.add(text(v)));
        } else if (values != null && values.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(values); i++) {
                res.add(text(Array.get(values, i)));
            }
        } else {
            res.add(text(values));
        }
        return res;
    }

    public static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property + ' ' + cp + ' ' + value);
        chain.forEach(link -> sb.append((Boolean) link[0] ? " and (" : " or (").append(link[1]).append(')'));
        return sb.toString();
    }
}
