// Stand-in for Create's MenuBase: only what this mod uses.
package com.simibubi.create.foundation.gui.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

/**
 * Create's menu base. The server builds it around a content holder; the client builds the holder
 * from the menu's extra data (createOnClient). Either way it then reads the holder's inventory,
 * adds its slots and broadcasts once.
 */
public abstract class MenuBase<T> extends AbstractContainerMenu {
    public Player player;
    public Inventory playerInventory;
    public T contentHolder;

    protected MenuBase(MenuType<?> type, int id, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        super(type, id);
        init(inventory, createOnClient(extraData));
    }

    protected MenuBase(MenuType<?> type, int id, Inventory inventory, T contentHolder) {
        super(type, id);
        init(inventory, contentHolder);
    }

    protected void init(Inventory inventory, T contentHolder) {
        this.player = inventory.player;
        this.playerInventory = inventory;
        this.contentHolder = contentHolder;
        initAndReadInventory(contentHolder);
        addSlots();
        broadcastChanges();
    }

    protected abstract T createOnClient(RegistryFriendlyByteBuf extraData);

    protected abstract void initAndReadInventory(T contentHolder);

    protected abstract void addSlots();

    protected abstract void saveData(T contentHolder);

    /** The player's hotbar (inventory 0-8) at y + 58, then the three main rows (9-35) from y. */
    protected void addPlayerSlots(int x, int y) {
        for (int hotbarSlot = 0; hotbarSlot < 9; hotbarSlot++) {
            addSlot(createPlayerSlot(playerInventory, hotbarSlot, x + hotbarSlot * 18, y + 58));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(createPlayerSlot(playerInventory, 9 + row * 9 + column, x + column * 18, y + row * 18));
            }
        }
    }

    protected Slot createPlayerSlot(Inventory inventory, int index, int x, int y) {
        return new Slot(inventory, index, x, y);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        saveData(contentHolder);
    }

    @Override
    public boolean stillValid(Player player) {
        return contentHolder != null;
    }
}
