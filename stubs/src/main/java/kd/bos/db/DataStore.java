/*
 * Holds all entities in one static map, from entity name to a map from id text to a stored copy,
 * shared by the whole JVM, unlike the platform, which reads and writes a database; rows stay until
 * clear() or delete removes them. Every public method is synchronized on the class, and query,
 * load, delete and isReference all go through rows() for filtering, entry flattening and sorting.
 */
package kd.bos.db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform's database: one in-memory store that holds every entity's rows, with
 * no schema. Saving stores a copy and gives a new long id to each object and entry row whose id is
 * 0 or missing; loading returns copies. A query reads one row per entry where a selected,
 * filtered or sorted path passes through an entry collection (one level), with the header values
 * repeated; an empty reference reads as 0, selected as "x.id" or as "x" where another row of the
 * entity holds an object there.
 */
public final class DataStore {

    private static final Map<String, Map<String, DynamicObject>> TABLES = new LinkedHashMap<>();

    private static final AtomicLong IDS = new AtomicLong(100000L);

    private DataStore() {
    }

    /** Empties the store, for the host (example, test) to start afresh. */
    public static synchronized void clear() {
        // Only the tables are emptied; the id counter keeps counting, so ids given after a clear
        // do not start again at 100001.
        TABLES.clear();
    }

    public static synchronized void save(DynamicObject obj) {
        assignId(obj);
        for (Object value : obj.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::assignId);
            }
        }
        table(obj.getDataEntityType().getName()).put(QFilter.text(obj.get("id")), (DynamicObject) copy(obj));
    }

    public static synchronized DynamicObject[] loadByIds(String entity, Object[] ids) {
        List<DynamicObject> res = new ArrayList<>(ids.length);
        for (Object id : ids) {
            DynamicObject obj = table(entity).get(QFilter.text(id));
            if (obj != null) {
                res.add((DynamicObject) copy(obj));
            }
        }
        return res.toArray(new DynamicObject[0]);
    }

    /** Whole objects of which at least one row matches, as copies. */
    public static synchronized DynamicObject[] load(String entity, QFilter[] filters, String orderBy) {
        Set<DynamicObject> res = new LinkedHashSet<>();
        for (Row row : rows(entity, new ArrayList<>(), filters, orderBy)) {
            res.add(row.header);
        }
        return res.stream().map(obj -> (DynamicObject) copy(obj)).toArray(DynamicObject[]::new);
    }

    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
            String orderBy) {
        List<String[]> selects = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            if (!field.trim().isEmpty()) {
                String[] parts = field.trim().split("\\s+");
                selects.add(new String[]{parts[0], parts[parts.length - 1]});
            }
        }
        List<String> paths = new ArrayList<>();
        selects.forEach(select -> paths.add(select[0]));
        DynamicObjectCollection res = new DynamicObjectCollection(new DynamicObjectType(entity));
        Map<String, Boolean> references = new HashMap<>();
        for (Row row : rows(entity, paths, filters, orderBy)) {
            DynamicObject flat = new DynamicObject(new DynamicObjectType(entity));
            for (String[] select : selects) {
                Object value = row.resolve(select[0]);
                if (value == null && (select[0].endsWith(".id") || references.computeIfAbsent(select[0],
                        path -> isReference(entity, path)))) {
                    // an empty reference reads as id 0, as on the platform
                    value = 0L;
                }
                flat.getValues().put(select[1], value instanceof DynamicObject ? ((DynamicObject) value).get("id") : copy(value));
            }
            res.add(flat);
        }
        return res;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        DynamicObject[] objs = load(entity, filters, null);
        for (DynamicObject obj : objs) {
            table(entity).remove(QFilter.text(obj.get("id")));
        }
        return objs.length;
    }

    /** Whether a row of the entity holds an object at the path, so that the path is a reference. */
    private static boolean isReference(String entity, String path) {
        return rows(entity, new ArrayList<>(Collections.singletonList(path)), null, null).stream()
                .anyMatch(row -> row.resolve(path) instanceof DynamicObject);
    }

    private static List<Row> rows(String entity, List<String> paths, QFilter[] filters, String orderBy) {
        List<String[]> orders = new ArrayList<>();
        if (orderBy != null) {
            for (String order : orderBy.split(",")) {
                if (!order.trim().isEmpty()) {
                    String[] parts = order.trim().split("\\s+");
                    orders.add(new String[]{parts[0], parts.length > 1 ? parts[1].toLowerCase() : "asc"});
                    paths.add(parts[0]);
                }
            }
        }
        if (filters != null) {
            Arrays.stream(filters).filter(f -> f != null).forEach(f -> f.collectProperties(paths));
        }
        List<Row> res = new ArrayList<>();
        for (DynamicObject header : table(entity).values()) {
            String collection = paths.stream().map(path -> path.split("\\.")[0])
                    .filter(seg -> header.getValues().get(seg) instanceof DynamicObjectCollection)
                    .findFirst().orElse(null);
            List<DynamicObject> entries = collection == null ? new ArrayList<>()
                    : new ArrayList<>(header.getDynamicObjectCollection(collection));
            if (entries.isEmpty()) {
                entries.add(null);
            }
            for (DynamicObject entry : entries) {
                Row row = new Row(header, collection, entry);
                if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.matches(row::resolve))) {
                    res.add(row);
                }
            }
        }
        for (int i = orders.size() - 1; i >= 0; i--) {
            String[] order = orders.get(i);
            Comparator<Row> comparator = (a, b) -> compare(a.resolve(order[0]), b.resolve(order[0]));
            res.sort("desc".equals(order[1]) ? comparator.reversed() : comparator);
        }
        return res;
    }

    /**
     * Text that parses as a number is compared by value, so "9" sorts before "10", where a
     * database sorts a text column character by character; nulls sort first in ascending order
     * here.
     */
    private static int compare(Object a, Object b) {
        String x = QFilter.text(a);
        String y = QFilter.text(b);
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        if (a instanceof java.util.Date && b instanceof java.util.Date) {
            return ((java.util.Date) a).compareTo((java.util.Date) b);
        }
        try {
            return new BigDecimal(x).compareTo(new BigDecimal(y));
        } catch (NumberFormatException e) {
            return x.compareTo(y);
        }
    }

    private static void assignId(DynamicObject obj) {
        Object id = obj.get("id");
        if (id == null || "0".equals(QFilter.text(id)) || "".equals(id)) {
            obj.set("id", IDS.incrementAndGet());
        }
    }

    private static Map<String, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    private static Object copy(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection res = new DynamicObjectCollection(source.getDynamicObjectType());
            source.forEach(entry -> res.add((DynamicObject) copy(entry)));
            return res;
        }
        if (value instanceof DynamicObject) {
            DynamicObject source = (DynamicObject) value;
            DynamicObject res = new DynamicObject(source.getDataEntityType());
            source.getValues().forEach((key, v) -> res.getValues().put(key, copy(v)));
            return res;
        }
        return value;
    }

    /** One query row: a header object, and one entry of the collection the query passes through. */
    private static final class Row {

        private final DynamicObject header;

        private final String collection;

        private final DynamicObject entry;

        private Row(DynamicObject header, String collection, DynamicObject entry) {
            this.header = header;
            this.collection = collection;
            this.entry = entry;
        }

        private Object resolve(String path) {
            if (collection != null && path.equals(collection)) {
                return entry == null ? null : entry.get("id");
            }
            if (collection != null && path.startsWith(collection + '.')) {
                return entry == null ? null : entry.get(path.substring(collection.length() + 1));
            }
            return header.get(path);
        }
    }
}
