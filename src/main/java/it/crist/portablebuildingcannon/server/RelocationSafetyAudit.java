/*
 * Inspects the blocks and item frames of a source structure and reports the first position whose
 * contents block relocation: fluids, bees, a filled building package, items over the configured
 * per-inventory limit, or leftover furnace, fuel or experience state. firstProblem walks the
 * positions in order and calls contentAt for each one. contentAt checks special block-entity types
 * first, then plain containers, then item and fluid capabilities on the unsided query and on every
 * side, and finally scans the saved block-entity data recursively. Item counts are capped at the
 * configured maximum plus one, so a scan stops as soon as the limit is exceeded. Configuration is
 * read on each call, and no state is kept between calls.
 */
package it.crist.portablebuildingcannon.server;

import com.simibubi.create.content.equipment.toolbox.ToolboxBlockEntity;
import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;
import com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.block.entity.BuildingPackageBlockEntity;
import it.crist.portablebuildingcannon.data.PackedStructure;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Conservatively rejects source structures whose storage would not survive
 * the removal of their blocks.
 */
public final class RelocationSafetyAudit {

    private RelocationSafetyAudit() {
    }

    /**
     * Returns at the first position with a problem. Any RuntimeException raised while reading a
     * position is reported as UNREADABLE instead of being thrown. Positions are made immutable so
     * that a reused mutable position in the caller's list cannot change the reported Problem.
     */
    public static Optional<Problem> firstProblem(ServerLevel level, List<BlockPos> positions) {
        for (BlockPos pos : positions) {
            BlockState state = level.getBlockState(pos);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            Content content;
            try {
                content = contentAt(level, pos, state, blockEntity);
            } catch (RuntimeException exception) {
                return Optional.of(new Problem(pos.immutable(), state, Content.UNREADABLE));
            }
            if (content != null) return Optional.of(new Problem(pos.immutable(), state, content));
        }
        return Optional.empty();
    }

    /**
     * Audits item frames in the area separately from block states, since an
     * equipped frame can hold an item with contents of its own.
     */
    public static Optional<Problem> firstDecorativeEntityProblem(ServerLevel level, BlockPos min, BlockPos max) {
        // When the item limit is off, frames are not inspected at all.
        if (!PortableBuildingCannonConfig.limitsStoredItems()) return Optional.empty();
        // The box spans whole blocks from min to max inclusive and is widened by an eighth of a
        // block on every side, so it also catches frames whose box lies just outside the outer
        // faces.
        AABB area = new AABB(
            min.getX(), min.getY(), min.getZ(),
            max.getX() + 1.0D, max.getY() + 1.0D, max.getZ() + 1.0D
        ).inflate(0.125D);
        for (ItemFrame frame : level.getEntitiesOfClass(ItemFrame.class, area)) {
            // A frame's item counts itself plus any items stored inside it; for example, with a
            // maximum of 64, a held container with 64 items inside totals 65 and is rejected.
            if (countStackAndContents(level.registryAccess(), frame.getItem(), itemInspectionLimit())
                > PortableBuildingCannonConfig.maxStoredItemsPerInventory()) {
                // The frame's own block position is reported, with whatever block state is there,
                // possibly air.
                BlockPos pos = frame.blockPosition();
                return Optional.of(new Problem(pos, level.getBlockState(pos), Content.ITEMS));
            }
        }
        return Optional.empty();
    }

    /**
     * Returns null when nothing at this position blocks relocation. The order of checks matters:
     * Create machine states return early, before the capability and saved-data scans.
     */
    private static Content contentAt(ServerLevel level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        if (PortableBuildingCannonConfig.rejectStoredFluids() && !state.getFluidState().isEmpty()) return Content.FLUIDS;
        // An occupied hive is rejected whatever the configuration says.
        if (blockEntity instanceof BeehiveBlockEntity hive && !hive.isEmpty()) return Content.ENTITIES;
        // A filled building package holds a packed structure.
        if (blockEntity instanceof BuildingPackageBlockEntity crate
                && PackedStructure.isFilled(crate.getStoredStack())) {
            return Content.ITEMS;
        }

        // Item vaults keep their inventory on the controller.
        if (PortableBuildingCannonConfig.limitsStoredItems() && blockEntity instanceof ItemVaultBlockEntity vault) {
            // A vault with no controller is treated as its own controller.
            ItemVaultBlockEntity controller = vault.getControllerBE();
            if (controller == null) controller = vault;
            if (hasTooManyItems(level.registryAccess(), controller.getInventoryOfBlock()))
                return Content.ITEMS;
        }

        // Fluid tanks keep their fluid on the controller.
        if (blockEntity instanceof FluidTankBlockEntity tank) {
            // As with vaults, a tank without a controller inspects its own tank inventory.
            FluidTankBlockEntity controller = tank.getControllerBE();
            if (controller == null) controller = tank;
            if (PortableBuildingCannonConfig.rejectStoredFluids() && hasFluids(controller.getTankInventory()))
                return Content.FLUIDS;
        }

        // Create machines (except toolboxes) skip the plain container check
        // and all checks below.
        boolean createMachineState = isCreateMachineState(state, blockEntity)
            && !(blockEntity instanceof ToolboxBlockEntity);
        // A negative configured maximum makes hasTooManyItems return false, so this check passes
        // even when the limit is enabled.
        if (PortableBuildingCannonConfig.limitsStoredItems() && blockEntity instanceof Container container
                && !createMachineState && hasTooManyItems(level.registryAccess(), container)) {
            return Content.ITEMS;
        }

        // Create machine states skip the capability and saved-data scans, so only the special
        // cases above can reject them.
        if (createMachineState) {
            return null;
        }

        // The identity set makes a handler that is returned for several sides get checked only
        // once. Each handler is judged on its own; counts from different handlers are never added
        // together.
        Set<Object> checkedHandlers = Collections.newSetFromMap(new IdentityHashMap<>());
        if (PortableBuildingCannonConfig.limitsStoredItems()) {
            IItemHandler unsidedItems = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, blockEntity, null);
            if (unsidedItems != null && checkedHandlers.add(unsidedItems)
                    && hasTooManyItems(level.registryAccess(), unsidedItems)) {
                return Content.ITEMS;
            }
            for (Direction side : Direction.values()) {
                IItemHandler items = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, blockEntity, side);
                if (items != null && checkedHandlers.add(items)
                        && hasTooManyItems(level.registryAccess(), items)) {
                    return Content.ITEMS;
                }
            }
        }

        // Cleared so that an object acting as both item and fluid handler is not skipped in the
        // fluid pass.
        checkedHandlers.clear();
        if (PortableBuildingCannonConfig.rejectStoredFluids()) {
            IFluidHandler unsidedFluids = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, state, blockEntity, null);
            if (unsidedFluids != null && checkedHandlers.add(unsidedFluids) && hasFluids(unsidedFluids)) {
                return Content.FLUIDS;
            }
            for (Direction side : Direction.values()) {
                IFluidHandler fluids = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, state, blockEntity, side);
                if (fluids != null && checkedHandlers.add(fluids) && hasFluids(fluids)) {
                    return Content.FLUIDS;
                }
            }
        }

        if (blockEntity != null) {
            // Also scan the saved block entity data for items, fluids and
            // state that no capability exposes.
            CompoundTag tag = blockEntity.saveWithoutMetadata(level.registryAccess());
            // The scan starts with an empty parent key, which is not a configuration key, and is
            // capped at the maximum plus one.
            if (PortableBuildingCannonConfig.limitsStoredItems()
                    && countHiddenItems(
                level.registryAccess(),
                tag,
                "",
                itemInspectionLimit()
            ) > PortableBuildingCannonConfig.maxStoredItemsPerInventory()) {
                return Content.ITEMS;
            }
            if (PortableBuildingCannonConfig.rejectStoredFluids()
                    && containsHiddenFluid(level.registryAccess(), tag, "")) {
                return Content.FLUIDS;
            }
            // A furnace that still remembers used recipes is rejected as state.
            if (blockEntity instanceof AbstractFurnaceBlockEntity
                    && tag.contains("RecipesUsed", Tag.TAG_COMPOUND)
                    && !tag.getCompound("RecipesUsed").isEmpty()) {
                return Content.STATE;
            }

            // Only an active fuel or experience counter counts as state.
            if (containsActiveConsumableState(tag, "")) {
                return Content.STATE;
            }
        }
        return null;
    }

    /**
     * Matches any SmartBlockEntity, and any block or block-entity type whose namespace begins with
     * "create", not only one equal to it.
     */
    private static boolean isCreateMachineState(BlockState state, BlockEntity blockEntity) {
        if (blockEntity instanceof SmartBlockEntity) {
            return true;
        }
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (blockId != null && blockId.getNamespace().startsWith("create")) {
            return true;
        }
        if (blockEntity == null) {
            return false;
        }
        ResourceLocation typeId = BuiltInRegistries.BLOCK_ENTITY_TYPE
            .getKey(blockEntity.getType());
        return typeId != null && typeId.getNamespace().startsWith("create");
    }

    /**
     * Counts item stacks embedded in serialized data, up to {@code limit}.
     * Stacks under configuration keys such as filters or ghost slots are
     * skipped.
     */
    private static int countHiddenItems(HolderLookup.Provider registries, Tag tag, String parentKey, int limit) {
        // Returning 0 when the budget is used up lets callers stop descending without extra
        // checks.
        if (limit <= 0) return 0;
        if (tag instanceof CompoundTag compound) {
            // A compound with a string id and a numeric count is treated as a stack. If it sits
            // under a configuration key, its whole subtree counts 0.
            if (looksLikeSerializedItem(compound)) {
                if (isSafeConfigurationStackKey(parentKey)) return 0;
                int count = 0;
                try {
                    ItemStack stack = ItemStack.parseOptional(registries, compound);
                    if (!stack.isEmpty()) {
                        // The stack itself; nested contents are added below.
                        count = Math.min(limit, stack.getCount());
                        if (count >= limit) return limit;
                    }
                } catch (RuntimeException ignored) {
                    // A damaged stack tag is skipped; its other keys are still inspected.
                }
                for (String key : compound.getAllKeys()) {
                    // id and count are leaves that cannot hold stacks.
                    if (key.equals("id") || key.equals("count")) continue;
                    count += countHiddenItems(registries, compound.get(key), key, limit - count);
                    if (count >= limit) return limit;
                }
                // If neither the stack nor its nested keys yielded anything, the compound is
                // scanned again below as ordinary data.
                if (count > 0) return count;
            }
            int count = 0;
            for (String key : compound.getAllKeys()) {
                count += countHiddenItems(registries, compound.get(key), key, limit - count);
                if (count >= limit) return limit;
            }
            return count;
        }
        if (tag instanceof ListTag list) {
            int count = 0;
            for (Tag child : list) {
                // List children inherit the list's key, so items inside an "Items" list or a
                // filter list keep that key for the configuration-key test.
                count += countHiddenItems(registries, child, parentKey, limit - count);
                if (count >= limit) return limit;
            }
            return count;
        }
        return 0;
    }

    private static boolean containsHiddenFluid(HolderLookup.Provider registries, Tag tag, String parentKey) {
        if (tag instanceof CompoundTag compound) {
            // Unlike the item scan, a configuration key here only skips parsing this compound
            // itself; its children are still searched.
            if (!isSafeConfigurationStackKey(parentKey) && looksLikeSerializedFluid(compound)) {
                try {
                    // Unparseable fluid data is ignored and the compound's keys are still
                    // searched.
                    if (!FluidStack.parseOptional(registries, compound).isEmpty()) return true;
                } catch (RuntimeException ignored) {
                }
            }
            for (String key : compound.getAllKeys()) {
                if (containsHiddenFluid(registries, compound.get(key), key)) return true;
            }
        } else if (tag instanceof ListTag list) {
            for (Tag child : list) {
                if (containsHiddenFluid(registries, child, parentKey)) return true;
            }
        }
        return false;
    }

    private static boolean containsActiveConsumableState(Tag tag, String parentKey) {
        // Example: a tag "BurnTime": 200 normalizes to "burntime" and counts as active, while a
        // value of 0 or less does not.
        if (tag instanceof NumericTag number && looksLikeConsumableStateKey(parentKey)
                && number.getAsLong() > 0L) {
            return true;
        }
        if (tag instanceof CompoundTag compound) {
            for (String key : compound.getAllKeys()) {
                if (containsActiveConsumableState(compound.get(key), key)) return true;
            }
        } else if (tag instanceof ListTag list) {
            for (Tag child : list) {
                if (containsActiveConsumableState(child, parentKey)) return true;
            }
        }
        return false;
    }

    private static boolean isSafeConfigurationStackKey(String key) {
        // Underscores and hyphens are removed and case is folded, so "Filter_Item" becomes
        // "filteritem". The result must equal an entry exactly, unlike the substring test used for
        // consumable keys.
        String normalized = key.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "");
        return Set.of(
            "filter", "filteritem", "filterstack", "filtering",
            "material", "materialitem", "materialstack",
            "frequency", "frequencyfirst", "frequencysecond",
            "firstfrequency", "secondfrequency",
            "ghost", "ghostitem", "ghoststack", "display", "displayitem", "displaystack",
            "linktype", "linktypewriter"
        ).contains(normalized);
    }

    private static boolean looksLikeSerializedItem(CompoundTag compound) {
        // TAG_ANY_NUMERIC accepts a count stored as any numeric tag type.
        return compound.contains("id", Tag.TAG_STRING) && compound.contains("count", Tag.TAG_ANY_NUMERIC);
    }

    private static boolean looksLikeSerializedFluid(CompoundTag compound) {
        return compound.contains("id", Tag.TAG_STRING) && compound.contains("amount", Tag.TAG_ANY_NUMERIC);
    }

    private static boolean looksLikeConsumableStateKey(String key) {
        String normalized = key.toLowerCase(Locale.ROOT).replace("_", "").replace("-", "");
        // These are substring tests, so a key such as "storedExperience" also matches.
        return normalized.contains("burntime")
            || normalized.contains("fueltime")
            || normalized.contains("remainingfuel")
            || normalized.contains("remainingburn")
            || normalized.contains("storedxp")
            || normalized.contains("experience");
    }

    private static boolean hasTooManyItems(HolderLookup.Provider registries, Container container) {
        int maximum = PortableBuildingCannonConfig.maxStoredItemsPerInventory();
        // A negative maximum disables this check. Each slot gets the remaining budget of maximum +
        // 1 - count; for example, with a maximum of 64 and 60 items already counted, the next slot
        // counts at most 5, and reaching 65 returns true.
        if (maximum < 0) return false;
        int count = 0;
        for (int slot = 0; slot < container.getContainerSize(); ++slot) {
            count += countStackAndContents(registries, container.getItem(slot), maximum + 1 - count);
            if (count > maximum) return true;
        }
        return false;
    }

    private static boolean hasTooManyItems(HolderLookup.Provider registries, IItemHandler handler) {
        int maximum = PortableBuildingCannonConfig.maxStoredItemsPerInventory();
        // Same budget rule as the Container overload, applied to a capability handler.
        if (maximum < 0) return false;
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); ++slot) {
            count += countStackAndContents(registries, handler.getStackInSlot(slot), maximum + 1 - count);
            if (count > maximum) return true;
        }
        return false;
    }

    private static int itemInspectionLimit() {
        int maximum = PortableBuildingCannonConfig.maxStoredItemsPerInventory();
        // The extra one lets callers detect "more than maximum". A negative maximum gives 0, which
        // makes every counter return 0 at once.
        return maximum < 0 ? 0 : maximum + 1;
    }

    /**
     * Counts a stack together with any items stored inside it, up to
     * {@code limit}.
     */
    private static int countStackAndContents(HolderLookup.Provider registries, ItemStack stack, int limit) {
        // The stack is serialized and scanned under the key "inventory", which is not a
        // configuration key, so the stack's own count is included along with any nested items.
        if (stack.isEmpty() || limit <= 0) return 0;
        Tag serialized = stack.save(registries);
        return countHiddenItems(registries, serialized, "inventory", limit);
    }

    /**
     * Any non-empty tank counts; amounts are not compared.
     */
    private static boolean hasFluids(IFluidHandler handler) {
        for (int tank = 0; tank < handler.getTanks(); ++tank) {
            if (!handler.getFluidInTank(tank).isEmpty()) return true;
        }
        return false;
    }

    /**
     * Each kind of problem carries the translation key of the message shown for it.
     */
    public enum Content {
        ITEMS("message.portable_building_cannon.relocation_storage_items"),
        FLUIDS("message.portable_building_cannon.relocation_storage_fluids"),
        STATE("message.portable_building_cannon.relocation_storage_state"),
        ENTITIES("message.portable_building_cannon.relocation_storage_entities"),
        UNREADABLE("message.portable_building_cannon.relocation_storage_unreadable");

        private final String translationKey;

        Content(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return translationKey;
        }
    }

    /**
     * Position, block state and kind of content for the first failing location found.
     */
    public record Problem(BlockPos position, BlockState state, Content content) {
    }
}
