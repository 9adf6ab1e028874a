/*
 * A menu with no slots that holds the hand in use and a one-item copy of a crate while a player
 * names a locked relocation selection. The buffer constructor reads the hand and then the stack.
 * The hand constructor takes the crate from the schematic selected on the held cannon. stillValid
 * keeps the menu open only while the item in that hand is still the cannon, in relocation mode,
 * with a locked selection.
 */
package it.crist.portablebuildingcannon.menu;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** Slotless menu for naming a locked relocation selection. */
public final class RelocationNameMenu extends AbstractContainerMenu {
    private final InteractionHand hand;
    private final ItemStack crate;

    public RelocationNameMenu(int id, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        // The hand is read before the stack, so whatever writes this buffer must write them in
        // that order.
        this(id, inventory, extraData.readEnum(InteractionHand.class),
                ItemStack.STREAM_CODEC.decode(extraData));
    }

    public RelocationNameMenu(int id, Inventory inventory, InteractionHand hand) {
        this(id, inventory, hand, PortableBuildingCannonItem.selectedSchematic(inventory.player.getItemInHand(hand)));
    }

    public RelocationNameMenu(int id, Inventory inventory, InteractionHand hand, ItemStack crate) {
        super(PortableBuildingCannon.RELOCATION_NAME_MENU.get(), id);
        this.hand = hand;
        // Stores a single-item copy so later changes to the passed stack do not reach this menu.
        this.crate = crate.copyWithCount(1);
    }

    /**
     * The menu has no slots, so shift-click moves nothing.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) {
        ItemStack tool = player.getItemInHand(hand);
        CannonSettings settings = tool.getOrDefault(
                PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
        PackedStructure.Selection selection = PackedStructure.selection(tool);
        // Falls back to the default settings when the tool has none; a missing or unlocked
        // selection closes the menu.
        return tool.is(PortableBuildingCannon.CANNON.get()) && settings.mode() == CannonMode.RELOCATION
                && selection != null && selection.locked();
    }

    public InteractionHand hand() { return hand; }
    /**
     * Returns a copy so callers cannot change the stored stack.
     */
    public ItemStack crate() { return crate.copy(); }
}
