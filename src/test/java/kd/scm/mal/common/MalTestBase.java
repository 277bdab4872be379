/*
 * Before each test, clears the store and sets the request context's user, org and language. It
 * also offers helpers to build objects, save them, add entry rows and read objects back. Tests
 * build rows with obj and entry and save the parent, so that ids exist before code under test
 * queries them.
 */
package kd.scm.mal.common;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Starts each test on an empty store, as user USER_ID in org ORG_ID, with helpers to put rows in.
 */
public abstract class MalTestBase {

    protected static final long USER_ID = 1001L;

    protected static final long ORG_ID = 100L;

    @Before
    public void resetPlatform() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(USER_ID);
        RequestContext.get().setOrgId(ORG_ID);
        RequestContext.get().setLang("zh_CN");
    }

    /** A new, unsaved object of the entity with the given property / value pairs. */
    protected static DynamicObject obj(String entity, Object... pairs) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // Arguments go in property, value order; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            obj.set((String) pairs[i], pairs[i + 1]);
        }
        return obj;
    }

    /** Saves a new object of the entity and returns it, with its id. */
    protected static DynamicObject save(String entity, Object... pairs) {
        return save(obj(entity, pairs));
    }

    protected static DynamicObject save(DynamicObject obj) {
        // Saving gives the passed instance its id, so callers can keep using the same object.
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /** Adds an entry row with the given pairs to a collection of the object. */
    protected static DynamicObject entry(DynamicObject parent, String collection, Object... pairs) {
        // The entry's entity is named after the collection, and the row is stored only when its
        // parent is saved.
        DynamicObject entry = obj(collection, pairs);
        parent.getDynamicObjectCollection(collection).add(entry);
        return entry;
    }

    /** The object as the store holds it now. */
    protected static DynamicObject load(String entity, Object id) {
        // Reads from the store, so it shows what code under test saved rather than the caller's
        // copy in memory.
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }
}
