// Stand-in for Minecraft's SynchedEntityData: only what this mod uses. Holds an entity's tracked values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_COUNTS = new HashMap<>();

    private final Object[] values;
    private boolean dirty;

    private SynchedEntityData(Object[] values) {
        this.values = values;
    }

    /** Ids count up per class, after those its superclasses defined. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // Ids have no cap here; Minecraft throws once an id passes 254.
        int id = 0;
        for (Class<?> type = owner.getSuperclass(); type != null; type = type.getSuperclass()) {
            if (ID_COUNTS.containsKey(type)) {
                id = ID_COUNTS.get(type);
                break;
            }
        }
        id = Math.max(id, ID_COUNTS.getOrDefault(owner, 0));
        ID_COUNTS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        // The owner is not told of the change here, unlike Minecraft's onSyncedDataUpdated call.
        if (!java.util.Objects.equals(values[accessor.id()], value)) {
            values[accessor.id()] = value;
            dirty = true;
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public static class Builder {
        private final Map<Integer, Object> defaults = new HashMap<>();

        public Builder(Object owner) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (defaults.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            }
            defaults.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            int size = defaults.keySet().stream().mapToInt(id -> id + 1).max().orElse(0);
            // Ids never defined stay null here; Minecraft's build throws for such a gap.
            Object[] values = new Object[size];
            defaults.forEach((id, value) -> values[id] = value);
            return new SynchedEntityData(values);
        }
    }
}
