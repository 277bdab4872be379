package kd.bos.logging;

/**
 * Stand-in for the platform class of this name.
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        return new Log(name);
    }
}
