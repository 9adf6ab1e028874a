// Stand-in for Create's ServerSchematicLoader: only what this mod uses.
package com.simibubi.create.content.schematics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;
import com.simibubi.create.Create;
import com.simibubi.create.content.schematics.table.SchematicTableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Receives the schematic files players upload into a table (found by this lookup each time),
 * moves the table's progress as bytes arrive, and at the end writes the file under
 * schematics/uploaded/PLAYER/ and, if the block there is still a schematic table, puts a written
 * schematic in the table's output slot.
 */
public class ServerSchematicLoader {
    private final Map<String, Upload> activeUploads = new HashMap<>();

    public void handleNewUpload(ServerPlayer player, String schematic, long size, BlockPos pos) {
        SchematicTableBlockEntity table = getTable(player.level(), pos);
        if (table == null) return;
        activeUploads.put(key(player, schematic), new Upload(player.level(), pos, size, new ByteArrayOutputStream()));
        table.startUpload(schematic);
    }

    public void handleWriteRequest(ServerPlayer player, String schematic, byte[] data) {
        Upload upload = activeUploads.get(key(player, schematic));
        if (upload == null) return;
        upload.bytes().writeBytes(data);
        SchematicTableBlockEntity table = getTable(upload.level(), upload.pos());
        if (table != null) table.uploadingProgress = (float) upload.bytes().size() / upload.size();
    }

    public void handleFinishedUpload(ServerPlayer player, String schematic) {
        Upload upload = activeUploads.remove(key(player, schematic));
        if (upload == null) return;
        String owner = player.getGameProfile().getName();
        Path file = Paths.get("schematics", "uploaded", owner, schematic);
        boolean written = true;
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, upload.bytes().toByteArray());
        } catch (IOException exception) {
            Create.LOGGER.error("Could not write uploaded schematic {}", file, exception);
            written = false;
        }
        if (AllBlocks.SCHEMATIC_TABLE.get() != upload.level().getBlockState(upload.pos()).getBlock()) return;
        SchematicTableBlockEntity table = getTable(upload.level(), upload.pos());
        if (table == null) return;
        table.finishUpload();
        if (written) {
            ItemStack stack = new ItemStack(AllItems.SCHEMATIC.get());
            stack.set(AllDataComponents.SCHEMATIC_FILE, schematic);
            stack.set(AllDataComponents.SCHEMATIC_OWNER, owner);
            table.inventory.setStackInSlot(1, stack);
        }
    }

    /** The schematic table at the position in the level, or null. */
    protected SchematicTableBlockEntity getTable(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof SchematicTableBlockEntity table ? table : null;
    }

    private static String key(ServerPlayer player, String schematic) {
        return player.getGameProfile().getName() + "/" + schematic;
    }

    private record Upload(Level level, BlockPos pos, long size, ByteArrayOutputStream bytes) {
    }
}
