/*
 * Passes both arguments straight to DataStore.delete and returns its result.
 */
package kd.bos.servicehelper.operation;

import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform class of this name: deletes from the in-memory store the objects of
 * which a row matches.
 */
public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return DataStore.delete(entityName, filters);
    }
}
