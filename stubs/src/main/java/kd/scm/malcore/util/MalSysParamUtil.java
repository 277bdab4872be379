package kd.scm.malcore.util;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Working replacement for the class of this name in the product's mall core module: whether the
 * new e-commerce invoice check is on (parameter newecinvoice of mal_order).
 */
public class MalSysParamUtil {

    public static boolean enableNewEcCheckInvoice() {
        return Boolean.TRUE.equals(SystemParamServiceHelper.getBillParameter("mal_order", "newecinvoice"));
    }
}
