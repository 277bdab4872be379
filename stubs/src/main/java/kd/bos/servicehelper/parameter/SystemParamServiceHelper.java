/*
 * Values live in one static map keyed formId + '.' + key.
 */
package kd.bos.servicehelper.parameter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform class of this name: the parameters of a form, as the host sets them.
 * A parameter that is not set is null.
 */
public class SystemParamServiceHelper {

    private static final Map<String, Object> PARAMS = Collections.synchronizedMap(new HashMap<>());

    public static void setBillParameter(String formId, String key, Object value) {
        PARAMS.put(formId + '.' + key, value);
    }

    public static Object getBillParameter(String formId, String key) {
        return PARAMS.get(formId + '.' + key);
    }
}
