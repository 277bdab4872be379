/*
 * Tests JDAfterSaleUpdater.convertModel against a JD after-sale service that is registered with
 * AfterSaleFactory before each test. That service gives fixed after-sale records for each order
 * id, and a detail whose amount and address come from the service id. The tests check which record
 * becomes the model, how other records of the same ware are added as related ones, and what the
 * model holds when the request has no order or no rows.
 */
package kd.scm.mal.common.aftersale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.ecapi.jd.dto.AfsServicebyCustomerPin;
import kd.scm.mal.common.MalTestBase;
import kd.scm.mal.common.aftersale.impl.DefaultAfterSaleService;

import net.sf.json.JSONObject;

public class JDAfterSaleUpdaterTest extends MalTestBase {

    private static final String TIME = "2024-05-06 07:08:09";

    /** The JD module's service: records of orders JD-1 and C-9, and their service details. */
    public static class JdService extends DefaultAfterSaleService {
        @Override
        public List<AfsServicebyCustomerPin> queryAfsServicebyCustomerPins(String orderId) {
            if ("JD-1".equals(orderId)) {
                // JD-1 has records 11 and 12 for ware 555 and record 13 for ware 666, so only 11
                // and 12 should match a request for goods 555.
                return Arrays.asList(afs(11, 555, TIME), afs(13, 666, TIME), afs(12, 555, TIME));
            }
            // Record 21's apply time is not in yyyy-MM-dd HH:mm:ss form; the second test expects
            // it to be skipped and record 22 to be used.
            return "C-9".equals(orderId) ? Arrays.asList(afs(21, 555, "06/05/2024"), afs(22, 555, TIME)) : Collections.emptyList();
        }

        @Override
        public JSONObject getServiceDetailInfo(String afsServiceId, String steps) {
            JSONObject detail = new JSONObject();
            // The amount is the id followed by ".5", so service 11 gives 11.5 and service 12 gives
            // 12.5.
            detail.put("returnAmount", afsServiceId + ".5");
            detail.put("returnAddress", "addr " + afsServiceId);
            return detail;
        }
    }

    private static AfsServicebyCustomerPin afs(long id, long wareId, String applyTime) {
        AfsServicebyCustomerPin afs = new AfsServicebyCustomerPin();
        afs.setAfsServiceId(id);
        afs.setWareId(wareId);
        afs.setAfsApplyTime(applyTime);
        afs.setAfsServiceStep(10);
        // Only record 11 gets the step name 审核, so the assertions can tell the main record from a
        // related one.
        afs.setAfsServiceStepName(id == 11 ? "审核" : "收货");
        return afs;
    }

    private static DynamicObject request(Object... entryPairs) {
        // The request names pbd_jdorder as its source, so its e-commerce order is read as a JD
        // order.
        DynamicObject req = obj("mal_returnreq", "platform", EcPlatformEnum.ECPLATFORM_JD.getVal(), "ecsource", "pbd_jdorder");
        entry(req, "entryentity", entryPairs);
        return req;
    }

    @Before
    public void registerJd() {
        // Runs before every test, so convertModel finds this service for the JD platform.
        AfterSaleFactory.registerService(EcPlatformEnum.ECPLATFORM_JD.getVal(), new JdService());
    }

    @Test
    public void jdRecordsOfTheReturnedWareFillTheModel() throws Exception {
        DynamicObject jdOrder = save("pbd_jdorder", "number", "JD-1");
        // Goods number 555 matches the ware of records 11 and 12, and qty 3 is expected as the
        // model's number.
        DynamicObject req = request("ecorder", jdOrder, "qty", new BigDecimal(3), "goods", obj("mal_goods", "number", "555"));

        AftersaleUpdateModel model = new JDAfterSaleUpdater(req, null).convertModel(null);

        assertEquals(Arrays.asList("11", "555", "10", "审核", EcPlatformEnum.ECPLATFORM_JD.getVal(), "addr 11"),
                Arrays.asList(model.getAfsServiceId(), model.getSkuId(), model.getAfsservicestepnum(), model.getAfsServiceStep(),
                        model.getPlatform(), model.getReturnAddress()));
        assertEquals(new BigDecimal(3), model.getNum());
        assertEquals(new BigDecimal("11.5"), model.getReturnAmount());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(TIME), model.getAfsservicestepdate());
        assertEquals(2, model.getRelatedAfs().size());
        // The model itself comes first in its related list, followed by the other records of the
        // same ware.
        assertSame(model, model.getRelatedAfs().get(0));
        AftersaleUpdateModel related = model.getRelatedAfs().get(1);
        // A related record gets number 1, not the request's qty.
        assertEquals(Arrays.asList("12", BigDecimal.ONE, new BigDecimal("12.5"), "收货"),
                Arrays.asList(related.getAfsServiceId(), related.getNum(), related.getReturnAmount(), related.getAfsServiceStep()));
    }

    @Test
    public void badApplyTimeIsSkippedAndMissingOrderFallsBackToTheChildOrder() {
        // No ecorder is set, so C-9 from jdchildorderid is the order expected to be queried.
        DynamicObject req = request("jdchildorderid", "C-9", "qty", new BigDecimal(2), "goods", obj("mal_goods", "number", "555"));

        AftersaleUpdateModel model = new JDAfterSaleUpdater(req, null).convertModel(null);

        assertEquals("22", model.getAfsServiceId());
        assertEquals(new BigDecimal(2), model.getNum());
        assertEquals(Collections.singletonList(model), model.getRelatedAfs());

        // A request with no entry rows leaves the number and service id null and the related list
        // empty.
        DynamicObject empty = obj("mal_returnreq", "platform", EcPlatformEnum.ECPLATFORM_JD.getVal());
        model = new JDAfterSaleUpdater(empty, null).convertModel(null);
        assertNull(model.getNum());
        assertNull(model.getAfsServiceId());
        assertTrue(model.getRelatedAfs().isEmpty());
    }
}
