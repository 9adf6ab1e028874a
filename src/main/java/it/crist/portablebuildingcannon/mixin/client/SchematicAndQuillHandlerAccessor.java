/*
 * Exposes private selection fields of Create's schematic-and-quill handler through generated
 * getters and setters, which callers reach by casting the handler to this interface. Only
 * selectedPos and range can be written; the selected face and both corner positions are read-only
 * here.
 */
package it.crist.portablebuildingcannon.mixin.client;

import com.simibubi.create.content.schematics.client.SchematicAndQuillHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = SchematicAndQuillHandler.class, remap = false)
public interface SchematicAndQuillHandlerAccessor {
    @Accessor("selectedPos")
    BlockPos portableBuildingCannon$getSelectedPos();

    @Accessor("selectedPos")
    void portableBuildingCannon$setSelectedPos(BlockPos selectedPos);

    @Accessor("range")
    int portableBuildingCannon$getRange();

    @Accessor("range")
    void portableBuildingCannon$setRange(int range);

    @Accessor("selectedFace")
    Direction portableBuildingCannon$getSelectedFace();

    @Accessor("firstPos")
    BlockPos portableBuildingCannon$getFirstPos();

    @Accessor("secondPos")
    BlockPos portableBuildingCannon$getSecondPos();
}
