/*
 * Each loaded order gets the map's status for its orderid; all are then saved together.
 */
package kd.scm.common.helper.apiconnector.api.parser;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Working replacement for the class of this name in the product's common module: sets the state
 * of the DL orders (pbd_order_dl) found by orderid.
 */
public class DlApiParser {

    public static void updateDlOrderState(Map<String, String> orderIdStatusMap) {
        DynamicObject[] orders = BusinessDataServiceHelper.load("pbd_order_dl", "id,orderid,state",
                new QFilter[]{new QFilter("orderid", "in", orderIdStatusMap.keySet())});
        for (DynamicObject order : orders) {
            order.set("state", orderIdStatusMap.get(order.getString("orderid")));
        }
        SaveServiceHelper.save(orders);
    }
}
