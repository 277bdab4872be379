/*
 * A returnAmount that is not a number makes new BigDecimal throw NumberFormatException.
 */
package kd.scm.common.util;

import kd.scm.common.ecapi.jd.dto.AfsServicebyCustomerPin;

import net.sf.json.JSONObject;

/**
 * Working replacement for the class of this name in the product's common module: copies the
 * refund amount and the return address, contact and phone of an after-sale service detail
 * (returnAmount, returnAddress, returnContact, returnPhone) into its record.
 */
public class AfterSaleUtil {

    public static void setReturnAmount(JSONObject serviceDetail, AfsServicebyCustomerPin afs) {
        afs.setReturnAmount(CommonUtil.getBigDecimalPro(serviceDetail.optString("returnAmount")));
    }

    public static void setReturnAddressInfo(JSONObject serviceDetail, AfsServicebyCustomerPin afs) {
        afs.setReturnAddress(serviceDetail.optString("returnAddress"));
        afs.setReturnContact(serviceDetail.optString("returnContact"));
        afs.setReturnPhone(serviceDetail.optString("returnPhone"));
    }
}
