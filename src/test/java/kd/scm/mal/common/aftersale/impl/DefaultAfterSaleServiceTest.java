/*
 * Tests DefaultAfterSaleService: the after-sale check over mall order lines, the returnable
 * quantity rule, building an after-sale bill from a return request, and lookups of e-commerce
 * order ids. PurOrderService answers for the purchase app through DispatchServiceHelper, and a JD
 * service for the channel through AfterSaleFactory. Most tests save a mall order so that its lines
 * get ids, then pass those ids to aftersaleCheck. That method returns error messages and the
 * accepted line ids grouped by mall order id.
 */
package kd.scm.mal.common.aftersale.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.LogisticsStatusEnum;
import kd.scm.mal.common.MalTestBase;
import kd.scm.mal.common.aftersale.AfterSaleFactory;
import kd.scm.mal.common.aftersale.bean.AfterSaleValidateInfo;

public class DefaultAfterSaleServiceTest extends MalTestBase {

    private static final String XFS = EcPlatformEnum.ECPLATFORM_XFS.getVal();

    /**
     * Lines with this all-received logistics status count as received.
     */
    private static final String C = LogisticsStatusEnum.ALLRECIPT.getVal();

    /** The purchase app's answer: quantities returned after receipt / stock-in, by entry id. */
    public static class PurOrderService {
        /**
         * Stays empty unless a test fills it; keyed by entry id and then by field name, such as
         * sumrecretqty.
         */
        private final Map<String, Map<String, BigDecimal>> answer = new HashMap<>();

        public Map<String, Map<String, BigDecimal>> getDataForReceiptAndReturn(Set<String> entryIds) {
            // Ignores the ids asked for and always returns the same map.
            return answer;
        }
    }

    public static class JdService extends DefaultAfterSaleService {
        @Override
        public BigDecimal getAvailableNumberComp(String orderId, String sku) {
            // Only order JD-1 with sku S1 has one returnable unit; every other pair gets zero.
            return "JD-1".equals(orderId) && "S1".equals(sku) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
    }

    private static PurOrderService pur() {
        PurOrderService pur = new PurOrderService();
        // Each call registers a new, empty instance under app pur, which replaces the one a test
        // registered before.
        DispatchServiceHelper.register("pur", "IPurOrderService", pur);
        return pur;
    }

    private static DynamicObject malOrder(String platform, String ecSource) {
        return obj("mal_order", "platform", platform, "ecsource", ecSource);
    }

    /**
     * received goes to sumreceiptqty, and po is the purchase order number that aftersaleCheck
     * compares between lines.
     */
    private static DynamicObject line(DynamicObject malOrder, Object ecOrder, String status, int received, String po) {
        return entry(malOrder, "entryentity", "order", ecOrder, "erplogstatus", status, "sumreceiptqty", new BigDecimal(received),
                "erpbillnumber", po);
    }

    private static AfterSaleValidateInfo check(DynamicObject... lines) {
        // Lines are passed as their id strings, which exist only after their mall order has been
        // saved.
        return new DefaultAfterSaleService().aftersaleCheck(Arrays.stream(lines).map(l -> l.getString("id")).collect(Collectors.toList()));
    }

    /**
     * A failing check is expected to give exactly one message and to accept no line.
     */
    private static void assertError(String part, AfterSaleValidateInfo info) {
        assertEquals(1, info.getErrorInfos().size());
        assertTrue(info.getErrorInfos().get(0), info.getErrorInfos().get(0).contains(part));
        assertTrue(info.getMalOrderIdEntryIds().isEmpty());
    }

    /** A saved XFS mall order with two received lines of one purchase order and one sub-order. */
    private static DynamicObject twoReceivedLines() {
        pur();
        DynamicObject ecOrder = save("pbd_order_xfs", "orderid", "XFS-1");
        DynamicObject malOrder = malOrder(XFS, "pbd_order_xfs");
        // Both lines share e-commerce order XFS-1 and PO-1 and have 3 and 2 received, so every
        // rule passes.
        line(malOrder, ecOrder, C, 3, "PO-1");
        line(malOrder, ecOrder, C, 2, "PO-1");
        return save(malOrder);
    }

    @Test
    public void twoReceivableLinesAreReturnedUnderTheirMallOrder() {
        DynamicObject malOrder = twoReceivedLines();
        DynamicObject line1 = malOrder.getDynamicObjectCollection("entryentity").get(0);
        DynamicObject line2 = malOrder.getDynamicObjectCollection("entryentity").get(1);

        AfterSaleValidateInfo info = check(line1, line2);

        assertTrue(info.getErrorInfos().isEmpty());
        // Both lines come under the one mall order id, in the order they were passed.
        assertEquals(Collections.singletonMap(malOrder.getString("id"), Arrays.asList(line1.getString("id"), line2.getString("id"))),
                info.getMalOrderIdEntryIds());
    }

    @Test
    public void reconciledLinesAddTheirMessageAndCheckingGoesOn() {
        DynamicObject malOrder = twoReceivedLines();
        DynamicObject line1 = malOrder.getDynamicObjectCollection("entryentity").get(0);
        DynamicObject line2 = malOrder.getDynamicObjectCollection("entryentity").get(1);
        // A confirmed row (C) that names sub-order XFS-1 is expected to give the sub-order message
        // for line1.
        save("mal_statement_data", "malorderentryid", line1.get("id"), "ecorderid", "XFS-1", "platform", XFS, "checkstatus", "C");
        // line2's confirmed self-platform row gives the order line message; its XFS-2 row has
        // status B and adds no message.
        save("mal_statement_data", "malorderentryid", line2.get("id"), "platform", EcPlatformEnum.ECPLATFORM_SELF.getVal(), "checkstatus", "C");
        save("mal_statement_data", "malorderentryid", line2.get("id"), "ecorderid", "XFS-2", "platform", XFS, "checkstatus", "B");

        AfterSaleValidateInfo info = check(line1, line2);

        assertEquals(Arrays.asList("电商子订单“XFS-1”已确认对账，请先反确认对账单。", "该订单行已确认对账，请先反确认对账单。"), info.getErrorInfos());
        // The reconciliation messages do not reject lines: both are still accepted.
        assertEquals(2, info.getMalOrderIdEntryIds().get(malOrder.getString("id")).size());
        // Null and empty id lists give an empty result and no errors.
        assertTrue(new DefaultAfterSaleService().aftersaleCheck(null).getErrorInfos().isEmpty());
        assertTrue(new DefaultAfterSaleService().aftersaleCheck(Collections.emptyList()).getMalOrderIdEntryIds().isEmpty());
    }

    @Test
    public void eachFailedCheckStopsWithItsOwnMessage() {
        pur();
        DynamicObject ec1 = save("pbd_order_xfs", "orderid", "XFS-1");
        DynamicObject ec2 = save("pbd_order_xfs", "orderid", "XFS-2");
        DynamicObject m1 = malOrder(XFS, "pbd_order_xfs");
        // Each line breaks one rule: twoPo1 and twoPo2 have different purchase orders, none has
        // zero received, notReceived has status A, noEcOrder has no order, sub1 and sub2 name
        // different sub-orders, and other belongs to a second mall order.
        DynamicObject twoPo1 = line(m1, ec1, C, 0, "PO-1");
        DynamicObject twoPo2 = line(m1, ec1, C, 0, "PO-2");
        DynamicObject none = line(m1, ec1, C, 0, "PO-1");
        DynamicObject notReceived = line(m1, ec1, "A", 2, "PO-1");
        DynamicObject noEcOrder = line(m1, null, C, 2, "PO-1");
        DynamicObject sub1 = line(m1, ec1, C, 2, "PO-1");
        DynamicObject sub2 = line(m1, ec2, C, 2, "PO-1");
        DynamicObject m2 = malOrder(XFS, "pbd_order_xfs");
        DynamicObject other = line(m2, ec1, C, 2, "PO-1");
        save(m1);
        save(m2);

        // nothing is returnable here either: the purchase order check comes first
        assertError("相同采购订单号", check(twoPo1, twoPo2));
        // sub1 and other sit under different mall orders.
        assertError("相同商城订单", check(sub1, other));
        assertError("可售后数量为0", check(none));
        assertError("订单未收货", check(notReceived));
        assertError("电商订单号不存在", check(noEcOrder));
        assertError("相同子订单", check(sub1, sub2));
    }

    @Test
    public void selfLineNeedsNoEcOrderAndGetsThePurchaseReturnsAddedBack() {
        PurOrderService pur = pur();
        // Self platform with no source entity, so the line needs no e-commerce order.
        DynamicObject malOrder = malOrder(EcPlatformEnum.ECPLATFORM_SELF.getVal(), null);
        DynamicObject line = line(malOrder, null, C, 2, "PO-1");
        // Requesting 2 of 2 received leaves nothing to return, so the first check fails.
        line.set("sumreturnreqqty", new BigDecimal(2));
        save(malOrder);
        assertError("可售后数量为0", check(line));

        // Purchase now reports 1 returned after receipt, which is added back: 2 - 2 + 1 = 1, so
        // the line passes.
        pur.answer.put(line.getString("id"), Collections.singletonMap("sumrecretqty", BigDecimal.ONE));
        AfterSaleValidateInfo info = check(line);

        assertTrue(info.getErrorInfos().isEmpty());
        assertEquals(Collections.singletonList(line.getString("id")), info.getMalOrderIdEntryIds().get(malOrder.getString("id")));
    }

    @Test
    public void jdLinesTakeTheReturnableQuantityFromTheRegisteredChannelService() {
        pur();
        // JD lines set no received quantity; their returnable quantity comes from the registered
        // JdService instead.
        AfterSaleFactory.registerService(EcPlatformEnum.ECPLATFORM_JD.getVal(), new JdService());
        DynamicObject jdOrder = save("pbd_jdorder", "number", "JD-1");
        DynamicObject malOrder = malOrder(EcPlatformEnum.ECPLATFORM_JD.getVal(), "pbd_jdorder");
        DynamicObject goods = obj("mal_goods", "number", "S1");
        DynamicObject line1 = entry(malOrder, "entryentity", "order", jdOrder, "goods", goods, "erplogstatus", C, "erpbillnumber", "PO-1");
        // no e-commerce order: the JD order number of the line is used
        DynamicObject line2 = entry(malOrder, "entryentity", "jdorder", jdOrder, "goods", goods, "erplogstatus", C, "erpbillnumber", "PO-1");
        // line3's sku S2 gets zero from JdService, so only line1 and line2 are accepted.
        DynamicObject line3 = entry(malOrder, "entryentity", "order", jdOrder, "goods", obj("mal_goods", "number", "S2"),
                "erplogstatus", C, "erpbillnumber", "PO-1");
        save(malOrder);

        AfterSaleValidateInfo info = check(line1, line2, line3);

        assertEquals(Arrays.asList(line1.getString("id"), line2.getString("id")), info.getMalOrderIdEntryIds().get(malOrder.getString("id")));
    }

    private static BigDecimal canReturn(String platform, int received, int inStock, int requested, Integer recRet, Integer inStockRet) {
        // The dotted entryentity names give the row the shape of a query that joins a mall order
        // and one of its lines.
        DynamicObject row = obj("mal_order", "platform", platform, "entryentity.sumreceiptqty", new BigDecimal(received),
                "entryentity.suminstockqty", new BigDecimal(inStock), "entryentity.sumreturnreqqty", new BigDecimal(requested));
        return new DefaultAfterSaleService().getCanReturnQty("E-1", row, recRet == null ? null : new BigDecimal(recRet),
                inStockRet == null ? null : new BigDecimal(inStockRet));
    }

    @Test
    public void canReturnQtyFollowsTheReceivedOrInStockRule() {
        // For JD Pro the test expects 0 whatever the quantities are.
        assertEquals(0, canReturn(EcPlatformEnum.ECPLATFORM_JDPRO.getVal(), 5, 5, 0, 0, 0).intValue());
        // Received 10 is more than stock-in 6, so the received rule applies: 10 - 0 + 2 = 12, held
        // to 10.
        assertEquals(10, canReturn(XFS, 10, 6, 0, 2, 0).intValue());
        // 10 - 3 + 2 = 9, which is below the cap of 10.
        assertEquals(9, canReturn(XFS, 10, 6, 3, 2, 0).intValue());
        // A null return after receipt counts as zero: 10 - 3 = 7.
        assertEquals(7, canReturn(XFS, 10, 6, 3, null, 0).intValue());
        // Stock-in 8 is more than received 5, so stock-in and its returns apply: 8 - 2 + 1 = 7.
        assertEquals(7, canReturn(XFS, 5, 8, 2, 0, 1).intValue());
        // 8 - 0 + 1 = 9, held to the stock-in of 8.
        assertEquals(8, canReturn(XFS, 5, 8, 0, 0, 1).intValue());
        // A null stock-in return counts as zero: 8 - 2 = 6.
        assertEquals(6, canReturn(XFS, 5, 8, 2, 0, null).intValue());
        // a tie adds back the stock-in returns
        assertEquals(5, canReturn(XFS, 5, 5, 1, 3, 1).intValue());
    }

    @Test
    public void createAfServiceBillCopiesTheFirstRequestLine() {
        DynamicObject req = obj("mal_returnreq", "platform", XFS);
        entry(req, "entryentity", "returntype", "10", "pickwaretype", "4", "goods", obj("mal_goods", "id", 7L, "number", "S1"), "qty",
                new BigDecimal(2));
        entry(req, "entryentity", "returntype", "20", "qty", BigDecimal.ONE);

        // Return type, pick type and goods come from the first row only; the second row with type
        // 20 is ignored, and source takes the platform.
        DynamicObject bill = new DefaultAfterSaleService().createAfServiceBill(null, req);

        assertEquals("pbd_eafservicebill", bill.getDataEntityType().getName());
        assertEquals(Arrays.asList("10", "4", XFS), Arrays.asList(bill.get("returntype"), bill.get("pickwaretype"), bill.get("source")));
        List<DynamicObject> entries = bill.getDynamicObjectCollection("entryentity");
        assertEquals(1, entries.size());
        // sku comes from the goods number, goods_id from the goods id and returnqty from qty.
        assertEquals(Arrays.asList("S1", "7", "2"),
                Arrays.asList(entries.get(0).getString("sku"), entries.get(0).getString("goods_id"), entries.get(0).getString("returnqty")));
    }

    private static String orderIdOf(String platform, DynamicObject ecOrder) {
        DynamicObject req = obj("mal_returnreq", "platform", platform);
        entry(req, "entryentity", "ecorder", ecOrder);
        // getOrderId reads the ecorder of the request's first entry row.
        return new DefaultAfterSaleService().getOrderId(req);
    }

    @Test
    public void getOrderIdGivesTheSubOrderOfTheFirstLine() {
        DynamicObject jdOrder = save("pbd_jdorder", "number", "JD-1", "jdorderid", "JP-1");
        // For JD the sub-order id is jdorderid (JP-1), not the number.
        assertEquals("JP-1", orderIdOf(EcPlatformEnum.ECPLATFORM_JD.getVal(), jdOrder));
    }

    @Test
    public void ecOrderLookupsReadTheEntityOfTheSource() {
        DefaultAfterSaleService service = new DefaultAfterSaleService();
        DynamicObject jdOrder = save("pbd_jdorder", "number", "JD-1", "jdorderid", "JP-1");
        DynamicObject dlOrder = save("pbd_order_dl", "orderid", "DL-1", "porderid", "DP-1");
        // JD orders answer with their number, and other entities with orderid.
        assertEquals("JD-1", service.queryEcOrderId(jdOrder.getString("id"), "pbd_jdorder"));
        assertEquals("DL-1", service.queryEcOrderId(dlOrder.getString("id"), "pbd_order_dl"));
        // An id of another entity, an empty key or a null entity each give an empty string.
        assertEquals("", service.queryEcOrderId(jdOrder.getString("id"), "pbd_order_dl"));
        assertEquals("", service.queryEcOrderId("", "pbd_jdorder"));
        assertEquals("", service.queryEcOrderId(jdOrder.getString("id"), null));

        assertEquals("DP-1", orderIdOf(EcPlatformEnum.ECPLATFORM_DL.getVal(), dlOrder));
        // A line with no e-commerce order, or with an order of another entity than DL's, gives an
        // empty id.
        assertEquals("", orderIdOf(EcPlatformEnum.ECPLATFORM_DL.getVal(), null));
        assertEquals("", orderIdOf(EcPlatformEnum.ECPLATFORM_DL.getVal(), jdOrder));

        DynamicObject malOrder = malOrder(EcPlatformEnum.ECPLATFORM_JD.getVal(), "pbd_jdorder");
        DynamicObject found = entry(malOrder, "entryentity", "order", jdOrder);
        // This line points at order id 1, which was never saved, so it is left out of the map.
        DynamicObject missing = entry(malOrder, "entryentity", "order_id", 1L);
        save(malOrder);
        assertEquals(Collections.singletonMap(found.getString("id"), "JD-1"),
                service.getEcOrderIdMap(service.queryMalOrder(Arrays.asList(found.getString("id"), missing.getString("id")))));

        DynamicObject req = obj("mal_returnreq");
        // With no aftersaleentry rows the id is empty; with two rows, the first bill's number is
        // used.
        assertEquals("", service.getAfsId(req));
        entry(req, "aftersaleentry", "afservicebill", obj("pbd_eafservicebill", "number", "AS-1"));
        entry(req, "aftersaleentry", "afservicebill", obj("pbd_eafservicebill", "number", "AS-2"));
        assertEquals("AS-1", service.getAfsId(req));
    }
}
