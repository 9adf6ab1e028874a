// Stand-in for Create's SchematicAndQuillHandler: only what this mod uses.
package com.simibubi.create.content.schematics.client;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.simibubi.create.AllItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The quill's selection: two corners taken by use clicks, the block and face aimed at within range
 * (kept each client tick while the quill is in the main hand), and the save of the selected region.
 */
public class SchematicAndQuillHandler {
    public BlockPos firstPos;
    public BlockPos secondPos;
    private BlockPos selectedPos;
    private Direction selectedFace;
    private int range = 10;

    public void tick() {
        LocalPlayer player = Minecraft.getInstance().player;
        selectedPos = null;
        selectedFace = null;
        if (player != null && AllItems.SCHEMATIC_AND_QUILL.isIn(player.getMainHandItem())
                && player.pick(range, 1.0F, false) instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            selectedPos = hit.getBlockPos();
            selectedFace = hit.getDirection();
        }
    }

    /** A use click: the aimed block becomes the first corner, then the second; false when it took nothing. */
    public boolean onUse() {
        if (selectedPos == null || secondPos != null) {
            return false;
        }
        if (firstPos == null) {
            firstPos = selectedPos;
        } else {
            secondPos = selectedPos;
        }
        return true;
    }

    public void discard() {
        firstPos = null;
        secondPos = null;
    }

    /** Writes the region's blocks (air left out) as a structure file schematics/NAME.nbt, then clears the selection. */
    public void saveSchematic(String name) {
        BlockPos min = BlockPos.min(firstPos, secondPos);
        BlockPos max = BlockPos.max(firstPos, secondPos);
        Map<BlockState, Integer> indices = new HashMap<>();
        ListTag palette = new ListTag();
        ListTag blocks = new ListTag();
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            BlockState state = Minecraft.getInstance().level.getBlockState(pos);
            if (state.isAir()) {
                continue;
            }
            CompoundTag block = new CompoundTag();
            block.put("pos", ints(pos.getX() - min.getX(), pos.getY() - min.getY(), pos.getZ() - min.getZ()));
            block.putInt("state", indices.computeIfAbsent(state, key -> {
                palette.add(NbtUtils.writeBlockState(key));
                return palette.size() - 1;
            }));
            blocks.add(block);
        }
        CompoundTag structure = new CompoundTag();
        structure.put("size", ints(max.getX() - min.getX() + 1, max.getY() - min.getY() + 1, max.getZ() - min.getZ() + 1));
        structure.put("palette", palette);
        structure.put("blocks", blocks);
        structure.put("entities", new ListTag());
        Path file = Path.of("schematics", name + ".nbt");
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                NbtIo.writeCompressed(structure, out);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        discard();
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) {
            list.add(IntTag.valueOf(value));
        }
        return list;
    }
}
