// Stand-in for Create's Create: only what this mod uses.
package com.simibubi.create;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.simibubi.create.content.schematics.ServerSchematicLoader;

import net.minecraft.resources.ResourceLocation;

public final class Create {
    public static final String ID = "create";
    public static final String NAME = "Create";
    public static final Log LOGGER = new Log(NAME);
    public static final ServerSchematicLoader SCHEMATIC_RECEIVER = new ServerSchematicLoader();

    private static boolean bootstrapped;

    private Create() {
    }

    public static ResourceLocation asResource(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    /**
     * Registers Create's content (blocks, items, block-entity types, entity types, data components,
     * sounds and the base creative tab) into the built-in registries, as Create's own mod constructor would.
     * Safe to call more than once.
     */
    public static synchronized void bootstrap() {
        if (bootstrapped) return;
        bootstrapped = true;
        AllDataComponents.register();
        AllSoundEvents.register();
        AllBlocks.register();
        AllItems.register();
        AllBlockEntityTypes.register();
        AllEntityTypes.register();
        AllCreativeModeTabs.register();
    }

    /** A small logger (Create's is an SLF4J logger): formats "{}" arguments and prints to stderr. */
    public static final class Log {
        private final String name;
        private final List<String> lines = Collections.synchronizedList(new ArrayList<>());

        Log(String name) {
            this.name = name;
        }

        public void info(String message, Object... arguments) {
            log("INFO", message, arguments);
        }

        public void warn(String message, Object... arguments) {
            log("WARN", message, arguments);
        }

        public void error(String message, Object... arguments) {
            log("ERROR", message, arguments);
        }

        public void debug(String message, Object... arguments) {
            log("DEBUG", message, arguments);
        }

        /** Every line logged so far, formatted, for runs and tests to read. */
        public List<String> lines() {
            return List.copyOf(lines);
        }

        private void log(String level, String message, Object... arguments) {
            StringBuilder out = new StringBuilder();
            int argument = 0;
            int index = 0;
            while (index < message.length()) {
                if (message.startsWith("{}", index) && argument < arguments.length) {
                    out.append(arguments[argument++]);
                    index += 2;
                } else {
                    out.append(message.charAt(index++));
                }
            }
            String line = "[" + name + "/" + level + "] " + out;
            lines.add(line);
            System.err.println(line);
            // A trailing throwable without a placeholder is printed, as SLF4J does.
            if (argument < arguments.length && arguments[arguments.length - 1] instanceof Throwable thrown) {
                thrown.printStackTrace();
            }
        }
    }
}
