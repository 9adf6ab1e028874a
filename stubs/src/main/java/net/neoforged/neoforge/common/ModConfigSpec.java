// Stand-in for NeoForge's ModConfigSpec: only what this mod uses.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/**
 * A tree of config values keyed by dotted path. Values start at their defaults; the host may
 * load values over them (out-of-range or invalid ones fall back to the default) and tests may set them.
 */
public final class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private final Map<String, String> levelComments;

    private ModConfigSpec(Map<String, ConfigValue<?>> values, Map<String, String> levelComments) {
        this.values = Collections.unmodifiableMap(values);
        this.levelComments = Collections.unmodifiableMap(levelComments);
    }

    /** Every value by dotted path, in definition order. */
    public Map<String, ConfigValue<?>> getValues() {
        return values;
    }

    /** The comment given to a section (dotted path, "" for the top level), or null. */
    public String getLevelComment(String path) {
        return levelComments.get(path);
    }

    /** Host side: puts every value back to its default (a new game). */
    public void resetToDefaults() {
        values.values().forEach(ConfigValue::reset);
    }

    /** Loads raw values over the defaults; an unknown path is ignored and an invalid value is corrected to the default. */
    public void load(Map<String, Object> raw) {
        raw.forEach((path, value) -> {
            ConfigValue<?> configValue = values.get(path);
            if (configValue != null) {
                configValue.setRaw(value);
            }
        });
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<String, String> levelComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;
        private String translation;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public Builder push(String path) {
            return push(Arrays.asList(path.split("\\.")));
        }

        public Builder push(List<String> path) {
            if (comment != null) {
                List<String> full = new ArrayList<>(currentPath);
                full.addAll(path);
                levelComments.put(String.join(".", full), comment);
                comment = null;
            }
            currentPath.addAll(path);
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " levels from " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, value -> value instanceof Boolean));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(fullPath(path), defaultValue, type::isInstance));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, validator));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + path + " is outside " + min + ".." + max);
            }
            return add(new IntValue(fullPath(path), defaultValue,
                    value -> value instanceof Integer number && number >= min && number <= max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            Class<E> type = defaultValue.getDeclaringClass();
            return add(new EnumValue<>(fullPath(path), defaultValue, type::isInstance));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            Predicate<Object> validator = value -> value instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<List<? extends T>>(fullPath(path), List.copyOf(defaultValue), validator));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Unbalanced push/pop: still inside " + currentPath);
            }
            return new ModConfigSpec(new LinkedHashMap<>(values), new LinkedHashMap<>(levelComments));
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(Arrays.asList(path.split("\\.")));
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            String key = String.join(".", value.getPath());
            if (values.containsKey(key)) {
                throw new IllegalArgumentException("Config value " + key + " is defined twice");
            }
            ConfigValue<?> entry = value;
            entry.comment = comment;
            entry.translation = translation;
            comment = null;
            translation = null;
            values.put(key, value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;
        private String comment;
        private String translation;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        /**
         * Returns the held value, which is the default until something is loaded or set;
         * NeoForge's ConfigValue.get instead throws when it is called before its config is loaded.
         */
        @Override
        public T get() {
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public void set(T value) {
            this.value = value;
        }

        public String getComment() {
            return comment;
        }

        public String getTranslationKey() {
            return translation;
        }

        /** Whether a raw value is acceptable for this entry (type and range). */
        public boolean test(Object raw) {
            return validator.test(raw);
        }

        void reset() {
            this.value = defaultValue;
        }

        @SuppressWarnings("unchecked")
        void setRaw(Object raw) {
            this.value = test(raw) ? (T) raw : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, Boolean defaultValue, Predicate<Object> validator) {
            super(path, defaultValue, validator);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, Integer defaultValue, Predicate<Object> validator) {
            super(path, defaultValue, validator);
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, E defaultValue, Predicate<Object> validator) {
            super(path, defaultValue, validator);
        }
    }
}
