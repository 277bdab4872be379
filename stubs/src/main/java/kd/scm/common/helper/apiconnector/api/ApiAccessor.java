/*
 * Registering a number again replaces its handler; invoke hands the params map, invokeServiceFlow
 * the inputs list, to the handler as its one argument.
 */
package kd.scm.common.helper.apiconnector.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDBizException;

/**
 * Working replacement for the class of this name in the product's common module: the gateway to
 * the platform's service flows and to the e-commerce platforms' servers. Those cannot be had
 * here, so each API number is looked up in a registry of handlers that the host registers; an
 * unknown number fails.
 */
public class ApiAccessor {

    private static final Map<String, Function<Object, Object>> HANDLERS = new ConcurrentHashMap<>();

    /** Registers what answers the API or service flow {@code number}, for the host. */
    public static void register(String number, Function<Object, Object> handler) {
        HANDLERS.put(number, handler);
    }

    public static Object invoke(String number, Map<String, Object> params) {
        return handler(number).apply(params);
    }

    public static Object invokeServiceFlow(String number, List<Object> inputs) {
        return handler(number).apply(inputs);
    }

    public static Object invokeServiceFlow(String number) {
        return invokeServiceFlow(number, new ArrayList<>());
    }

    private static Function<Object, Object> handler(String number) {
        Function<Object, Object> handler = HANDLERS.get(number);
        if (handler == null) {
            throw new KDBizException("API " + number + " is not registered.");
        }
        return handler;
    }
}
