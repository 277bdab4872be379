package kd.bos.dataentity.serialization;

import java.util.Collection;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Stand-in for the platform class of this name: JSON text through json-lib. Map keys are written
 * in their text form, as the platform writes a map keyed by bill id.
 */
public class SerializationUtils {

    public static String toJsonString(Object obj) {
        if (obj instanceof Collection || (obj != null && obj.getClass().isArray())) {
            return JSONArray.fromObject(obj).toString();
        }
        if (obj instanceof Map) {
            JSONObject res = new JSONObject();
            ((Map<?, ?>) obj).forEach((key, value) -> res.element(String.valueOf(key), value));
            return res.toString();
        }
        return JSONObject.fromObject(obj).toString();
    }
}
