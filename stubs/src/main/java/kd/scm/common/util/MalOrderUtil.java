/*
 * Parameter getters cast to String: an unset value gives null, a non-String one
 * ClassCastException.
 */
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Working replacement for the class of this name in the product's common module: the mall order
 * parameters (bizflow, jdunit of mal_order) and the supplier of an e-commerce platform.
 */
public class MalOrderUtil {

    public static String getBizFlowParam() {
        return (String) SystemParamServiceHelper.getBillParameter("mal_order", "bizflow");
    }

    public static String getJDUnit() {
        return (String) SystemParamServiceHelper.getBillParameter("mal_order", "jdunit");
    }

    /** The supplier of the platform's open admission (pmm_ecadmit), else 0. */
    public static Long getEcSupplierId(String platform) {
        DynamicObject ecAdmit = QueryServiceHelper.queryOne("pmm_ecadmit", "malsupplier",
                new QFilter[]{new QFilter("platform", "=", platform).and("openstatus", "=", "2")});
        return ecAdmit == null ? 0L : ecAdmit.getLong("malsupplier");
    }
}
