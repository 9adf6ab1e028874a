/*
 * Holds plain data records plus a reflective bridge to an optional library's generic stack
 * classes. The static initializer of Reflection runs once, when that class is first loaded, and
 * looks up classes and methods by name. A missing class or method leaves the affected handle null
 * instead of failing. AVAILABLE is true only when get, amount and canStack were all found. EXTRACT
 * is not part of that test, so it can be null even when AVAILABLE is true.
 */
package it.crist.portablebuildingcannon.compat.mobilepackages;

import java.lang.reflect.Method;

import net.minecraft.world.item.ItemStack;

public final class PortableStockTickerSupport {
    private PortableStockTickerSupport() {
    }

    /**
     * genericStack is typed as Object, so the record can hold values of the reflectively loaded
     * type without naming it.
     */
    public record Material(ItemStack stack, int required, Object genericStack) {
    }

    public record FlatStack(Object generic, int amount) {
    }

    public static final class Reflection {
        public static final Method GET;
        public static final Method AMOUNT;
        public static final Method CAN_STACK;
        public static final Method EXTRACT;
        public static final boolean AVAILABLE;

        static {
            Method get = null;
            Method amount = null;
            Method canStack = null;
            Method extract = null;

            try {
                Class<?> genericStackClass =
                        Class.forName("ru.zznty.create_factory_abstractions.api.generic.stack.GenericStack");
                Class<?> bigGenericStackClass =
                        Class.forName("ru.zznty.create_factory_abstractions.generic.support.BigGenericStack");

                get = bigGenericStackClass.getMethod("get");
                amount = genericStackClass.getMethod("amount");
                canStack = genericStackClass.getMethod("canStack", genericStackClass);

                // The first accessor name that exists wins. If none exists, EXTRACT stays null.
                for (String candidate : new String[]{"stack", "itemStack", "getItemStack", "asItemStack"}) {
                    try {
                        extract = genericStackClass.getMethod(candidate);
                        break;
                    } catch (NoSuchMethodException ignored) {
                        // Try the next known backing-stack accessor shape.
                    }
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }

            GET = get;
            AMOUNT = amount;
            CAN_STACK = canStack;
            EXTRACT = extract;
            AVAILABLE = get != null && amount != null && canStack != null;
        }

        private Reflection() {
        }
    }
}
