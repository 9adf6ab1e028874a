// Stand-in for Create's SchematicTableMenu: only what this mod uses.
package com.simibubi.create.content.schematics.table;

import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.gui.menu.MenuBase;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/** The schematic table's menu: input slot 0, output slot 1, then the player's 36 slots. */
public class SchematicTableMenu extends MenuBase<SchematicTableBlockEntity> {
    private Slot inputSlot;
    private Slot outputSlot;

    public SchematicTableMenu(MenuType<?> type, int id, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        super(type, id, inventory, extraData);
    }

    public SchematicTableMenu(MenuType<?> type, int id, Inventory inventory, SchematicTableBlockEntity table) {
        super(type, id, inventory, table);
    }

    /** Whether a schematic waits in the input and the output is free. */
    public boolean canWrite() {
        return inputSlot.hasItem() && !outputSlot.hasItem();
    }

    /** The client's table comes from the level the player sees; only the portable table is built here. */
    @Override
    protected SchematicTableBlockEntity createOnClient(RegistryFriendlyByteBuf extraData) {
        throw new UnsupportedOperationException("stand-in");
    }

    @Override
    protected void initAndReadInventory(SchematicTableBlockEntity table) {
    }

    @Override
    protected void addSlots() {
        inputSlot = addSlot(new SlotItemHandler(contentHolder.inventory, 0, 21, 57) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return AllItems.EMPTY_SCHEMATIC.isIn(stack) || AllItems.SCHEMATIC_AND_QUILL.isIn(stack)
                        || AllItems.SCHEMATIC.isIn(stack);
            }
        });
        outputSlot = addSlot(new SlotItemHandler(contentHolder.inventory, 1, 166, 57) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        addPlayerSlots(38, 105);
    }

    @Override
    protected void saveData(SchematicTableBlockEntity table) {
    }

    /** Shift-click: table slots go to the player; a schematic from the player goes to the input. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot clicked = slots.get(index);
        if (!clicked.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = clicked.getItem();
        if (index < 2) {
            moveItemStackTo(stack, 2, slots.size(), false);
        } else {
            moveItemStackTo(stack, 0, 1, false);
        }
        clicked.setChanged();
        return ItemStack.EMPTY;
    }
}
