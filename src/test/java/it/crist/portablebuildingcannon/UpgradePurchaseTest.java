/*
 * Buys speed levels by sending an UpgradePurchasePayload to the server, then ticking the host so
 * the payload is handled before the arm and inventory are read. The player holds 200 Experience
 * Nuggets in three stacks. The first purchase leaves 72, so it cost 128. The second purchase is
 * refused, leaves level and nuggets unchanged, and reports the shortfall.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.AllItems;

import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.network.UpgradePurchasePayload;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class UpgradePurchaseTest {
    @Test
    void aStatLevelIsBoughtWithNuggetsAndTheNextOneReportsTheShortfall() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        host.hold(InteractionHand.MAIN_HAND, new ItemStack(PortableBuildingCannon.CANNON.get()));
        host.give(new ItemStack(AllItems.EXP_NUGGET.get(), 64));
        host.give(new ItemStack(AllItems.EXP_NUGGET.get(), 64));
        host.give(new ItemStack(AllItems.EXP_NUGGET.get(), 72));
        // The payload carries the hand, the upgrade kind and the stat, each as a byte; the stat is
        // sent as its enum ordinal.
        UpgradePurchasePayload buySpeed = new UpgradePurchasePayload(InteractionHand.MAIN_HAND,
                (byte) UpgradePurchasePayload.KIND_STAT, (byte) CannonUpgrades.StatType.SPEED.ordinal());

        PacketDistributor.sendToServer(buySpeed);
        // Without this tick the payload would not yet be handled when the level is read.
        host.tick();
        assertEquals(1, CannonUpgrades.of(host.player().getMainHandItem()).speedLevel());
        assertEquals(72, host.player().getInventory().countItem(AllItems.EXP_NUGGET.get()));

        PacketDistributor.sendToServer(buySpeed);
        host.tick();
        assertEquals(1, CannonUpgrades.of(host.player().getMainHandItem()).speedLevel());
        assertEquals(72, host.player().getInventory().countItem(AllItems.EXP_NUGGET.get()));
        // Being 155 short with 72 held means the second level costs 227, against 128 for the
        // first.
        assertEquals("You need 155 more Experience Nuggets",
                host.player().clientMessages().getLast().message().getString());
    }
}
