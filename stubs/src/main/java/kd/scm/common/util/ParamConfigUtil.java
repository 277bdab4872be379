/*
 * Only a Boolean TRUE value counts as on.
 */
package kd.scm.common.util;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * Working replacement for the class of this name in the product's common module: switches of the
 * parameter form pbd_paramconfig; one that is not set is off.
 */
public class ParamConfigUtil {

    public static boolean getCacheBooleanParamConfig(String key) {
        return Boolean.TRUE.equals(SystemParamServiceHelper.getBillParameter("pbd_paramconfig", key));
    }
}
