/*
 * Checks the PM and PUR async push services that turn a mall order into a purchase bill. push sets
 * the bizflow parameter, saves a buyer user and a two-line mall order, then runs the target
 * operation on a bill whose one entry points back to the mall order's first line. Tests reload the
 * pushed bill and mall order to check bill status, creator fields and the ERP number and status
 * written back to mall order lines. A further test checks how attachment panel data is stored.
 */
package kd.scm.mal.common.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.AttachmentItemInfo;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.scm.mal.common.MalTestBase;
import kd.scm.mal.common.enums.MalBizflowParamEnum;
import kd.scm.mal.common.service.AsyncPushBillService;

public class AsyncPushOrderServiceImplTest extends MalTestBase {

    /**
     * Id of the buyer user saved by push. Pushed bills start with creator 7, so a CREATOR value
     * afterwards shows the service replaced it.
     */
    private static final long CREATOR = 2002L;

    /**
     * Reassigned by every push, so after a test's push calls it refers to the most recent mall
     * order.
     */
    private DynamicObject malOrder;

    private DynamicObject line1;

    /**
     * Must run before tests read malOrder or line1. It also checks that assemblePushBillData
     * returns the mall order as its first row, and asserts that exactly one target id comes back.
     */
    private Object push(AsyncPushBillService service, String entity, String bizflow) {
        SystemParamServiceHelper.setBillParameter("mal_order", "bizflow", bizflow);
        save("bos_user", "id", CREATOR, "name", "buyer");
        malOrder = obj("mal_order", "billno", "MO-1");
        line1 = entry(malOrder, "entryentity");
        entry(malOrder, "entryentity");
        save(malOrder);
        assertEquals(malOrder.get("id"), service.assemblePushBillData(malOrder.getString("id"), "mal_order").get(0).get("id"));
        DynamicObject bill = obj(entity, "billno", "PO-1", "creator_id", 7L, "modifier_id", 7L);
        entry(bill, "billentry", "soubillid", malOrder.get("id"), "soubillentryid", line1.get("id"));
        // Passes CREATOR as the user to submit under. Only the PM service is expected to apply it
        // to the bill.
        Object[] ids = service.doTargetBizOperationWithRes(entity, Collections.singletonList(bill), CREATOR);
        assertEquals(1, ids.length);
        return ids[0];
    }

    @Test
    public void pmErpFlowSubmitsUnderSourceCreatorAndStampsMallOrderLines() {
        DynamicObject bill = load("pm_purorderbill",
                push(new AsyncPushPmOrderServiceImpl(), "pm_purorderbill", MalBizflowParamEnum.ERP_PURORDER.getVal()));
        // ERP flow on PM: status B, creator and modifier switched to the buyer, and only the
        // referenced first mall order line gets the PO number and status.
        assertEquals("B", bill.getString("billstatus"));
        assertEquals(CREATOR, bill.getLong("creator_id"));
        assertEquals(CREATOR, bill.getLong("modifier_id"));
        assertEquals("buyer", bill.getString("creator.name"));
        DynamicObjectCollection lines = load("mal_order", malOrder.get("id")).getDynamicObjectCollection("entryentity");
        assertEquals("PO-1", lines.get(0).getString("erpbillnumber"));
        assertEquals("B", lines.get(0).getString("erpbillstatus"));
        assertNull(lines.get(1).get("erpbillnumber"));
        assertNull(lines.get(1).get("erpbillstatus"));
    }

    @Test
    public void purErpFlowSubmitsWithoutCreatorChangeOrWriteBack() {
        DynamicObject bill = load("pur_order",
                push(new AsyncPushPurOrderServiceImpl(), "pur_order", MalBizflowParamEnum.ERP_PURORDER.getVal()));
        // ERP flow on PUR: also status B, but creator and modifier keep 7 and nothing is written
        // back to the mall order.
        assertEquals("B", bill.getString("billstatus"));
        assertEquals(7L, bill.getLong("creator_id"));
        assertEquals(7L, bill.getLong("modifier_id"));
        assertNull(load("mal_order", malOrder.get("id")).getDynamicObjectCollection("entryentity").get(0).get("erpbillnumber"));
    }

    @Test
    public void mallOrderFlowAuditsAndAnyOtherFlowOnlySaves() {
        // The mall-order flow leaves bills at status C. Any other value leaves billstatus null and
        // writes nothing back.
        String[][] cases = {{MalBizflowParamEnum.MALORDER.getVal(), "C"}, {"other", null}};
        for (String[] c : cases) {
            Object pmId = push(new AsyncPushPmOrderServiceImpl(), "pm_purorderbill", c[0]);
            assertEquals(c[0], c[1], load("pm_purorderbill", pmId).getString("billstatus"));
            assertNull(load("mal_order", malOrder.get("id")).getDynamicObjectCollection("entryentity").get(0).get("erpbillnumber"));
            Object purId = push(new AsyncPushPurOrderServiceImpl(), "pur_order", c[0]);
            assertEquals(c[0], c[1], load("pur_order", purId).getString("billstatus"));
        }
    }

    @Test
    public void attachmentPanelsAreFiledUnderEachServicesForm() {
        Object[][] cases = {{new AsyncPushPmOrderServiceImpl(), "pm", "pm_purorderbill"},
                {new AsyncPushPurOrderServiceImpl(), "pur", "pur_order"}};
        for (Object[] c : cases) {
            ConvertOperationResult result = new ConvertOperationResult();
            // One panel map is filed under two bill ids. Each service must store a row per id with
            // its own app id and form id, in id order 11 then 12.
            Map<String, List<AttachmentItemInfo>> panel = Collections.singletonMap("attachmentpanel", new ArrayList<>());
            result.getBillAttachmentPanelInfos().put(11L, panel);
            result.getBillAttachmentPanelInfos().put(12L, panel);
            ((AsyncPushBillService) c[0]).saveBotpAttachmentPanelInfo(new Object[]{11L, 12L}, result);
            DynamicObjectCollection rows = QueryServiceHelper.query("bos_attachmentpanel", "appid,formid,pkid,attachmentinfo",
                    new QFilter[]{new QFilter("appid", "=", c[1])});
            assertEquals(2, rows.size());
            for (int i = 0; i < 2; i++) {
                assertEquals(c[2], rows.get(i).getString("formid"));
                assertEquals(11L + i, rows.get(i).getLong("pkid"));
                assertEquals(panel, rows.get(i).get("attachmentinfo"));
            }
        }
    }
}
