// Stand-in for Minecraft's BeehiveBlockEntity: only what this mod uses.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;

/** A hive; each occupant is kept as the saved data of the bee inside. */
public class BeehiveBlockEntity extends BlockEntity {
    private final List<CompoundTag> occupants = new ArrayList<>();

    public BeehiveBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BEEHIVE, pos, state);
    }

    public boolean isEmpty() {
        return occupants.isEmpty();
    }

    public int getOccupantCount() {
        return occupants.size();
    }

    /** Puts a bee, given as its saved entity data, into the hive. */
    public void storeBee(CompoundTag beeData) {
        occupants.add(beeData.copy());
        setChanged();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        occupants.clear();
        ListTag bees = tag.getList("bees", Tag.TAG_COMPOUND);
        for (int index = 0; index < bees.size(); index++) {
            occupants.add(bees.getCompound(index).getCompound("entity_data"));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag bees = new ListTag();
        for (CompoundTag occupant : occupants) {
            CompoundTag bee = new CompoundTag();
            bee.put("entity_data", occupant.copy());
            bees.add(bee);
        }
        tag.put("bees", bees);
    }
}
