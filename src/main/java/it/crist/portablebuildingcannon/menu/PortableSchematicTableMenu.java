/*
 * Wraps Create's schematic-table menu so it works with a portable, owner-bound table. The server
 * constructor receives the table directly, and the client builds its table from the buffer through
 * the client factory. stillValid defers to the table's owner check, and removed reports the
 * closing to the session tracker on the server side only.
 */
package it.crist.portablebuildingcannon.menu;

import com.simibubi.create.content.schematics.table.SchematicTableMenu;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.client.PortableSchematicTableClientFactory;
import it.crist.portablebuildingcannon.server.PortableSchematicTableSessions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Reuses Create's schematic-table UI while binding it to portable ownership. */
public final class PortableSchematicTableMenu extends SchematicTableMenu {
    public PortableSchematicTableMenu(int id, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        super(PortableBuildingCannon.PORTABLE_SCHEMATIC_TABLE_MENU.get(), id, inventory, extraData);
    }

    public PortableSchematicTableMenu(int id, Inventory inventory, PortableSchematicTableBlockEntity table) {
        super(PortableBuildingCannon.PORTABLE_SCHEMATIC_TABLE_MENU.get(), id, inventory, table);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected PortableSchematicTableBlockEntity createOnClient(RegistryFriendlyByteBuf extraData) {
        return PortableSchematicTableClientFactory.create(extraData);
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open only while the player owns the table or the table has no owner.
        return table().canPlayerUse(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Session bookkeeping happens only on the server; a client-side player skips it.
        if (player instanceof ServerPlayer serverPlayer) {
            PortableSchematicTableSessions.menuClosed(serverPlayer, table());
        }
    }

    public PortableSchematicTableBlockEntity table() {
        // The cast holds only when the content holder is a portable table, which the table-taking
        // constructor and createOnClient provide.
        return (PortableSchematicTableBlockEntity) contentHolder;
    }

    /**
     * Copies upload state supplied by the caller onto this menu's table by writing its fields
     * directly.
     */
    public void syncUpload(boolean uploading, String schematic, float progress) {
        PortableSchematicTableBlockEntity table = table();
        table.isUploading = uploading;
        // Null and empty names both become null, so "no schematic" has a single representation.
        table.uploadingSchematic = schematic == null || schematic.isEmpty() ? null : schematic;
        table.uploadingProgress = progress;
    }
}
