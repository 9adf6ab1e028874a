/*
 * A Create schematic table block entity, built with Create's table type and default state, that
 * records which player may use it.
 */
package it.crist.portablebuildingcannon.menu;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.schematics.table.SchematicTableBlockEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

/** Carried schematic table that only its owner may use. */
public final class PortableSchematicTableBlockEntity extends SchematicTableBlockEntity {
    /**
     * The player id that canPlayerUse compares against; null means the table has no owner.
     */
    private final UUID owner;

    public PortableSchematicTableBlockEntity(BlockPos position, UUID owner) {
        super(AllBlockEntityTypes.SCHEMATIC_TABLE.get(), position,
                AllBlocks.SCHEMATIC_TABLE.getDefaultState());
        this.owner = owner;
    }

    public boolean canPlayerUse(Player player) {
        // A null owner lets any player use the table.
        return owner == null || owner.equals(player.getUUID());
    }
}
