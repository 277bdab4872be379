/*
 * Each iterator call walks the same row list again from its start.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the platform interface of this name: query rows read once, closed without effect.
 */
public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<DynamicObject> it = rows.iterator();
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Row next() {
                return new Row(it.next());
            }
        };
    }

    @Override
    public void close() {
    }
}
