package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.SecretGunMode;
import it.crist.portablebuildingcannon.menu.CannonMenu;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.OpenConfigPayload;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class SecretGunModeTest {
    @Test
    void theModeSequenceArmsTheGunAndAFiredTntBlockBlastsTheWall() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 10));
        arm.set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(new ItemStack(Blocks.TNT.asItem())));
        host.hold(InteractionHand.MAIN_HAND, arm);
        host.give(new ItemStack(Blocks.TNT.asItem(), 3));
        PacketDistributor.sendToServer(new OpenConfigPayload(InteractionHand.MAIN_HAND));
        host.tick();
        CannonMenu menu = assertInstanceOf(CannonMenu.class, host.player().containerMenu);
        for (CannonMode mode : new CannonMode[]{CannonMode.SURFACE, CannonMode.SURFACE, CannonMode.REPLACE,
                CannonMode.REPLACE, CannonMode.RELOCATION, CannonMode.RELOCATION}) {
            menu.clickMenuButton(host.player(), mode.ordinal());
        }
        host.player().closeContainer();
        assertTrue(SecretGunMode.isActive(host.player().getMainHandItem()));

        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 60, 8), new BlockPos(2, 64, 8))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        host.aimAt(new BlockPos(0, 62, 8), Direction.NORTH);
        host.player().setPos(0.5, 60.5, 0.5);
        PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, true));
        host.tick();
        PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, false));
        host.tick(40);
        assertEquals(2, host.player().getInventory().countItem(Blocks.TNT.asItem()));
        assertTrue(host.level().getBlockState(new BlockPos(0, 62, 8)).isAir());
    }
}
