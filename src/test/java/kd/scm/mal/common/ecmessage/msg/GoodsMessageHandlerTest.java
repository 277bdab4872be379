/*
 * Tests goods message handlers of DL, XFS and ZKH. A batch of pbd_apimessage rows goes to
 * doExcute, which should call the platform's API flow once with the distinct SKUs of messages of
 * its own type. When no message carries a SKU, each message's retry count should go up by one.
 * When the platform's admittance has external search on, only SKUs saved as mall goods of that
 * platform should pass.
 */
package kd.scm.mal.common.ecmessage.msg;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.ecmessage.EcMessageTestBase;
import kd.scm.mal.common.ecmessage.factory.*;
import kd.scm.mal.common.ecmessage.msg.zkh.*;

public class GoodsMessageHandlerTest extends EcMessageTestBase {

    private final XfsMessageHadlerFactory xfs = new XfsMessageHadlerFactory();

    @Test
    public void goodsMessagesStartTheirFlowWithDistinctSkus() {
        DlMessageHadlerFactory dl = new DlMessageHadlerFactory();
        // DL sends both goods messages as type "1"
        Object[][] cases = {
                {dl.getMessageHadler("1_0"), DL, "1", "sku", "SRM_DL_GOODS_INIT_SUB"},
                {dl.getMessageHadler("1_1"), DL, "1", "sku", "SRM_DL_PRICE_UPDATE"},
                {xfs.getMessageHadler("200"), XFS, "200", "skuNo", "SRM_XFS_GOODS_UPDATE"},
                {xfs.getMessageHadler("202"), XFS, "202", "skuNo", "SRM_XFS_GOODS_UPDATE"},
                {xfs.getMessageHadler("204"), XFS, "204", "skuNo", "SRM_XFS_PRICE_UPDATE"},
                {xfs.getMessageHadler("206"), XFS, "206", "skuNo", "SRM_XFS_GOODS_UPDATE"},
                {new ZkhProdAddMessageHandler(), ZKH, "1", "skuId", "SRM_ZKH_GOODS_UPDATE"},
                {new ZkhProdUpdateMessageHandler(), ZKH, "2", "skuId", "SRM_ZKH_GOODS_UPDATE"},
                {new ZkhProdPriceMessageHandler(), ZKH, "3", "skuId", "SRM_ZKH_PRICE_UPDATE"},
                {new ZkhProdStatusMessageHandler(), ZKH, "4", "skuId", "SRM_ZKH_GOODS_UPDATE"}};
        // Each case holds the handler, platform, message type, SKU key in the result JSON and
        // expected flow number.
        for (Object[] c : cases) {
            // Cleared so each case sees only its own call.
            calls.clear();
            record((String) c[4]);
            String type = (String) c[2], key = c[3] + ":";
            // The batch holds A, B, A of the case's type and C of type 9.
            assertTrue(((MessageHadler) c[0]).doExcute(msgs((EcPlatformEnum) c[1], type, key + "'A'", type, key + "'B'",
                    type, key + "'A'", "9", key + "'C'")));
            // The flow gets A and B once each: the second A is merged and C, of another type, is
            // left out.
            assertFlow((String) c[4], "A", "B");
        }
    }

    @Test
    public void batchWithoutSkusIsRetried() {
        // The only SKU, A, is on a 202 message, and the 200 message's SKU is empty, so handler 200
        // finds none.
        DynamicObject[] batch = msgs(XFS, "202", "skuNo:'A'", "200", "skuNo:''");
        assertFalse(xfs.getMessageHadler("200").doExcute(batch));
        // Every message in the batch gets one more retry on each failed run: 1, 1 and then 2, 2.
        assertEquals(asList(1, 1), retries(batch));
        assertFalse(xfs.getMessageHadler("200").doExcute(batch));
        assertEquals(asList(2, 2), retries(batch));
    }

    @Test
    public void externalSearchPassesOnlyRegisteredGoods() {
        record("SRM_XFS_GOODS_UPDATE");
        MessageHadler handler = xfs.getMessageHadler("200");
        // Open status 2 together with external search 1 turns the mall goods filter on.
        DynamicObject admit = save("pmm_ecadmit", "platform", XFS.getVal(), "openstatus", "2", "external_search", "1");
        save("pbd_mallgoods", "number", "A", "source", XFS.getVal());
        save("pbd_mallgoods", "number", "B", "source", ZKH.getVal());
        // A is XFS goods and B is ZKH goods, so only A reaches the flow.
        assertTrue(handler.doExcute(msgs(XFS, "200", "skuNo:'A'", "200", "skuNo:'B'")));
        assertFlow("SRM_XFS_GOODS_UPDATE", "A");
        calls.clear();
        assertTrue(handler.doExcute(msgs(XFS, "200", "skuNo:'B'")));
        // A batch left with no SKU still succeeds, but makes no flow call.
        assertNull(calls.get("SRM_XFS_GOODS_UPDATE"));
        // Turning off either open status or external search lifts the filter, so B passes.
        for (String[] off : new String[][]{{"openstatus", "1"}, {"external_search", "0"}}) {
            // Saving with the admittance's id replaces the row, with one field changed.
            save("pmm_ecadmit", "id", admit.get("id"), "platform", XFS.getVal(), "openstatus", "2", "external_search", "1", off[0], off[1]);
            assertTrue(handler.doExcute(msgs(XFS, "200", "skuNo:'B'")));
            assertFlow("SRM_XFS_GOODS_UPDATE", "B");
            calls.clear();
        }
    }
}
