// Stand-in for the runtime library's localization support, written from the compiler's use of it.
package com.e1c.g5.i18n;

import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.Locale;

/**
 * Creates implementations of {@link Localizable} interfaces: each method returns its {@link RuString}
 * template, formatted with the method's arguments when it has any.
 */
public final class LocalizableFactory {
    private LocalizableFactory() {
    }

    public static <T> T create(Class<T> iface) {
        Object proxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                case "equals":
                    return self == args[0];
                case "hashCode":
                    return System.identityHashCode(self);
                default:
                    return iface.getName();
                }
            }
            String template = method.getAnnotation(RuString.class).value();
            if (args == null || args.length == 0)
                return template;
            return new MessageFormat(template, Locale.ROOT).format(args);
        });
        return iface.cast(proxy);
    }
}
