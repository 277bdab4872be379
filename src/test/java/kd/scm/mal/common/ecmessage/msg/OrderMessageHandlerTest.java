/*
 * Checks the order-related message handlers: DL delivery, cancellation and after-sale, XFS order
 * updates and bill checks, and ZKH after-sale. Tests set the ecautoreceive parameter, record or
 * stub the API calls the handlers make, seed records through the base class's save and purOrder
 * helpers, and then assert on stored order states, the receipts created, the operations executed
 * and the recorded calls. The helpers query pbd_order_dl and pur_receipt directly, so they see
 * only what the handlers saved.
 */
package kd.scm.mal.common.ecmessage.msg;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.LogisticsStatusEnum;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.mal.common.ecmessage.EcMessageTestBase;
import kd.scm.mal.common.ecmessage.factory.*;
import kd.scm.mal.common.ecmessage.msg.zkh.ZkhAfterOrderStateMessageHandler;

public class OrderMessageHandlerTest extends EcMessageTestBase {

    /**
     * CONFIRM is the API whose calls are recorded for DL confirmations. PART is the logistics
     * status value passed to purOrder when a purchase order is set up.
     */
    private static final String CONFIRM = "SRM_EC_confirmOrderReceive", PART = LogisticsStatusEnum.PARTRECIPT.getVal();

    private final DlMessageHadlerFactory dl = new DlMessageHadlerFactory();

    private final XfsMessageHadlerFactory xfs = new XfsMessageHadlerFactory();

    /**
     * Sets the mal_order parameter that decides whether delivered orders also get purchase
     * receipts. Both states are exercised below.
     */
    private static void autoReceive(boolean on) {
        SystemParamServiceHelper.setBillParameter("mal_order", "ecautoreceive", on);
    }

    /**
     * The parameter map a DL confirmation call is expected to carry: the EC order id and the DL
     * platform value.
     */
    private static Map<String, Object> confirm(String orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("platform", DL.getVal());
        return params;
    }

    /**
     * Returns null when the order's state was never set, which is how an untouched order is told
     * apart.
     */
    private static String dlState(String orderId) {
        return QueryServiceHelper.queryOne("pbd_order_dl", "state", new QFilter[]{new QFilter("orderid", "=", orderId)}).getString("state");
    }

    /**
     * Each entry joins a receipt's billstatus with its line's source entry id. "C" followed by a
     * purchase line id means an audited receipt for that line.
     */
    private static List<String> receipts() {
        List<String> res = new ArrayList<>();
        QueryServiceHelper.query("pur_receipt", "billstatus,billentry.srcentryid line", null)
                .forEach(row -> res.add(row.getString("billstatus") + row.getString("line")));
        return res;
    }

    /**
     * The id of the purchase order's first material line, which a receipt line points back to.
     */
    private static String line(DynamicObject purOrder) {
        return purOrder.getDynamicObjectCollection("materialentry").get(0).getString("id");
    }

    @Test
    public void dlDeliveredOrdersAreConfirmedAndReceived() {
        autoReceive(true);
        record(CONFIRM);
        DynamicObject purOrder = purOrder("pbd_order_dl", DL, "O1", PART, LogisticsStatusEnum.ALLRECIPT.getVal());
        MessageHadler handler = dl.getMessageHadler("3_1");
        // Two messages for O1 give one confirmation, so orders are deduplicated. O1's state
        // becomes "4", and with autoReceive on one audited receipt is made for its purchase line.
        assertTrue(handler.doExcute(msgs(DL, "3_1", "pxOrderId:'O1'", "3_1", "pxOrderId:'O1'")));
        assertEquals(singletonList(confirm("O1")), calls.get(CONFIRM));
        assertEquals("4", dlState("O1"));
        assertEquals(singletonList("C" + line(purOrder)), receipts());
        // no mall order: no purchase order to receive
        save("pbd_order_dl", "orderid", "O2");
        // O2 has only a DL order record, so the receipt count stays at the one made for O1.
        assertTrue(handler.doExcute(msgs(DL, "3_1", "pxOrderId:'O2'")));
        assertEquals(1, receipts().size());
    }

    @Test
    public void dlDeliveredTypeTwoTakesOnlyStypeOne() {
        autoReceive(false);
        record(CONFIRM);
        purOrder("pbd_order_dl", DL, "O1", PART);
        save("pbd_order_dl", "orderid", "O2");
        MessageHadler handler = dl.getMessageHadler("2");
        // O1 has one stype 1 message, while O2 has one stype 1 and one stype 0 message. Only O1 is
        // confirmed and moved to "4", and O2's state stays unset. Receipts stay empty because
        // autoReceive is off.
        assertTrue(handler.doExcute(msgs(DL, "2", "pxOrderId:'O1',stype:'1'", "2", "pxOrderId:'O2',stype:'1'",
                "2", "pxOrderId:'O2',stype:'0'")));
        assertEquals(singletonList(confirm("O1")), calls.get(CONFIRM));
        assertEquals("4", dlState("O1"));
        assertNull(dlState("O2"));
        assertTrue(receipts().isEmpty());
        // A batch whose only message has stype 2 makes doExcute return false, and the base class
        // reports one retry entry of 1.
        DynamicObject[] none = msgs(DL, "2", "pxOrderId:'O2',stype:'2'");
        assertFalse(handler.doExcute(none));
        assertEquals(singletonList(1), retries(none));
    }

    @Test
    public void dlCancelledOrdersGetStateFive() {
        // Both orders start in state "1". Only the order named in the type 3 message moves to "5".
        save("pbd_order_dl", "orderid", "O1", "state", "1");
        save("pbd_order_dl", "orderid", "O2", "state", "1");
        assertTrue(dl.getMessageHadler("3").doExcute(msgs(DL, "3", "pxOrderId:'O1'")));
        assertEquals("5", dlState("O1"));
        assertEquals("1", dlState("O2"));
    }

    /**
     * Saves a return request whose after-sale entry points at a pbd_eafservicebill with the given
     * number, so requests can be found by service number.
     */
    private static DynamicObject returnRequest(String serviceNo) {
        DynamicObject request = obj("mal_returnreq");
        entry(request, "aftersaleentry", "afservicebill", obj("pbd_eafservicebill", "number", serviceNo));
        return save(request);
    }

    @Test
    public void afterSaleStatesUpdateReturnRequestsOfTheService() {
        returnRequest("S2");
        DynamicObject request = returnRequest("S1");
        // The same message is given to the DL, XFS and ZKH after-sale handlers with their own
        // types. Each must update only the request of service S1, never the S2 request saved
        // first.
        Object[][] cases = {{dl.getMessageHadler("4"), DL, "4"}, {xfs.getMessageHadler("402"), XFS, "402"},
                {new ZkhAfterOrderStateMessageHandler(), ZKH, "5"}};
        // The executed list is read again after each batch, so its growth shows how many
        // operations each handler ran.
        List<OperationServiceHelper.Executed> executed = OperationServiceHelper.getExecuted();
        for (Object[] c : cases) {
            // Recording the size first lets the loop assert that each handler ran exactly one
            // operation: updatesrvschedule on mal_returnreq with only request S1's id.
            int before = executed.size();
            assertTrue(((MessageHadler) c[0]).doExcute(msgs((EcPlatformEnum) c[1], (String) c[2], "serviceId:'S1',state:'2'")));
            assertEquals(before + 1, executed.size());
            OperationServiceHelper.Executed last = executed.get(before);
            assertEquals(asList("updatesrvschedule", "mal_returnreq", singletonList(request.get("id"))), asList(last.operation, last.entity, last.ids));
        }
        // ZKH: messages of other types, with or without a service id, update nothing
        assertTrue(new ZkhAfterOrderStateMessageHandler().doExcute(msgs(ZKH, "5", "serviceId:'S1',state:'2'", "9", "orderId:'O1'",
                "9", "serviceId:'S2'")));
        // After the mixed ZKH batch, the last operation still lists only S1's request, so the type
        // "9" messages added nothing.
        assertEquals(singletonList(request.get("id")), executed.get(executed.size() - 1).ids);
    }

    @Test
    public void xfsOrderMessagesStartOrderUpdateFlow() {
        autoReceive(false);
        // Each batch sends O1 twice, O2 once and O3 under another type. The flow is expected with
        // O1 and O2 only, so duplicates collapse in first-seen order and other types are dropped.
        for (String type : new String[]{"300", "302", "302_1", "302_2"}) {
            // Clearing before re-recording makes assertFlow see only this type's call.
            calls.clear();
            record("SRM_XFS_ORDER_UPDATE");
            // The other type must differ from the one under test, so "302" is paired with "302_1"
            // and every other type with "302".
            String other = "302".equals(type) ? "302_1" : "302";
            assertTrue(xfs.getMessageHadler(type).doExcute(msgs(XFS, type, "orderNo:'O1'", type, "orderNo:'O2'",
                    type, "orderNo:'O1'", other, "orderNo:'O3'")));
            assertFlow("SRM_XFS_ORDER_UPDATE", "O1", "O2");
        }
        // An empty orderNo makes the batch fail and be retried once, as the retry entry of 1
        // shows.
        DynamicObject[] none = msgs(XFS, "302", "orderNo:''");
        assertFalse(xfs.getMessageHadler("302").doExcute(none));
        assertEquals(singletonList(1), retries(none));
    }

    @Test
    public void xfsDeliveredOrdersAreReceived() {
        // With autoReceive on, a 302_1 message for O1 also creates an audited receipt for the XFS
        // purchase order's line.
        autoReceive(true);
        record("SRM_XFS_ORDER_UPDATE");
        DynamicObject purOrder = purOrder("pbd_order_xfs", XFS, "O1", PART);
        assertTrue(xfs.getMessageHadler("302_1").doExcute(msgs(XFS, "302_1", "orderNo:'O1'")));
        assertEquals(singletonList("C" + line(purOrder)), receipts());
    }

    @Test
    public void xfsOrderCheckPassesDistinctOrdersOfBills() {
        // Stubbed bill query: B1 yields orders O1 and O2, and any other bill yields O2 and O3.
        ApiAccessor.register("SRM_XFS_BILLORDER_queryBillOrder", in -> "B1".equals(((Map<?, ?>) in).get("billNo"))
                ? "{billOrderList:[{orderNo:'O1'},{orderNo:'O2'}]}" : "{billOrderList:[{orderNo:'O2'},{orderNo:'O3'}]}");
        List<Object> statements = new ArrayList<>();
        DispatchServiceHelper.register("mal", "MalUpdateEcOrderStatementDataService", new Object() {
            public void updateStatementDataByEcOrders(List<String> orders, String platform) {
                statements.add(asList(orders, platform));
            }
        });
        // Two bills lead to a single statement update whose orders are deduplicated in first-seen
        // order (O1, O2, O3) and tagged with the XFS platform value.
        assertTrue(xfs.getMessageHadler("600").doExcute(msgs(XFS, "600", "billNo:'B1'", "600", "billNo:'B2'")));
        assertEquals(singletonList(asList(asList("O1", "O2", "O3"), XFS.getVal())), statements);
    }
}
