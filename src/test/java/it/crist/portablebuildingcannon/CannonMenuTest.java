/*
 * Checks that the cannon's menu, opened through OpenConfigPayload as a client would, keeps the
 * held arm in place: a left click on the arm's own inventory slot leaves the cursor empty and the
 * arm in the main hand.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.crist.portablebuildingcannon.menu.CannonMenu;
import it.crist.portablebuildingcannon.network.OpenConfigPayload;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class CannonMenuTest {
    @Test
    void theHeldArmsInventorySlotIsLockedInItsMenu() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        host.hold(InteractionHand.MAIN_HAND, new ItemStack(PortableBuildingCannon.CANNON.get()));
        PacketDistributor.sendToServer(new OpenConfigPayload(InteractionHand.MAIN_HAND));
        host.tick();
        CannonMenu menu = assertInstanceOf(CannonMenu.class, host.player().containerMenu);
        int selected = host.player().getInventory().selected;
        // The selected hotbar index is the arm's inventory slot; the menu slot is found by
        // container and position because menu indices differ.
        Slot armSlot = menu.slots.stream()
                .filter(slot -> slot.container == host.player().getInventory() && slot.getContainerSlot() == selected)
                .findFirst().orElseThrow();
        // The click goes straight to the server's menu, with no client round trip.
        menu.clicked(armSlot.index, 0, ClickType.PICKUP, host.player());
        assertTrue(menu.getCarried().isEmpty());
        assertTrue(host.player().getMainHandItem().is(PortableBuildingCannon.CANNON.get()));
    }
}
