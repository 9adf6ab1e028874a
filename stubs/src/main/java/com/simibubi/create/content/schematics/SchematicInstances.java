// Stand-in for Create's SchematicInstances: only what this mod uses.
package com.simibubi.create.content.schematics;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.StructureTransform;

import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Loads the structure a schematic item names into a SchematicLevel. The file is a structure NBT
 * (size, palette, blocks, entities) under the working directory: schematics/uploaded/OWNER/FILE
 * when the item has an owner and that file exists, otherwise schematics/FILE. Blocks land at the
 * item's anchor, mirrored and then turned by the item's rotation about the anchor block.
 */
public final class SchematicInstances {
    private static final Path SCHEMATICS = Paths.get("schematics");

    private SchematicInstances() {
    }

    /** The schematic's level, or null when the item names no readable, non-empty structure. */
    public static SchematicLevel get(Level level, ItemStack schematic) {
        // The hash is only stored on the item here. Create keys a cache of loaded schematic levels
        // on it, while this stub reads and rebuilds the file on every call.
        getHash(schematic);
        Path file = locate(schematic);
        if (file == null) return null;
        CompoundTag structure;
        try (InputStream in = Files.newInputStream(file)) {
            structure = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        } catch (IOException exception) {
            Create.LOGGER.warn("Could not read schematic file {}", file, exception);
            return null;
        }
        return load(level, schematic, structure);
    }

    /** Forgets the item's settings hash, so the next get describes its current settings. */
    public static void clearHash(ItemStack schematic) {
        if (schematic != null) schematic.remove(AllDataComponents.SCHEMATIC_HASH);
    }

    private static int getHash(ItemStack schematic) {
        Integer hash = schematic.get(AllDataComponents.SCHEMATIC_HASH);
        if (hash == null) {
            hash = Objects.hash(schematic.get(AllDataComponents.SCHEMATIC_OWNER), schematic.get(AllDataComponents.SCHEMATIC_FILE),
                    schematic.get(AllDataComponents.SCHEMATIC_ANCHOR), schematic.get(AllDataComponents.SCHEMATIC_ROTATION),
                    schematic.get(AllDataComponents.SCHEMATIC_DEPLOYED));
            schematic.set(AllDataComponents.SCHEMATIC_HASH, hash);
        }
        return hash;
    }

    private static Path locate(ItemStack schematic) {
        String name = schematic.get(AllDataComponents.SCHEMATIC_FILE);
        if (name == null || name.isEmpty()) return null;
        String owner = schematic.getOrDefault(AllDataComponents.SCHEMATIC_OWNER, "");
        if (!owner.isEmpty()) {
            Path uploaded = safeResolve(SCHEMATICS.resolve("uploaded").resolve(owner), name);
            if (uploaded != null && Files.isRegularFile(uploaded)) return uploaded;
        }
        Path local = safeResolve(SCHEMATICS, name);
        return local != null && Files.isRegularFile(local) ? local : null;
    }

    /** Refuses names that would leave the folder (as Create refuses them). */
    private static Path safeResolve(Path folder, String name) {
        Path base = folder.toAbsolutePath().normalize();
        Path resolved = base.resolve(name).normalize();
        return resolved.startsWith(base) ? resolved : null;
    }

    private static SchematicLevel load(Level level, ItemStack schematic, CompoundTag structure) {
        int[] size = triple(structure, "size");
        ListTag palette = structure.getList("palette", Tag.TAG_COMPOUND);
        if (palette.isEmpty() && structure.contains("palettes", Tag.TAG_LIST)) {
            palette = structure.getList("palettes", Tag.TAG_LIST).getList(0);
        }
        if (size == null || size[0] * size[1] * size[2] == 0) return null;

        BlockPos anchor = schematic.getOrDefault(AllDataComponents.SCHEMATIC_ANCHOR, BlockPos.ZERO);
        Rotation rotation = schematic.getOrDefault(AllDataComponents.SCHEMATIC_ROTATION, Rotation.NONE);
        // The mirror is fixed to NONE in this stub; Create applies the mirror stored on the
        // schematic item as well as its rotation.
        StructureTransform transform = new StructureTransform(anchor, Direction.Axis.Y, rotation, Mirror.NONE);
        SchematicLevel world = new SchematicLevel(anchor, level);

        ListTag blocks = structure.getList("blocks", Tag.TAG_COMPOUND);
        for (int index = 0; index < blocks.size(); index++) {
            CompoundTag block = blocks.getCompound(index);
            int[] pos = triple(block, "pos");
            int stateIndex = block.getInt("state");
            if (pos == null || stateIndex < 0 || stateIndex >= palette.size()) continue;
            BlockState state = NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
                    palette.getCompound(stateIndex));
            BlockPos target = transform.apply(new BlockPos(pos[0], pos[1], pos[2]));
            world.setBlock(target, transform.apply(state), Block.UPDATE_CLIENTS);
            BlockEntity blockEntity = world.getBlockEntity(target);
            if (blockEntity != null && block.contains("nbt", Tag.TAG_COMPOUND)) {
                CompoundTag data = block.getCompound("nbt").copy();
                data.putInt("x", target.getX());
                data.putInt("y", target.getY());
                data.putInt("z", target.getZ());
                blockEntity.loadWithComponents(data, world.registryAccess());
                transform.apply(blockEntity);
            }
        }

        ListTag entities = structure.getList("entities", Tag.TAG_COMPOUND);
        for (int index = 0; index < entities.size(); index++) {
            CompoundTag info = entities.getCompound(index);
            CompoundTag data = info.getCompound("nbt").copy();
            ListTag pos = info.getList("pos", Tag.TAG_DOUBLE);
            if (pos.size() != 3 || !data.contains("id", Tag.TAG_STRING)) continue;
            Vec3 target = transform.apply(new Vec3(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2)));
            ListTag worldPos = new ListTag();
            worldPos.add(DoubleTag.valueOf(target.x));
            worldPos.add(DoubleTag.valueOf(target.y));
            worldPos.add(DoubleTag.valueOf(target.z));
            data.put("Pos", worldPos);
            if (data.contains("TileX", Tag.TAG_INT)) {
                BlockPos tile = transform.apply(new BlockPos(data.getInt("TileX"), data.getInt("TileY"), data.getInt("TileZ")));
                data.putInt("TileX", tile.getX());
                data.putInt("TileY", tile.getY());
                data.putInt("TileZ", tile.getZ());
            }
            data.remove("UUID");
            Entity entity = EntityType.create(data, world).orElse(null);
            if (entity == null) continue;
            entity.setYRot(entity.rotate(rotation));
            world.addFreshEntity(entity);
        }
        return world;
    }

    /** Three ints from an int list or int array; null otherwise. */
    private static int[] triple(CompoundTag holder, String key) {
        Tag tag = holder.get(key);
        if (tag instanceof IntArrayTag array && array.getAsIntArray().length == 3) return array.getAsIntArray();
        if (tag instanceof ListTag list && list.size() == 3) {
            int[] values = new int[3];
            for (int index = 0; index < 3; index++) {
                if (!(list.get(index) instanceof IntTag value)) return null;
                values[index] = value.getAsInt();
            }
            return values;
        }
        return null;
    }
}
