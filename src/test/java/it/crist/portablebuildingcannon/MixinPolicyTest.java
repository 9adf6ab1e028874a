package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.contraptions.mounted.MountedContraption;
import com.simibubi.create.content.trains.entity.CarriageContraption;

import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.item.PackageContraptionPolicy;
import it.crist.portablebuildingcannon.item.PackageStoragePolicy;
import it.crist.portablebuildingcannon.menu.PortableSchematicTableBlockEntity;
import it.crist.portablebuildingcannon.menu.PortableSchematicTableMenu;
import it.crist.portablebuildingcannon.server.PortableSchematicTableSessions;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** The project logic the mixins call, answering as the server config asks. */
class MixinPolicyTest {
    private static void set(String path, boolean value) {
        ((ModConfigSpec.BooleanValue) PortableBuildingCannonConfig.SPEC.getValues().get(path)).set(value);
    }

    /** A copper package holding the two blocks captured from the level. */
    static ItemStack filledCrate(GameHost host) {
        host.placeBlock(new BlockPos(0, 64, 0), Blocks.STONE.defaultBlockState());
        host.placeBlock(new BlockPos(1, 64, 0), Blocks.OAK_PLANKS.defaultBlockState());
        ItemStack crate = new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get());
        PackedStructure.fill(crate, PackedStructure.capture(host.level(), List.of(new BlockPos(0, 64, 0), new BlockPos(1, 64, 0)), 64).payload());
        return crate;
    }

    @Test
    void filledCrateIsRefusedByExternalStorageOnlyWhileExternalStorageIsOff() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        ServerPlayer player = host.player();
        ItemStack crate = filledCrate(host);
        PortableSchematicTableSessions.open(player);
        PortableSchematicTableMenu menu = (PortableSchematicTableMenu) player.containerMenu;
        menu.setCarried(crate);

        assertTrue(PackageStoragePolicy.rejectsHandlerInsertion(menu.table().inventory, crate));
        assertTrue(PackageStoragePolicy.shouldRejectMenuClick(menu, 0, 0, ClickType.PICKUP, player));
        assertFalse(PackageStoragePolicy.rejectsHandlerInsertion(menu.table().inventory,
                new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get())));
        set("buildingPackages.allowExternalInventoryStorage", true);
        assertFalse(PackageStoragePolicy.rejectsHandlerInsertion(menu.table().inventory, crate));
        assertFalse(PackageStoragePolicy.shouldRejectMenuClick(menu, 0, 0, ClickType.PICKUP, player));
    }

    @Test
    void packageBlocksMoveOnContraptionsAsTheTransportSettingsAllow() {
        new GameHost().start(PortableBuildingCannon.class);
        assertTrue(PackageContraptionPolicy.isPackageBlock(PortableBuildingCannon.COPPER_BUILDING_PACKAGE_BLOCK.get().defaultBlockState()));
        assertFalse(PackageContraptionPolicy.isPackageBlock(Blocks.STONE.defaultBlockState()));
        assertFalse(PackageContraptionPolicy.mayMove(new MountedContraption()));
        assertTrue(PackageContraptionPolicy.mayMove(new CarriageContraption()));
        set("buildingPackages.allowCartAssemblerContraptions", true);
        set("buildingPackages.allowCreateTrainContraptions", false);
        assertTrue(PackageContraptionPolicy.mayMove(new MountedContraption()));
        assertFalse(PackageContraptionPolicy.mayMove(new CarriageContraption()));
    }

    @Test
    void aPortableTableIsFoundAtItsVirtualPositionThoughTheLevelHasNoTableThere() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        PortableSchematicTableSessions.open(host.player());
        PortableSchematicTableBlockEntity table = ((PortableSchematicTableMenu) host.player().containerMenu).table();
        BlockPos position = table.getBlockPos();

        assertNull(host.level().getBlockEntity(position));
        assertSame(table, PortableSchematicTableSessions.find(host.level(), position));
        PortableSchematicTableSessions.close(host.player());
        assertNull(PortableSchematicTableSessions.find(host.level(), position));
    }
}
