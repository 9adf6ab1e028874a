/*
 * Backs the controller screen of a handheld cannon item with three one-slot handlers: a structure
 * slot, a ghost block filter and a fuel slot. Each handler writes its contents back into data
 * components on the held tool stack. Mode and radius live in synced data slots, and settings()
 * merges them with the tool's stored settings. Fuel is reloaded on the server every broadcast and
 * mirrored into the powder and charge slots. The player's own hotbar slot that holds the cannon is
 * locked against clicks, drags, swaps and quick moves.
 */
package it.crist.portablebuildingcannon.menu;

import com.simibubi.create.AllItems;
import com.simibubi.create.foundation.gui.menu.MenuBase;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.BuildingPackageItem;
import it.crist.portablebuildingcannon.item.CannonVirtualPlacement;
import it.crist.portablebuildingcannon.item.PackageStoragePolicy;
import it.crist.portablebuildingcannon.item.SecretGunMode;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.PortableSchematicTableSessions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Cannon controller GUI.
 *
 * <p>Holds a structure slot, a filter slot and a fuel slot backed by components on the cannon item.
 * Mode, radius, powder and charges are kept in synced data slots so the client can render them.
 */
public final class CannonMenu extends MenuBase<CannonMenu.Context> {
    /**
     * Button ids for the two extra actions. They sit apart from the mode ids, which
     * clickMenuButton takes from the CannonMode ordinals 0..n-1. These two are checked first, so
     * they win if the ranges ever overlap.
     */
    public static final int CLEAR_SELECTION_BUTTON_ID = 100;
    public static final int OPEN_SCHEMATIC_TABLE_BUTTON_ID = 101;

    /**
     * Menu slot indices follow the order of addSlot calls in addSlots: structure, filter, fuel,
     * then 36 player slots at 3..38. PLAYER_SLOTS_END is exclusive, which is how moveItemStackTo
     * takes its end bound.
     */
    public static final int SCHEMATIC_SLOT = 0;
    public static final int FILTER_SLOT = 1;
    public static final int AMMO_SLOT = 2;
    public static final int PLAYER_SLOTS_START = 3;
    public static final int PLAYER_SLOTS_END = 39;

    /**
     * These handlers are built in initAndReadInventory, which runs before addSlots because
     * addSlots wraps them in slots.
     */
    private ItemStackHandler schematicInventory;
    private ItemStackHandler filterInventory;
    private ItemStackHandler ammoInventory;
    /**
     * Standalone int slots that the menu syncs to the client. They are only assigned in addSlots,
     * so code that may run earlier checks powderData for null.
     */
    private DataSlot modeData;
    private DataSlot radiusData;
    private DataSlot powderData;
    private DataSlot chargesData;
    /**
     * True while code overwrites the fuel handler itself. It stops the handler's change callback
     * from persisting a half-finished or tool-sourced change back into the tool.
     */
    private boolean syncingAmmo;
    /**
     * Per-menu counter passed to and replaced by SecretGunMode.recordModeClick on each mode click.
     * It starts at zero every time a menu instance is created.
     */
    private int easterEggSequenceProgress;

    /**
     * Client-side constructor. The hand and tool stack are decoded from extraData in
     * createOnClient.
     */
    public CannonMenu(int id, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        super(PortableBuildingCannon.CANNON_MENU.get(), id, inventory, extraData);
    }

    /**
     * Server-side constructor. The context holds the very stack in the player's hand, so component
     * edits land directly on the held item.
     */
    public CannonMenu(int id, Inventory inventory, InteractionHand hand) {
        super(PortableBuildingCannon.CANNON_MENU.get(), id, inventory, new Context(hand, inventory.player.getItemInHand(hand)));
    }

    @Override
    protected Context createOnClient(RegistryFriendlyByteBuf extraData) {
        // Reads the hand first and the stack second; whoever writes the opening buffer must use
        // the same order.
        InteractionHand hand = extraData.readEnum(InteractionHand.class);
        return new Context(hand, ItemStack.STREAM_CODEC.decode(extraData));
    }

    @Override
    protected void initAndReadInventory(Context context) {
        // Drops any selected-schematic component from the tool each time the menu builds its
        // inventories.
        context.tool().remove(PortableBuildingCannon.SELECTED_SCHEMATIC.get());
        schematicInventory = new ItemStackHandler(1) {
            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return isStructureItem(stack);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Delegates to the normal insert, but runs it inside the callback given to
                // PackageStoragePolicy.withInternalTransfer.
                return PackageStoragePolicy.withInternalTransfer(() -> super.insertItem(slot, stack, simulate));
            }

            @Override
            protected void onContentsChanged(int slot) {
                persistSchematic();
            }
        };
        filterInventory = new ItemStackHandler(1) {
            @Override
            public int getSlotLimit(int slot) {
                return 1;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return isValidFilterItem(stack);
            }

            @Override
            protected void onContentsChanged(int slot) {
                persistFilter();
            }
        };
        ammoInventory = new ItemStackHandler(1) {
            @Override
            public int getSlotLimit(int slot) {
                // The fuel slot may report a limit above the item's own max stack size. Both the
                // handler-level and per-stack limits return the same cap.
                return CannonFueling.MAX_STORED_FUEL_ITEMS;
            }

            @Override
            protected int getStackLimit(int slot, ItemStack stack) {
                return CannonFueling.MAX_STORED_FUEL_ITEMS;
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return CannonFueling.isFuel(stack);
            }

            @Override
            public void setStackInSlot(int slot, ItemStack stack) {
                // An empty stack passes through unchanged. Otherwise non-fuel is discarded, and
                // the count is capped first by the fuel limit and then by the item's max stack
                // size. For example, 100 items of a fuel whose max stack is 64 end up stored as at
                // most 64.
                if (!stack.isEmpty()) {
                    if (!CannonFueling.isFuel(stack)) {
                        stack = ItemStack.EMPTY;
                    } else if (stack.getCount() > CannonFueling.MAX_STORED_FUEL_ITEMS) {
                        stack = stack.copyWithCount(CannonFueling.MAX_STORED_FUEL_ITEMS);
                    }
                    stack = stack.copyWithCount(Math.min(stack.getCount(), stack.getMaxStackSize()));
                }
                super.setStackInSlot(slot, stack);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // Non-fuel is rejected by returning the whole stack as the remainder.
                if (!CannonFueling.isFuel(stack)) {
                    return stack;
                }
                // An oversized stack is cut to the fuel limit before the default insert, and the
                // leftover is rebuilt from the original count. With a limit M and an incoming M+10
                // where all M fit, inserted is M and the returned remainder is the 10 extra items.
                if (stack.getCount() > CannonFueling.MAX_STORED_FUEL_ITEMS) {
                    ItemStack toInsert = stack.copyWithCount(CannonFueling.MAX_STORED_FUEL_ITEMS);
                    ItemStack remainderTruncated = super.insertItem(slot, toInsert, simulate);
                    int inserted = CannonFueling.MAX_STORED_FUEL_ITEMS - remainderTruncated.getCount();
                    int totalRemainder = stack.getCount() - inserted;
                    return totalRemainder <= 0 ? ItemStack.EMPTY : stack.copyWithCount(totalRemainder);
                }
                return super.insertItem(slot, stack, simulate);
            }

            @Override
            protected void onContentsChanged(int slot) {
                // Skipped while syncingAmmo is set. In that state the change either came from the
                // tool itself or setAmmoStack persists it once afterwards.
                if (!syncingAmmo) {
                    persistAmmo();
                }
            }
        };

        // Restore the schematic and filter slots from the tool's stored components, dropping invalid entries.
        ItemStack schematic = context.tool().getOrDefault(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.EMPTY).copy();
        // Only a valid structure item is restored, always as a single item; anything else removes
        // the stored component.
        if (!schematic.isEmpty() && isStructureItem(schematic)) {
            schematicInventory.setStackInSlot(0, schematic.copyWithCount(1));
        } else {
            context.tool().remove(PortableBuildingCannon.STORED_SCHEMATIC.get());
        }
        ItemStack selected = context.tool().getOrDefault(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.EMPTY).copy();
        // The filter must be a block item, and it is likewise kept as one item.
        if (!selected.isEmpty() && selected.getItem() instanceof BlockItem) {
            filterInventory.setStackInSlot(0, selected.copyWithCount(1));
        } else {
            context.tool().remove(PortableBuildingCannon.SELECTED_BLOCK.get());
        }
        // Fuel is reloaded before the handler is filled, so the slot shows the tool's state after
        // reloading.
        CannonFueling.reload(context.tool());
        syncAmmoFromTool();
    }

    @Override
    protected void addSlots() {
        // addSlot order fixes the constant indices: structure 0, filter 1, fuel 2.
        addSlot(new SlotItemHandler(schematicInventory, 0, CannonMenuLayout.STRUCTURE_X, CannonMenuLayout.STRUCTURE_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return isStructureItem(stack);
            }
        });
        // The filter is a ghost slot. Pickup is refused here, and all clicks on it go to
        // clickFilter, which copies the cursor stack without taking it.
        addSlot(new SlotItemHandler(filterInventory, 0, CannonMenuLayout.FILTER_X, CannonMenuLayout.FILTER_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return isValidFilterItem(stack);
            }

            @Override
            public boolean mayPickup(Player player) {
                return false;
            }
        });
        // The slot-level caps match the handler's, so vanilla slot logic does not clamp fuel to
        // the item's own stack size.
        addSlot(new SlotItemHandler(ammoInventory, 0, CannonMenuLayout.AMMO_X, CannonMenuLayout.AMMO_Y) {
            @Override
            public int getMaxStackSize() {
                return CannonFueling.MAX_STORED_FUEL_ITEMS;
            }

            @Override
            public int getMaxStackSize(ItemStack stack) {
                return CannonFueling.MAX_STORED_FUEL_ITEMS;
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return CannonFueling.isFuel(stack);
            }
        });
        addPlayerSlots(CannonMenuLayout.PLAYER_SLOTS_X, CannonMenuLayout.PLAYER_SLOTS_Y);

        // Initial values come from the tool's stored settings, with the radius capped at the
        // configured maximum. A stored radius of 12 with a max of 8 opens as 8.
        CannonSettings initial = contentHolder.tool().getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
        modeData = DataSlot.standalone();
        radiusData = DataSlot.standalone();
        powderData = DataSlot.standalone();
        chargesData = DataSlot.standalone();
        // Mode is stored as its ordinal; settings() clamps it back into the enum range when read.
        modeData.set(initial.mode().ordinal());
        radiusData.set(Math.min(initial.radius(), PortableBuildingCannonConfig.maxRadius()));
        powderData.set(CannonFueling.powder(contentHolder.tool()));
        chargesData.set(CannonFueling.charges(contentHolder.tool()));
        // Registration order defines the data slot indices the client receives.
        addDataSlot(modeData);
        addDataSlot(radiusData);
        addDataSlot(powderData);
        addDataSlot(chargesData);
    }

    @Override
    protected Slot createPlayerSlot(Inventory inventory, int index, int x, int y) {
        // Player slots are plain slots, except the one holding this cannon in the main hand, which
        // can be neither taken from nor placed into.
        return new Slot(inventory, index, x, y) {
            @Override
            public boolean mayPickup(Player player) {
                return !CannonMenu.this.isOwnerInventorySlot(this);
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return !CannonMenu.this.isOwnerInventorySlot(this);
            }
        };
    }

    @Override
    public void clicked(int slotId, int dragType, ClickType clickType, Player player) {
        // Every click type on the filter goes to clickFilter.
        if (slotId == FILTER_SLOT) {
            clickFilter(clickType, player);
            return;
        }
        // Fuel clicks are handled by hand except shift-clicks, which fall through to super and end
        // in quickMoveStack.
        if (slotId == AMMO_SLOT && clickType != ClickType.QUICK_MOVE) {
            clickAmmo(dragType, clickType, player);
            return;
        }
        // && binds tighter than ||. This blocks any click on the cannon's own slot, and a
        // number-key swap whose hotbar index is the selected slot while the cannon is in the main
        // hand.
        if (isOwnerMenuSlot(slotId)
                || clickType == ClickType.SWAP && hand() == InteractionHand.MAIN_HAND && dragType == playerInventory.selected) {
            return;
        }
        super.clicked(slotId, dragType, clickType, player);
    }

    private void clickFilter(ClickType clickType, Player player) {
        // Clicks are ignored while the filter is disabled for the current mode, and dropping from
        // the ghost slot does nothing.
        if (!filterEnabled() || clickType == ClickType.THROW) {
            return;
        }
        if (clickType == ClickType.CLONE) {
            // In creative with an empty cursor, middle-click hands out a full stack copy of the
            // filter block. Nothing is taken from the slot.
            if (player.isCreative() && getCarried().isEmpty()) {
                ItemStack copy = filterInventory.getStackInSlot(0).copy();
                copy.setCount(copy.getMaxStackSize());
                setCarried(copy);
            }
            return;
        }
        ItemStack carried = getCarried();
        // An empty cursor clears the filter. A valid block sets a one-item copy and leaves the
        // cursor untouched. An invalid item changes nothing.
        if (carried.isEmpty()) {
            filterInventory.setStackInSlot(0, ItemStack.EMPTY);
        } else if (isValidFilterItem(carried)) {
            filterInventory.setStackInSlot(0, carried.copyWithCount(1));
        }
        getSlot(FILTER_SLOT).setChanged();
    }

    private static boolean isValidFilterItem(ItemStack stack) {
        return stack.getItem() instanceof BlockItem && !BuildingPackageItem.isPackage(stack);
    }

    /**
     * The filter slot is active in Surface and Replace modes, or always while the secret gun mode is active.
     */
    public boolean filterEnabled() {
        if (SecretGunMode.isActive(contentHolder.tool())) {
            return true;
        }
        CannonMode mode = settings().mode();
        return mode == CannonMode.SURFACE || mode == CannonMode.REPLACE;
    }

    /** Handling for the one-slot fuel handler: picks up, drops, clones or inserts fuel. */
    private void clickAmmo(int button, ClickType clickType, Player player) {
        ItemStack storedStack = ammoInventory.getStackInSlot(0);
        int stored = storedStack.getCount();
        if (clickType == ClickType.CLONE) {
            if (player.isCreative() && getCarried().isEmpty() && stored > 0) {
                setCarried(storedStack.copyWithCount(storedStack.getMaxStackSize()));
            }
            return;
        }
        if (clickType == ClickType.THROW) {
            if (stored > 0) {
                // Dropping mirrors vanilla: button 0 drops one item, and otherwise up to one max
                // stack is dropped. With 100 stored and a max stack of 64, the first drop leaves
                // 36.
                int amount = button == 0 ? 1 : Math.min(storedStack.getMaxStackSize(), stored);
                player.drop(storedStack.copyWithCount(amount), true);
                setAmmoStack(storedStack.copyWithCount(stored - amount));
            }
            return;
        }
        if (clickType != ClickType.PICKUP) {
            return;
        }

        ItemStack carried = getCarried();
        if (carried.isEmpty()) {
            if (stored <= 0) {
                return;
            }
            // For pickup the roles flip: button 1 (right click) takes one, and otherwise up to one
            // max stack goes to the cursor.
            int amount = button == 1 ? 1 : Math.min(storedStack.getMaxStackSize(), stored);
            setCarried(storedStack.copyWithCount(amount));
            setAmmoStack(storedStack.copyWithCount(stored - amount));
            return;
        }
        // Only fuel that matches the stored item and components, or any fuel into an empty slot,
        // can be added.
        if (!CannonFueling.isFuel(carried) || !storedStack.isEmpty() && !ItemStack.isSameItemSameComponents(storedStack, carried)) {
            return;
        }
        // The amount added is one for a right click or the whole cursor otherwise, capped by the
        // free space. With 20 stored and 64 carried, a left click adds min(64, limit − 20).
        int amount = Math.min(button == 1 ? 1 : carried.getCount(), CannonFueling.MAX_STORED_FUEL_ITEMS - stored);
        if (amount <= 0) {
            return;
        }
        // The new slot stack is copied from the cursor before shrinking it, so it keeps the
        // cursor's item and components.
        ItemStack next = carried.copyWithCount(stored + amount);
        carried.shrink(amount);
        setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
        setAmmoStack(next);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot clicked = slots.get(index);
        // Empty slots and the locked cannon slot move nothing.
        if (!clicked.hasItem() || isOwnerMenuSlot(index)) {
            return ItemStack.EMPTY;
        }
        ItemStack original = clicked.getItem().copy();
        ItemStack moving = clicked.getItem();
        // The structure item goes back to the player slots, searched from the end.
        if (index == SCHEMATIC_SLOT) {
            if (!moveItemStackTo(moving, PLAYER_SLOTS_START, PLAYER_SLOTS_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (index == FILTER_SLOT) {
            // Shift-clicking the filter only clears it; no item moves, and the empty return ends
            // the quick-move loop.
            filterInventory.setStackInSlot(0, ItemStack.EMPTY);
            return ItemStack.EMPTY;
        } else if (index == AMMO_SLOT) {
            // Up to one max stack leaves the fuel slot per call. A non-empty return lets the
            // vanilla quick-move loop call again while the slot still holds the same item, so a
            // large store empties stack by stack until nothing fits.
            int amount = Math.min(moving.getMaxStackSize(), moving.getCount());
            ItemStack extracted = moving.copyWithCount(amount);
            if (!moveItemStackTo(extracted, PLAYER_SLOTS_START, PLAYER_SLOTS_END, true)) {
                return ItemStack.EMPTY;
            }
            int moved = amount - extracted.getCount();
            if (moved <= 0) {
                return ItemStack.EMPTY;
            }
            setAmmoStack(moving.copyWithCount(moving.getCount() - moved));
            return original;
        } else if (CannonFueling.isFuel(moving)) {
            ItemStack stored = ammoInventory.getStackInSlot(0);
            if (!stored.isEmpty() && !ItemStack.isSameItemSameComponents(stored, moving)) {
                return ItemStack.EMPTY;
            }
            int accepted = Math.min(moving.getCount(), CannonFueling.MAX_STORED_FUEL_ITEMS - stored.getCount());
            if (accepted <= 0) {
                return ItemStack.EMPTY;
            }
            ItemStack next = moving.copyWithCount(stored.getCount() + accepted);
            moving.shrink(accepted);
            setAmmoStack(next);
        } else if (isStructureItem(moving)) {
            if (!moveItemStackTo(moving, SCHEMATIC_SLOT, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (isValidFilterItem(moving) && filterEnabled()) {
            filterInventory.setStackInSlot(0, moving.copyWithCount(1));
            getSlot(FILTER_SLOT).setChanged();
            return ItemStack.EMPTY;
        } else {
            return ItemStack.EMPTY;
        }
        // The source slot is cleared through setByPlayer once emptied, or just marked changed if
        // items remain.
        if (moving.isEmpty()) {
            clicked.setByPlayer(ItemStack.EMPTY);
        } else {
            clicked.setChanged();
        }
        return original;
    }

    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Double-click collecting and drag spreading skip the filter, the fuel slot and the
        // cannon's own slot.
        return slot != getSlot(FILTER_SLOT) && slot != getSlot(AMMO_SLOT) && !isOwnerInventorySlot(slot);
    }

    @Override
    public boolean canDragTo(Slot slot) {
        return slot != getSlot(FILTER_SLOT) && slot != getSlot(AMMO_SLOT) && !isOwnerInventorySlot(slot);
    }

    private boolean isOwnerMenuSlot(int menuSlot) {
        return menuSlot >= 0 && menuSlot < slots.size() && isOwnerInventorySlot(slots.get(menuSlot));
    }

    private boolean isOwnerInventorySlot(Slot slot) {
        // Only a main-hand cannon sits in a player slot this menu locks; with an off-hand cannon
        // nothing is locked.
        return hand() == InteractionHand.MAIN_HAND && slot.container == playerInventory && slot.getContainerSlot() == playerInventory.selected;
    }

    private void persistSchematic() {
        // The previous stored value is read before writing, so a real change of structure can be
        // detected below.
        ItemStack previous = contentHolder.tool().getOrDefault(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.EMPTY).copy();
        ItemStack schematic = schematicInventory.getStackInSlot(0);
        if (!schematic.isEmpty() && isStructureItem(schematic)) {
            contentHolder.tool().set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(schematic.copyWithCount(1)));
        } else {
            contentHolder.tool().remove(PortableBuildingCannon.STORED_SCHEMATIC.get());
        }
        // The relocation selection survives only while the slot holds an unfilled package. An
        // empty slot, any other structure or a filled package clears it.
        if (!BuildingPackageItem.isPackage(schematic) || PackedStructure.isFilled(schematic)) {
            PackedStructure.clearSelection(contentHolder.tool());
        }
        // Placement reset and the mode switch happen only when item or components actually change,
        // not on a plain re-persist.
        if (!ItemStack.isSameItemSameComponents(previous, schematic)) {
            CannonVirtualPlacement.reset(contentHolder.tool());
            enforceModeForStructure(schematic);
        }
    }

    /**
     * Switches to the mode matching the inserted structure item: packages use Relocation,
     * other structure items use Schematic.
     */
    private void enforceModeForStructure(ItemStack schematic) {
        CannonMode current = settings().mode();
        // Removing the structure leaves the current mode unchanged.
        if (schematic.isEmpty()) {
            return;
        }
        if (BuildingPackageItem.isPackage(schematic)) {
            if (current != CannonMode.RELOCATION) {
                selectMode(CannonMode.RELOCATION);
            }
        } else if (current != CannonMode.SCHEMATIC) {
            selectMode(CannonMode.SCHEMATIC);
        }
    }

    private void persistFilter() {
        ItemStack selected = filterInventory.getStackInSlot(0);
        // Only a block item is stored, always as one item; anything else removes the component.
        if (!selected.isEmpty() && selected.getItem() instanceof BlockItem) {
            contentHolder.tool().set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(selected.copyWithCount(1)));
        } else {
            contentHolder.tool().remove(PortableBuildingCannon.SELECTED_BLOCK.get());
        }
    }

    private void setAmmoStack(ItemStack stack) {
        // The flag stops the handler's callback from persisting during the write. persistAmmo then
        // runs once on the final stack.
        syncingAmmo = true;
        ItemStack clamped = stack.copy();
        // Non-fuel is stored as empty, and the count is capped at the fuel limit. The handler's
        // setStackInSlot may cap it further at the max stack size.
        if (!CannonFueling.isFuel(clamped)) {
            clamped = ItemStack.EMPTY;
        } else {
            clamped.setCount(Math.min(clamped.getCount(), CannonFueling.MAX_STORED_FUEL_ITEMS));
        }
        ammoInventory.setStackInSlot(0, clamped);
        syncingAmmo = false;
        persistAmmo();
        getSlot(AMMO_SLOT).setChanged();
    }

    private void persistAmmo() {
        // The handler stack is written to the tool, fuel is reloaded, and the handler is refreshed
        // from whatever the tool now holds. The synced values then follow that result.
        CannonFueling.setAmmo(contentHolder.tool(), ammoInventory.getStackInSlot(0));
        CannonFueling.reload(contentHolder.tool());
        syncAmmoFromTool();
        if (powderData != null) {
            powderData.set(CannonFueling.powder(contentHolder.tool()));
            chargesData.set(CannonFueling.ammo(contentHolder.tool()).getCount());
        }
    }

    private void syncAmmoFromTool() {
        // Does nothing before the handler exists, or when the slot already matches the tool's ammo
        // exactly.
        if (ammoInventory == null) {
            return;
        }
        ItemStack stored = CannonFueling.ammo(contentHolder.tool());
        if (ItemStack.matches(ammoInventory.getStackInSlot(0), stored)) {
            return;
        }
        // Setting the flag around the write keeps the change callback from writing the same stack
        // straight back to the tool.
        syncingAmmo = true;
        ammoInventory.setStackInSlot(0, stored);
        syncingAmmo = false;
    }

    @Override
    public void broadcastChanges() {
        // Only the server reloads fuel; the client just receives the mirrored values.
        if (!playerInventory.player.level().isClientSide) {
            // Reload fuel on the server and mirror powder and charges into the synced data slots.
            CannonFueling.reload(contentHolder.tool());
            syncAmmoFromTool();
            if (powderData != null) {
                powderData.set(CannonFueling.powder(contentHolder.tool()));
                chargesData.set(CannonFueling.ammo(contentHolder.tool()).getCount());
            }
        }
        // Runs after the mirror so this tick's powder and charge values are sent along with the
        // slot changes.
        super.broadcastChanges();
    }

    @Override
    protected void saveData(Context context) {
        // All three handlers are written back to the tool, and the current settings last, so any
        // mode enforced while persisting is included.
        persistSchematic();
        persistFilter();
        persistAmmo();
        context.tool().set(PortableBuildingCannon.SETTINGS.get(), settings());
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id == OPEN_SCHEMATIC_TABLE_BUTTON_ID) {
            // The press counts as a Schematic mode click for the secret sequence before anything
            // else happens.
            recordModeClick(CannonMode.SCHEMATIC);
            // The first press switches to Schematic mode; once it is active, the button opens the schematic table.
            if (settings().mode() != CannonMode.SCHEMATIC) {
                selectMode(CannonMode.SCHEMATIC);
            } else if (player instanceof ServerPlayer serverPlayer) {
                PortableSchematicTableSessions.open(serverPlayer);
            }
            return true;
        }
        if (id == CLEAR_SELECTION_BUTTON_ID) {
            // Returns true only when a relocation selection actually existed and was cleared.
            if (settings().mode() == CannonMode.RELOCATION && PackedStructure.selection(contentHolder.tool()) != null) {
                PackedStructure.clearSelection(contentHolder.tool());
                player.displayClientMessage(
                        Component.translatable("message.portable_building_cannon.relocation_selection_cleared"),
                        true
                );
                return true;
            }
            return false;
        }
        // Any other id in range selects the mode whose ordinal equals the id.
        if (id >= 0 && id < CannonMode.values().length) {
            CannonMode nextMode = CannonMode.values()[id];
            recordModeClick(nextMode);
            selectMode(nextMode);
            return true;
        }
        return false;
    }

    private void recordModeClick(CannonMode clickedMode) {
        easterEggSequenceProgress = SecretGunMode.recordModeClick(contentHolder.tool(), easterEggSequenceProgress, clickedMode);
    }

    private void selectMode(CannonMode nextMode) {
        // Read from the tool's component rather than the handler, so the check follows what was
        // last persisted.
        ItemStack stored = contentHolder.tool().getOrDefault(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.EMPTY).copy();
        // A stored schematic and quill keeps the cannon in Schematic mode.
        if (AllItems.SCHEMATIC_AND_QUILL.isIn(stored) && nextMode != CannonMode.SCHEMATIC) {
            return;
        }
        // Placement is reset only on a real mode change, but the relocation selection is dropped
        // whenever the target mode is not Relocation.
        if (nextMode != settings().mode()) {
            CannonVirtualPlacement.reset(contentHolder.tool());
        }
        if (nextMode != CannonMode.RELOCATION) {
            PackedStructure.clearSelection(contentHolder.tool());
        }
        // modeData is updated before the settings are written, because settings() reads the mode
        // from it.
        modeData.set(nextMode.ordinal());
        contentHolder.tool().set(PortableBuildingCannon.SETTINGS.get(), settings());
    }

    @Override
    public boolean stillValid(Player player) {
        ItemStack held = player.getItemInHand(hand());
        // On the server the held stack must still be the exact stack this menu edits.
        return held.is(PortableBuildingCannon.CANNON.get())
                && (player.level().isClientSide || held == contentHolder.tool());
    }

    public CannonSettings settings() {
        // The synced ordinal is clamped, so a negative value maps to the first mode and an
        // oversized one to the last. Every other setting comes from the tool, with the radius
        // taken from the synced slot.
        int mode = Math.max(0, Math.min(CannonMode.values().length - 1, modeData.get()));
        CannonSettings current = contentHolder.tool().getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
        return current.withMode(CannonMode.values()[mode]).withRadius(radiusData.get());
    }

    public ItemStackHandler schematicInventory() {
        return schematicInventory;
    }

    public ItemStack schematicStack() {
        return schematicInventory.getStackInSlot(0);
    }

    public ItemStackHandler ammoInventory() {
        return ammoInventory;
    }

    public int powderUnits() {
        return powderData.get();
    }

    public int storedCharges() {
        return chargesData.get();
    }

    public ItemStack tool() {
        return contentHolder.tool();
    }

    public InteractionHand hand() {
        return contentHolder.hand();
    }

    /**
     * The hand the cannon was opened from and the stack all component reads and writes go to.
     */
    public record Context(InteractionHand hand, ItemStack tool) {}

    private static boolean isStructureItem(ItemStack stack) {
        // Create's schematic, its schematic-and-quill, and this mod's building packages all count
        // as structure items.
        return AllItems.SCHEMATIC.isIn(stack) || BuildingPackageItem.isPackage(stack) ||
                AllItems.SCHEMATIC_AND_QUILL.isIn(stack);
    }
}
