package kd.bos.dataentity.serialization;

import java.util.Collection;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Stand-in for the platform class of this name: JSON text through json-lib.
 */
public class SerializationUtils {

    public static String toJsonString(Object obj) {
        if (obj instanceof Collection || (obj != null && obj.getClass().isArray())) {
            return JSONArray.fromObject(obj).toString();
        }
        return JSONObject.fromObject(obj).toString();
    }
}
