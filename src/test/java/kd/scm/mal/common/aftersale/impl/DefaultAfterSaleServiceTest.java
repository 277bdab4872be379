package kd.scm.mal.common.aftersale.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.LogisticsStatusEnum;
import kd.scm.mal.common.MalTestBase;
import kd.scm.mal.common.aftersale.bean.AfterSaleValidateInfo;

public class DefaultAfterSaleServiceTest extends MalTestBase {

    /** The purchase app's answer: nothing returned after receipt for any line. */
    public static class PurOrderService {
        public Map<String, Map<String, BigDecimal>> getDataForReceiptAndReturn(Set<String> entryIds) {
            return new HashMap<>();
        }
    }

    @Test
    public void twoReceivableLinesAreReturnedUnderTheirMallOrder() {
        DispatchServiceHelper.register("pur", "IPurOrderService", new PurOrderService());
        DynamicObject ecOrder = save("pbd_order_xfs", "orderid", "XFS-1");
        DynamicObject malOrder = obj("mal_order", "platform", EcPlatformEnum.ECPLATFORM_XFS.getVal(), "ecsource", "pbd_order_xfs");
        DynamicObject line1 = entry(malOrder, "entryentity", "order", ecOrder, "erplogstatus", LogisticsStatusEnum.ALLRECIPT.getVal(),
                "sumreceiptqty", new BigDecimal("3"), "erpbillnumber", "PO-1");
        DynamicObject line2 = entry(malOrder, "entryentity", "order", ecOrder, "erplogstatus", LogisticsStatusEnum.ALLRECIPT.getVal(),
                "sumreceiptqty", new BigDecimal("2"), "erpbillnumber", "PO-1");
        save(malOrder);

        AfterSaleValidateInfo info = new DefaultAfterSaleService()
                .aftersaleCheck(Arrays.asList(line1.getString("id"), line2.getString("id")));

        assertTrue(info.getErrorInfos().isEmpty());
        assertEquals(Collections.singletonMap(malOrder.getString("id"), Arrays.asList(line1.getString("id"), line2.getString("id"))),
                info.getMalOrderIdEntryIds());
    }
}
