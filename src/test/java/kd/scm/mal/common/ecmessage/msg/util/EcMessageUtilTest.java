/*
 * Checks the EcMessageUtil lookups that message handlers use: marking SN orders submitted, mapping
 * mall orders by EC order number, finding goods ids by SKU within one platform, and finding
 * purchase lines and orders behind EC orders. Each test seeds records through the base class
 * helpers and reloads them to compare ids and fields.
 */
package kd.scm.mal.common.ecmessage.msg.util;

import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.enums.LogisticsStatusEnum;
import kd.scm.mal.common.ecmessage.EcMessageTestBase;

public class EcMessageUtilTest extends EcMessageTestBase {

    @Test
    public void snOrdersAreMarkedSubmitted() {
        DynamicObject s1 = save("pbd_order_sn", "orderid", "S1"), s2 = save("pbd_order_sn", "orderid", "S2");
        // A duplicated id marks S1 once, and S2, which is not in the list, keeps a null
        // submitstate.
        EcMessageUtil.updateSnOrderSubmitStatus(asList("S1", "S1"));
        assertEquals("1", load("pbd_order_sn", s1.get("id")).getString("submitstate"));
        assertNull(load("pbd_order_sn", s2.get("id")).getString("submitstate"));
    }

    @Test
    public void mallOrdersAreMappedByTheirEcOrderNumber() {
        DynamicObject o1 = save("mal_order", "jdorderid", "O1");
        save("mal_order", "jdorderid", "O2");
        // Keys are only the requested numbers that have a mall order: O3 has none, and O2 was not
        // asked for.
        Map<String, DynamicObject> orders = EcMessageUtil.getOrderDyoMap(asList("O1", "O3"));
        assertEquals(singleton("O1"), orders.keySet());
        assertEquals(o1.get("id"), orders.get("O1").get("id"));
    }

    @Test
    public void goodsIdsAreFoundBySkuWithinThePlatform() {
        DynamicObject a = save("pbd_mallgoods", "number", "A", "source", JD.getVal());
        save("pbd_mallgoods", "number", "A", "source", XY.getVal());
        save("pbd_mallgoods", "number", "B", "source", JD.getVal());
        // The match needs both SKU and source, so XY's goods A and the unknown SKU C are left out.
        // A null SKU list gives an empty result.
        assertEquals(singletonList(a.get("id")), EcMessageUtil.getEcProdIdListBySku(JD.getVal(), asList("A", "C")));
        assertTrue(EcMessageUtil.getEcProdIdListBySku(JD.getVal(), null).isEmpty());
    }

    @Test
    public void purchaseLinesAndOrdersOfEcOrders() {
        // The DL and XFS records share EC order O1. The lookup through pbd_order_dl must return
        // only the DL purchase order's line.
        DynamicObject purOrder = purOrder("pbd_order_dl", DL, "O1", LogisticsStatusEnum.PARTINSTOCK.getVal(),
                LogisticsStatusEnum.ALLINSTOCK.getVal());
        purOrder("pbd_order_xfs", XFS, "O1", LogisticsStatusEnum.PARTRECIPT.getVal());
        assertEquals(singleton(purOrder.getDynamicObjectCollection("materialentry").get(0).getString("id")),
                EcMessageUtil.getPurEntryIdsByEcOrderNo(singleton("O1"), "pbd_order_dl", "id,orderid", "orderid"));
        DynamicObject[] purOrders = EcMessageUtil.getPurOrderByEcOrder(DL.getVal(), singleton("O1"));
        assertEquals(1, purOrders.length);
        assertEquals(purOrder.get("id"), purOrders[0].get("id"));
        // An EC order without a purchase order gives null, not an empty array.
        assertNull(EcMessageUtil.getPurOrderByEcOrder(DL.getVal(), singleton("O2")));
    }
}
