/*
 * Both overloads return the given array itself; the type argument is never read.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DataStore;

/**
 * Stand-in for the platform class of this name: stores copies of the objects in the in-memory
 * store, giving new ids where they have none.
 */
public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            DataStore.save(obj);
        }
        return dataEntities;
    }

    public static Object[] save(DynamicObjectType type, Object[] dataEntities) {
        for (Object obj : dataEntities) {
            DataStore.save((DynamicObject) obj);
        }
        return dataEntities;
    }
}
