package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform class of this name: whole objects loaded from the in-memory store as
 * copies. The "cache" reads are plain loads.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters,
            String orderBy) {
        // selectProperties is ignored, so every stored property comes back. The platform fills
        // only the selected properties.
        return DataStore.load(entityName, filters, orderBy);
    }

    public static DynamicObject[] load(Object[] pkArray, DynamicObjectType type) {
        return DataStore.loadByIds(type.getName(), pkArray);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] objs = DataStore.loadByIds(entityName, new Object[]{pk});
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        DynamicObject[] objs = load(entityName, null, filters);
        return objs.length == 0 ? null : objs[0];
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters) {
        return loadFromCache(entityName, selectProperties, filters, null);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties,
            QFilter[] filters, String orderBy) {
        return byId(load(entityName, selectProperties, filters, orderBy));
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, String entityName) {
        return byId(DataStore.loadByIds(entityName, pkArray));
    }

    private static Map<Object, DynamicObject> byId(DynamicObject[] objs) {
        Map<Object, DynamicObject> res = new LinkedHashMap<>();
        for (DynamicObject obj : objs) {
            res.put(obj.get("id"), obj);
        }
        return res;
    }
}
