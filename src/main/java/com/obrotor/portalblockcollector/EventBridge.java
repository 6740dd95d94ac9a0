package com.obrotor.portalblockcollector;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Function;

/**
 * Registers a handler on a Fabric event that is reached by name. The event is the static field of
 * its owner class, and the listener is a proxy of the callback interface that hands each call's
 * arguments to the handler and returns what the handler returns.
 */
final class EventBridge {
    private EventBridge() {
    }

    /**
     * Any failure propagates, so onInitialize turns it into its startup crash.
     */
    static void register(
        String ownerClassName,
        String fieldName,
        String callbackInterfaceName,
        Function<Object[], Object> handler
    ) throws Exception {
        // getField sees only public fields, and get(null) requires the event field to be static.
        Object event = Class.forName(ownerClassName).getField(fieldName).get(null);
        Class<?> callback = Class.forName(callbackInterfaceName);
        Object listener = Proxy.newProxyInstance(
            callback.getClassLoader(),
            new Class<?>[] {callback},
            (proxy, method, args) -> handler.apply(args == null ? new Object[0] : args)
        );
        for (Method register : event.getClass().getMethods()) {
            // Only the one-argument register is taken, so an overload that also takes a phase is
            // skipped.
            if (register.getName().equals("register") && register.getParameterCount() == 1) {
                register.invoke(event, listener);
                return;
            }
        }
        throw new NoSuchMethodException(event.getClass().getName() + ".register");
    }
}
