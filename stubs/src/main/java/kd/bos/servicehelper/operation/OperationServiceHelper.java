/*
 * Save and ecsave store each passed object, while any other key uses only the ids, so edits on
 * passed objects are dropped, and reloads each id singly. Submit and audit resave with billstatus
 * set; other keys add one record per call, even when no id was found. The option is never read.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform class of this name. {@code save} and {@code ecsave} save the objects;
 * {@code submit} sets billstatus to B and {@code audit} to C. Any other operation belongs to a
 * plug-in of another module: it is recorded (operation, entity, ids) in a list a caller can read,
 * and its ids are reported as done. An id that is not in the store fails with a message.
 */
public class OperationServiceHelper {

    private static final List<Executed> EXECUTED = Collections.synchronizedList(new ArrayList<>());

    /** One operation of another module's plug-in that was asked for. */
    public static final class Executed {

        public final String operation;

        public final String entity;

        public final List<Object> ids;

        Executed(String operation, String entity, List<Object> ids) {
            this.operation = operation;
            this.entity = entity;
            this.ids = ids;
        }
    }

    /** The recorded operations of other modules, oldest first. */
    public static List<Executed> getExecuted() {
        return EXECUTED;
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber,
            DynamicObject[] dataEntities, OperateOption option) {
        if ("save".equals(operationKey) || "ecsave".equals(operationKey)) {
            OperationResult result = new OperationResult();
            for (DynamicObject obj : dataEntities) {
                DataStore.save(obj);
                result.getSuccessPkIds().add(obj.get("id"));
            }
            return result;
        }
        return executeOperate(operationKey, entityNumber,
                Arrays.stream(dataEntities).map(obj -> obj.get("id")).toArray(), option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids,
            OperateOption option) {
        OperationResult result = new OperationResult();
        String billStatus = "submit".equals(operationKey) ? "B" : "audit".equals(operationKey) ? "C" : null;
        List<Object> done = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject[] objs = DataStore.loadByIds(entityNumber, new Object[]{id});
            if (objs.length == 0) {
                result.getMessages().add(entityNumber + " " + QFilter.text(id) + " does not exist.");
                continue;
            }
            if (billStatus != null) {
                objs[0].set("billstatus", billStatus);
                DataStore.save(objs[0]);
            }
            done.add(id);
        }
        if (billStatus == null) {
            EXECUTED.add(new Executed(operationKey, entityNumber, done));
        }
        result.getSuccessPkIds().addAll(done);
        return result;
    }
}
