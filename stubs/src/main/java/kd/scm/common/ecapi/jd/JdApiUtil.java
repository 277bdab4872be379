/*
 * A null handler answer comes back as the text null.
 */
package kd.scm.common.ecapi.jd;

import java.util.HashMap;
import java.util.Map;

import kd.scm.common.helper.apiconnector.api.ApiAccessor;

/**
 * Working replacement for the class of this name in the product's common module: the JD address
 * numbers of an address text, as JSON, through API SRM_JD_ADDRESS_getJDAddressFromAddress.
 */
public class JdApiUtil {

    public static String getAddressJonString(String address) {
        Map<String, Object> params = new HashMap<>();
        params.put("address", address);
        return String.valueOf(ApiAccessor.invoke("SRM_JD_ADDRESS_getJDAddressFromAddress", params));
    }
}
