/*
 * Maps each supported e-commerce platform code to the entity that holds its orders, and reads one
 * order's two ids by primary key. The table is filled once when the class loads. getOrderDyn looks
 * up the platform there, picks the field aliases for that entity and queries a single row.
 */
package kd.scm.mal.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;

/**
 * 下单相关的电商订单查询
 */
public class MalPlaceOrderUtils {

    /**
     * 电商平台到其电商订单实体
     */
    private static final Map<String, String> EC_ORDER_ENTITIES = new HashMap<>(16);

    static {
        EC_ORDER_ENTITIES.put(EcPlatformEnum.ECPLATFORM_JD.getVal(), "pbd_jdorder");
        // JD and JD Pro share one order entity, so both map to pbd_jdorder.
        EC_ORDER_ENTITIES.put(EcPlatformEnum.ECPLATFORM_JDPRO.getVal(), "pbd_jdorder");
        EC_ORDER_ENTITIES.put(EcPlatformEnum.ECPLATFORM_SUNING.getVal(), "pbd_order_sn");
        EC_ORDER_ENTITIES.put(EcPlatformEnum.ECPLATFORM_XY.getVal(), "pbd_order_xy");
        EC_ORDER_ENTITIES.put(EcPlatformEnum.ECPLATFORM_CG.getVal(), "pbd_order_cg");
        EC_ORDER_ENTITIES.put(EcPlatformEnum.ECPLATFORM_DL.getVal(), "pbd_order_dl");
        EC_ORDER_ENTITIES.put(EcPlatformEnum.ECPLATFORM_XFS.getVal(), "pbd_order_xfs");
        EC_ORDER_ENTITIES.put(EcPlatformEnum.ECPLATFORM_ZKH.getVal(), "pbd_order_zkh");
    }

    /**
     * 根据订单主键和电商平台获取电商订单（orderid, porderid），京东订单以编码作为订单号
     */
    public static DynamicObject getOrderDyn(String ecOrderPk, String platform) {
        String entity = EC_ORDER_ENTITIES.get(platform);
        // An unknown or null platform gets no query and returns null.
        if (entity == null) {
            return null;
        }
        // JD orders keep the order id in number and the other id in jdorderid; aliasing them gives
        // every entity the same orderid and porderid columns.
        String selectFields = "pbd_jdorder".equals(entity) ? "number orderid,jdorderid porderid" : "orderid,porderid";
        // Long.valueOf throws NumberFormatException on a key that is not a number, and on null.
        return QueryServiceHelper.queryOne(entity, selectFields, new QFilter[]{new QFilter("id", "=", Long.valueOf(ecOrderPk))});
    }
}
