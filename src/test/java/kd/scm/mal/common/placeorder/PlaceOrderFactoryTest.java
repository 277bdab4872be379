/*
 * Checks that PlaceOrderFactory returns the place-order service class that belongs to each
 * platform source value, and null for XFS and for a null source.
 */
package kd.scm.mal.common.placeorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.placeorder.service.CgPlaceOrderService;
import kd.scm.mal.common.placeorder.service.DlPlaceOrderService;
import kd.scm.mal.common.placeorder.service.JdPlaceOrderService;
import kd.scm.mal.common.placeorder.service.JdProPlaceOrderService;
import kd.scm.mal.common.placeorder.service.SelfPlaceOrderService;
import kd.scm.mal.common.placeorder.service.SnPlaceOrderService;
import kd.scm.mal.common.placeorder.service.XyPlaceOrderService;

public class PlaceOrderFactoryTest {

    @Test
    public void eachSourceGetsItsServiceAndAnUnknownOneNone() {
        Object[][] cases = {{EcPlatformEnum.ECPLATFORM_SELF, SelfPlaceOrderService.class},
                {EcPlatformEnum.ECPLATFORM_JD, JdPlaceOrderService.class},
                {EcPlatformEnum.ECPLATFORM_SUNING, SnPlaceOrderService.class},
                {EcPlatformEnum.ECPLATFORM_XY, XyPlaceOrderService.class},
                {EcPlatformEnum.ECPLATFORM_CG, CgPlaceOrderService.class},
                {EcPlatformEnum.ECPLATFORM_DL, DlPlaceOrderService.class},
                {EcPlatformEnum.ECPLATFORM_JDPRO, JdProPlaceOrderService.class}};
        // Only the class is compared, so any instance of the right service type passes.
        for (Object[] c : cases) {
            assertEquals(c[1], PlaceOrderFactory.getPlaceOrderServiceBySource(((EcPlatformEnum) c[0]).getVal()).getClass());
        }
        // XFS has no place-order service here, so it shares the null result of a missing source.
        assertNull(PlaceOrderFactory.getPlaceOrderServiceBySource(EcPlatformEnum.ECPLATFORM_XFS.getVal()));
        assertNull(PlaceOrderFactory.getPlaceOrderServiceBySource(null));
    }
}
