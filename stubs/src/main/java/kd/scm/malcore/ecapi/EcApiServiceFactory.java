/*
 * Needs a no-argument constructor; failure is rethrown as KDBizException with the reflection
 * message.
 */
package kd.scm.malcore.ecapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

/**
 * Working replacement for the class of this name in the product's mall core module: one shared
 * instance of each e-commerce API service class.
 */
public class EcApiServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T serviceOf(Class<T> serviceClass) {
        return serviceClass.cast(SERVICES.computeIfAbsent(serviceClass, key -> {
            try {
                return key.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new KDBizException(e.getMessage());
            }
        }));
    }
}
