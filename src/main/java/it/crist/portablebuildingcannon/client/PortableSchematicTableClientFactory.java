/*
 * Builds a client-side portable schematic table block entity from the extra data sent when its
 * menu opens. The position is read before the NBT, so the sender must write them in that order.
 */
package it.crist.portablebuildingcannon.client;

import it.crist.portablebuildingcannon.menu.PortableSchematicTableBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PortableSchematicTableClientFactory {
    private PortableSchematicTableClientFactory() {
    }

    public static PortableSchematicTableBlockEntity create(RegistryFriendlyByteBuf extraData) {
        BlockPos position = extraData.readBlockPos();
        CompoundTag data = extraData.readNbt();
        PortableSchematicTableBlockEntity table = new PortableSchematicTableBlockEntity(position, null);
        // Without a client level, the table is returned with only its position set and the NBT is
        // dropped.
        if (Minecraft.getInstance().level != null) {
            table.setLevel(Minecraft.getInstance().level);
            // readNbt can yield null, in which case no client data is applied.
            if (data != null) {
                table.readClient(data, extraData.registryAccess());
            }
        }
        return table;
    }
}
