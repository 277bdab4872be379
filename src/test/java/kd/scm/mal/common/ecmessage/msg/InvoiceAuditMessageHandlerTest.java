/*
 * Checks that the invoice-audit message handlers of six platforms gather bill updates from a
 * message batch and pass them to the MalInvoiceMService dispatch service. A stub registered before
 * each test appends every bill map it receives to updates. Each case clears that list, runs a
 * handler's doExcute on a batch built by msgs, and compares the list with expected maps built by
 * bill. One element in updates means the whole batch reached the service in a single call.
 */
package kd.scm.mal.common.ecmessage.msg;

import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.EcMessageTestBase;
import kd.scm.mal.common.ecmessage.factory.*;
import kd.scm.mal.common.ecmessage.msg.cg.CgInvoiceAuditMessageHandler;
import kd.scm.mal.common.ecmessage.msg.jd.JdInvoiceOrderMessageHandler;
import kd.scm.mal.common.ecmessage.msg.xy.XyInvoiceOrderMessageHandler;
import kd.scm.mal.common.ecmessage.msg.zkh.ZkhInvoiceAuditMessageHandler;

public class InvoiceAuditMessageHandlerTest extends EcMessageTestBase {

    /**
     * Holds one element per call to the stubbed service, so its size is the number of service
     * calls and its content is the bills map of each call.
     */
    private final List<Object> updates = new ArrayList<>();

    @Before
    public void invoiceService() {
        // The stub is registered under app "mal" and this service name. Its method name and
        // parameter type are what the handlers call, so renaming either leaves updates empty.
        DispatchServiceHelper.register("mal", "MalInvoiceMService", new Object() {
            public void updateInvoiceStateByMessage(Map<String, Map<String, String>> bills) {
                updates.add(bills);
            }
        });
    }

    /**
     * Builds the per-bill map the handlers are expected to send: platform value, bill number and
     * status. CG bills also carry msg, which matches the auditComment 'ok' in the CG messages.
     */
    private static Map<String, String> bill(EcPlatformEnum platform, String markId, String status) {
        Map<String, String> values = new HashMap<>();
        values.put("source", platform.getVal());
        values.put("markId", markId);
        values.put("status", status);
        if (platform == CG) {
            values.put("msg", "ok");
        }
        return values;
    }

    @Test
    public void invoiceAuditsReachTheServiceOnceABillLastWins() {
        // Turned on here because the XFS case does nothing while this parameter is false.
        SystemParamServiceHelper.setBillParameter("mal_order", "newecinvoice", true);
        // a null type: the handler reads every message of the batch
        Object[][] cases = {
                {new CgInvoiceAuditMessageHandler(), CG, "7", "billNo:'%s',auditStatus:'%s',auditComment:'ok'"},
                {new DlMessageHadlerFactory().getMessageHadler("5"), DL, "5", "balanceId:'%s',stype:'%s'"},
                {new JdInvoiceOrderMessageHandler(), JD, null, "markId:'%s',state:'%s'"},
                {new XyInvoiceOrderMessageHandler(), XY, null, "markId:'%s',state:'%s'"},
                {new ZkhInvoiceAuditMessageHandler(), ZKH, "7", "markId:'%s',state:'%s'"},
                {new XfsMessageHadlerFactory().getMessageHadler("500"), XFS, "500", "chnApplyNo:'%s',state:'%s'"}};
        // Each batch holds B1 with status 1, B1 with status 2, B2 with status 1, and a type "9"
        // message for B3. B1 is expected with "2", so the later message for a bill replaces the
        // earlier one. B3 is expected only for JD and XY, whose type is null and whose handlers
        // read every message.
        for (Object[] c : cases) {
            updates.clear();
            EcPlatformEnum platform = (EcPlatformEnum) c[1];
            // A null case type still builds the first three messages with type "8". The fourth
            // message is always of type "9".
            String type = c[2] == null ? "8" : (String) c[2], f = (String) c[3];
            assertTrue(((MessageHadler) c[0]).doExcute(msgs(platform, type, String.format(f, "B1", "1"),
                    type, String.format(f, "B1", "2"), type, String.format(f, "B2", "1"), "9", String.format(f, "B3", "1"))));
            Map<String, Map<String, String>> bills = new HashMap<>();
            bills.put("B1", bill(platform, "B1", "2"));
            bills.put("B2", bill(platform, "B2", "1"));
            if (c[2] == null) {
                bills.put("B3", bill(platform, "B3", "1"));
            }
            // Compares the list against a single bills map, so all bills of the batch go to the
            // service in one call.
            assertEquals(platform.name(), singletonList(bills), updates);
        }
    }

    @Test
    public void missingKeysSkipTheMessageNotTheBatch() {
        SystemParamServiceHelper.setBillParameter("mal_order", "newecinvoice", true);
        // the first message has no bill number, the second no status (nor CG's comment)
        Object[][] cases = {{new CgInvoiceAuditMessageHandler(), CG, "7", "billNo"},
                {new DlMessageHadlerFactory().getMessageHadler("5"), DL, "5", "balanceId"},
                {new JdInvoiceOrderMessageHandler(), JD, "8", "markId"}, {new XyInvoiceOrderMessageHandler(), XY, "8", "markId"},
                {new ZkhInvoiceAuditMessageHandler(), ZKH, "7", "markId"},
                {new XfsMessageHadlerFactory().getMessageHadler("500"), XFS, "500", "chnApplyNo"}};
        for (Object[] c : cases) {
            updates.clear();
            EcPlatformEnum platform = (EcPlatformEnum) c[1];
            String type = (String) c[2];
            // The first message has no bill-number key and is skipped. The second has only the
            // bill number and still produces an update, and doExcute still returns true.
            assertTrue(((MessageHadler) c[0]).doExcute(msgs(platform, type, "other:'x'", type, c[3] + ":'B1'")));
            // Missing values arrive as empty strings. CG's msg, which the bill helper set to "ok",
            // is reset to "" because this batch has no auditComment.
            Map<String, String> bill = bill(platform, "B1", "");
            if (platform == CG) {
                bill.put("msg", "");
            }
            assertEquals(platform.name(), singletonList(singletonMap("B1", bill)), updates);
        }
    }

    @Test
    public void xfsInvoiceNeedsNewEcInvoiceParameter() {
        SystemParamServiceHelper.setBillParameter("mal_order", "newecinvoice", false);
        // With the parameter off, the XFS handler still reports success but never calls the
        // service.
        assertTrue(new XfsMessageHadlerFactory().getMessageHadler("500").doExcute(msgs(XFS, "500", "chnApplyNo:'B1',state:'1'")));
        assertTrue(updates.isEmpty());
    }

    @Test
    public void batchWithoutABillNumberIsRetried() {
        // The only message has an empty billNo. doExcute returns false, the base class reports one
        // retry entry of 1 for the batch, and the service is never called.
        DynamicObject[] batch = msgs(CG, "7", "billNo:'',auditStatus:'1',auditComment:''");
        assertFalse(new CgInvoiceAuditMessageHandler().doExcute(batch));
        assertEquals(singletonList(1), retries(batch));
        assertTrue(updates.isEmpty());
    }
}
