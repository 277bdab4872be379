package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform class of this name: flat query rows from the in-memory store. The
 * select list is "path" or "path alias", comma separated.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        return DataStore.query(entityName, selectFields, filters, orderBys);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The algoKey argument is ignored in this stub, while the platform uses it as the key of the
     * algo query.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        return new DataSet(query(entityName, selectFields, filters, orderBys));
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        List<Object> res = new ArrayList<>();
        for (DynamicObject obj : DataStore.load(entityName, filters, orderBys)) {
            if (res.size() < top) {
                res.add(obj.get("id"));
            }
        }
        return res;
    }
}
