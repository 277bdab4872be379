/*
 * setSubmitState only marks the given objects; it saves nothing.
 */
package kd.scm.common.helper.apiconnector.api.parser;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Working replacement for the class of this name in the product's common module: Suning orders
 * (pbd_order_sn) by order id, and their submit state.
 */
public class SnApiParser {

    public static DynamicObject[] getSnOrder(Set<String> orderIds) {
        return BusinessDataServiceHelper.load("pbd_order_sn", "id,orderid,submitstate",
                new QFilter[]{new QFilter("orderid", "in", orderIds)});
    }

    public static void setSubmitState(DynamicObject[] orders) {
        for (DynamicObject order : orders) {
            order.set("submitstate", "1");
        }
    }
}
