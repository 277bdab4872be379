/*
 * Maps an e-commerce platform source code to a fresh place-order service for that platform,
 * testing the known platforms in a fixed order and returning null for any other code.
 * registerService and clearServiceMap hold no state, so the branches of
 * getPlaceOrderServiceBySource alone decide the mapping.
 */
package kd.scm.mal.common.placeorder;

import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.mal.common.placeorder.service.CgPlaceOrderService;
import kd.scm.mal.common.placeorder.service.DlPlaceOrderService;
import kd.scm.mal.common.placeorder.service.JdPlaceOrderService;
import kd.scm.mal.common.placeorder.service.JdProPlaceOrderService;
import kd.scm.mal.common.placeorder.service.PlaceOrderService;
import kd.scm.mal.common.placeorder.service.SelfPlaceOrderService;
import kd.scm.mal.common.placeorder.service.SnPlaceOrderService;
import kd.scm.mal.common.placeorder.service.XyPlaceOrderService;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 下单服务实现工厂
 *
 */
@Deprecated
public class PlaceOrderFactory {
	
	/**
	 * 根据电商平台来源获取对应的下单服务类，未知来源返回null
	 */
	@SdkDeprecated
   public  static PlaceOrderService getPlaceOrderServiceBySource(String source) {
        // Each test calls equals on the platform value and passes source as the argument, so a
        // null source is never dereferenced and falls through to the null branch.
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(source)) {
            return new SelfPlaceOrderService();
        } else if (EcPlatformEnum.ECPLATFORM_JD.getVal().equals(source)) {
            return new JdPlaceOrderService();
        } else if (EcPlatformEnum.ECPLATFORM_SUNING.getVal().equals(source)) {
            return new SnPlaceOrderService();
        } else if (EcPlatformEnum.ECPLATFORM_XY.getVal().equals(source)) {
            return new XyPlaceOrderService();
        } else if (EcPlatformEnum.ECPLATFORM_CG.getVal().equals(source)) {
            return new CgPlaceOrderService();
        }else if (EcPlatformEnum.ECPLATFORM_DL.getVal().equals(source)) {
            return new DlPlaceOrderService();
        } else if (EcPlatformEnum.ECPLATFORM_JDPRO.getVal().equals(source)) {
            return new JdProPlaceOrderService();
        } else {
            // Callers get null for an unknown or null source and must check for it before placing
            // an order.
            return null;
        }
    }

    public static PlaceOrderService registerService(String source, PlaceOrderService placeOrderService){
	    return placeOrderService;
    }

    public static void clearServiceMap(){
    }
}
