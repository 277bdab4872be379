/*
 * Copies params first; orderId and platform overwrite any same keys.
 */
package kd.scm.common.helper.apiconnector.api.util;

import java.util.HashMap;
import java.util.Map;

import kd.scm.common.helper.apiconnector.api.ApiAccessor;

/**
 * Working replacement for the class of this name in the product's common module: confirms the
 * receipt of an order on its e-commerce platform through API SRM_EC_confirmOrderReceive.
 */
public class EcGroupApiUtil {

    public static Object confirmOrderReceive(Map<String, Object> params, String orderId, String platform) {
        Map<String, Object> request = params == null ? new HashMap<>() : new HashMap<>(params);
        request.put("orderId", orderId);
        request.put("platform", platform);
        return ApiAccessor.invoke("SRM_EC_confirmOrderReceive", request);
    }
}
