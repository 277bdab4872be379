package kd.bos.dataentity.utils;

/**
 * Stand-in for the platform class of this name: null and empty text count as empty.
 */
public class ObjectUtils {

    public static boolean isEmpty(Object obj) {
        return obj == null || obj.toString().isEmpty();
    }
}
