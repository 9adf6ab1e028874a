// Stand-in for Create's AllSoundEvents: only what this mod uses.
package com.simibubi.create;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public final class AllSoundEvents {
    public static final SoundEntry SCHEMATICANNON_FINISH = new SoundEntry("schematicannon_finish", SoundSource.BLOCKS);
    public static final SoundEntry WORLDSHAPER_PLACE = new SoundEntry("worldshaper_place", SoundSource.PLAYERS);
    public static final SoundEntry CRAFTER_CLICK = new SoundEntry("crafter_click", SoundSource.BLOCKS);

    private AllSoundEvents() {
    }

    /** Forces registration of the entries above (done by Create.bootstrap). */
    static void register() {
    }

    /** One of Create's sounds: a registered SoundEvent played in its category. */
    public static final class SoundEntry {
        private final ResourceLocation id;
        private final SoundSource category;
        private final SoundEvent event;

        SoundEntry(String name, SoundSource category) {
            this.id = Create.asResource(name);
            this.category = category;
            this.event = Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        }

        public ResourceLocation getId() {
            return id;
        }

        public SoundEvent getMainEvent() {
            return event;
        }

        public void playOnServer(Level level, Vec3i pos) {
            playOnServer(level, pos, 1.0F, 1.0F);
        }

        public void playOnServer(Level level, Vec3i pos, float volume, float pitch) {
            level.playSound(null, new BlockPos(pos.getX(), pos.getY(), pos.getZ()), event, category, volume, pitch);
        }
    }
}
