package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

/**
 * Stand-in for the platform class of this name: services of other apps are looked up in a
 * registry (app + service name -> object) that the host fills, and invoked by reflection.
 */
public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    /** Registers the object that serves {@code serviceName} of {@code appId}, for the host. */
    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(appId + '.' + serviceName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... paras) {
        // cloudId is ignored. The service is found by app and service name alone, whereas the
        // platform also routes the call by cloud.
        Object service = SERVICES.get(appId + '.' + serviceName);
        if (service == null) {
            throw new KDBizException("Service " + appId + '.' + serviceName + " is not registered.");
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == paras.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(service, paras);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new KDBizException(e.getCause().getMessage());
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e.getMessage());
                }
            }
        }
        throw new KDBizException("Service " + serviceName + " has no method " + methodName + '.');
    }
}
