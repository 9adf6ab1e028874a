/*
 * Blocks filled Building Packages from entering non-player storage when the config disallows
 * external package storage. Item-handler insertions are checked by rejectsHandlerInsertion and
 * menu clicks by shouldRejectMenuClick, and notifyRejected tells the player. Code that moves
 * packages itself wraps the work in withInternalTransfer. This raises a per-thread depth counter,
 * so rejectsExternalInsertion lets nested insertions through until the outermost call returns.
 */
package it.crist.portablebuildingcannon.item;

import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.menu.CannonMenu;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.PlayerArmorInvWrapper;
import net.neoforged.neoforge.items.wrapper.PlayerInvWrapper;
import net.neoforged.neoforge.items.wrapper.PlayerMainInvWrapper;
import net.neoforged.neoforge.items.wrapper.PlayerOffhandInvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * Optional restriction on inserting filled Building Packages into external storage.
 */
public final class PackageStoragePolicy {
    /**
     * Per-thread nesting depth of withInternalTransfer; zero means no internal transfer is running
     * on this thread.
     */
    private static final ThreadLocal<Integer> INTERNAL_TRANSFER_DEPTH = ThreadLocal.withInitial(() -> 0);

    private PackageStoragePolicy() {
    }

    public static boolean restrictionsEnabled() {
        return !PortableBuildingCannonConfig.allowExternalPackageStorage();
    }

    /**
     * All three must hold: restrictions are on, the stack is a filled package, and no internal
     * transfer is running on this thread.
     */
    public static boolean rejectsExternalInsertion(ItemStack stack) {
        return restrictionsEnabled() && isRestrictedPackage(stack) && !isInternalTransfer();
    }

    /**
     * An empty package is never restricted.
     */
    public static boolean isRestrictedPackage(ItemStack stack) {
        return BuildingPackageItem.isPackage(stack) && PackedStructure.isFilled(stack);
    }

    /**
     * A null handler, a null or empty stack, player inventory wrappers and mechanical crafter
     * handlers are never rejected. Everything else defers to rejectsExternalInsertion.
     */
    public static boolean rejectsHandlerInsertion(IItemHandler handler, ItemStack stack) {
        return handler != null && stack != null && !stack.isEmpty()
            && !isPlayerInventoryHandler(handler)
            && !isCraftingHandler(handler)
            && rejectsExternalInsertion(stack);
    }

    public static boolean isPlayerInventoryHandler(@Nullable IItemHandler handler) {
        if (handler == null) {
            return false;
        }

        // Only NeoForge's player inventory wrappers count as player inventories.
        return handler instanceof PlayerInvWrapper || handler instanceof PlayerMainInvWrapper
            || handler instanceof PlayerArmorInvWrapper || handler instanceof PlayerOffhandInvWrapper;
    }

    public static boolean shouldRejectMenuClick(AbstractContainerMenu menu, int slotId, int button,
            ClickType clickType, Player player) {
        // The cannon's own menu, the player's inventory menu and slot ids outside the menu's
        // range, such as clicks outside the window, are never rejected.
        if (!restrictionsEnabled() || menu instanceof CannonMenu || menu == player.inventoryMenu
            || slotId < 0 || slotId >= menu.slots.size()) {
            return false;
        }

        Slot slot = menu.slots.get(slotId);
        // A slot counts as the player's only when it is backed by the player's own Inventory, so
        // every other container in the same menu is external.
        boolean playerSlot = slot.container == player.getInventory();
        boolean craftingSlot = slot.container instanceof CraftingContainer;

        // Crafting grid slots are always allowed.
        if (craftingSlot) {
            return false;
        }

        // Shift-click is rejected only when a player-owned source slot holds a filled package.
        if (clickType == ClickType.QUICK_MOVE) {
            return playerSlot && isRestrictedPackage(slot.getItem());
        }

        // Hotbar or offhand key swap: rejected when a filled package from the player would go into
        // a non-player slot.
        if (clickType == ClickType.SWAP && (button >= 0 && button < 9 || button == Inventory.SLOT_OFFHAND)) {
            // Here button is also the inventory index being swapped in. For example, pressing 3
            // over a chest slot checks inventory item 3.
            return !playerSlot && isRestrictedPackage(player.getInventory().getItem(button));
        }

        // Other clicks on the player's own slots are allowed.
        if (playerSlot) {
            return false;
        }

        // Placing a carried filled package into a non-player slot is rejected.
        return switch (clickType) {
            // PICKUP and QUICK_CRAFT (drag) can drop the carried stack into this slot; other click
            // types on external slots pass.
            case PICKUP, QUICK_CRAFT -> isRestrictedPackage(menu.getCarried());
            default -> false;
        };
    }

    public static void notifyRejected(Player player) {
        // Shown only on the server, and in the action bar because of the true flag.
        if (player instanceof ServerPlayer) {
            player.displayClientMessage(Component.translatable(
                "message.portable_building_cannon.package_storage_disabled"), true);
        }
    }

    /**
     * The depth is restored in finally, so an exception inside the action still unwinds it. Nested
     * calls go 0, 1, 2, back to 1, and the value is then removed.
     */
    public static <T> T withInternalTransfer(Supplier<T> action) {
        int depth = INTERNAL_TRANSFER_DEPTH.get();
        INTERNAL_TRANSFER_DEPTH.set(depth + 1);
        try {
            return action.get();
        } finally {
            // Drop the counter once the outermost transfer ends.
            if (depth == 0) {
                INTERNAL_TRANSFER_DEPTH.remove();
            } else {
                INTERNAL_TRANSFER_DEPTH.set(depth);
            }
        }
    }

    private static boolean isInternalTransfer() {
        return INTERNAL_TRANSFER_DEPTH.get() > 0;
    }

    private static boolean isCraftingHandler(@Nullable IItemHandler handler) {
        // Recognizes Create's mechanical crafters by class name.
        if (handler == null) {
            return false;
        }

        // Lowercasing makes the class-name match case-insensitive.
        String className = handler.getClass().getName().toLowerCase(Locale.ROOT);
        return className.contains("mechanicalcrafter") || className.contains("mechanical_crafter");
    }
}
