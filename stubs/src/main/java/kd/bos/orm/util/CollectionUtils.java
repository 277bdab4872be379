package kd.bos.orm.util;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;

/**
 * Stand-in for the platform class of this name: hands on to commons-collections4.
 */
public class CollectionUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return MapUtils.isEmpty(map);
    }
}
