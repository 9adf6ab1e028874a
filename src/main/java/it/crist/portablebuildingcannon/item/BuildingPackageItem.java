/*
 * Defines a block item whose stacks carry one packed structure, and static helpers that derive
 * capacity, slowness level and container eligibility from the stack's data. Each helper reads the
 * stack through PackedStructure and the config at call time, so a changed config multiplier
 * applies to every existing package without rewriting it. The hover text and tooltip image read
 * the same stack data: filled packages show stored and ignored counts plus a preview, unfilled
 * ones show capacity.
 */
package it.crist.portablebuildingcannon.item;

import com.simibubi.create.foundation.item.ItemDescription;

import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.data.BuildingPackageTooltip;
import it.crist.portablebuildingcannon.data.PackedStructure;

import java.util.List;
import java.util.Optional;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/**
 * Block item that holds one packed structure, up to a configurable block
 * capacity.
 */
public final class BuildingPackageItem extends BlockItem {
    /**
     * Unscaled capacity from construction; always positive because the constructor rejects zero
     * and negatives.
     */
    private final int baseCapacity;

    public BuildingPackageItem(Block block, Properties properties, int capacity) {
        super(block, properties);
        if (capacity <= 0) {
            throw new IllegalArgumentException("Building Package capacity must be positive");
        }
        baseCapacity = capacity;
    }

    /** Returns whether the stack is a Building Package. */
    public static boolean isPackage(ItemStack stack) {
        return stack.getItem() instanceof BuildingPackageItem;
    }

    /** Returns the multiplier-aware block capacity of a package, or 0 for other items. */
    public static int capacity(ItemStack stack) {
        // Scaled by the config multiplier on each call, e.g. base 256 with multiplier 2 reports
        // 512; non-package items report 0.
        return stack.getItem() instanceof BuildingPackageItem crate
            ? crate.baseCapacity * PortableBuildingCannonConfig.buildingPackageCapacityMultiplier() : 0;
    }

    /**
     * Returns the slowness level for a loaded package, or -1 for empty/absent
     * packages: 0 up to 128 stored blocks, 1 up to 512, and 2 above that.
     */
    public static int slownessAmplifier(ItemStack stack) {
        // Both checks guard the count read below, so plain items and unfilled packages never reach
        // it.
        if (!isPackage(stack) || !PackedStructure.isFilled(stack)) {
            return -1;
        }
        int storedBlocks = PackedStructure.blockCount(stack);
        // Bounds are inclusive, e.g. 128 blocks gives 0, 300 gives 1 and 513 gives 2.
        if (storedBlocks <= 128) {
            return 0;
        }
        if (storedBlocks <= 512) {
            return 1;
        }
        return 2;
    }

    /**
     * Filled packages fit inside container items only when the config allows
     * external package storage; empty packages always fit.
     */
    @Override
    public boolean canFitInsideContainerItems(ItemStack stack) {
        // Decided per stack, so the same package becomes storable again once it is emptied.
        return PortableBuildingCannonConfig.allowExternalPackageStorage()
            || !PackedStructure.isFilled(stack);
    }

    /**
     * The stackless variant answers true unconditionally, leaving the per-stack override to
     * decide.
     */
    @Override
    @Deprecated
    @SuppressWarnings("deprecation")
    public boolean canFitInsideContainerItems() {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // Computed once so both tooltip branches show the same multiplier-aware capacity.
        int effectiveCapacity = capacity(stack);
        if (PackedStructure.isFilled(stack)) {
            tooltip.add(Component.translatable("tooltip.portable_building_cannon.building_package.blocks",
                PackedStructure.blockCount(stack), effectiveCapacity).withStyle(ChatFormatting.GOLD));
            int ignored = PackedStructure.ignoredBlockCount(stack);
            // The ignored line appears only when at least one block was skipped.
            if (ignored > 0) {
                tooltip.add(Component.translatable("tooltip.portable_building_cannon.building_package.ignored",
                    ignored).withStyle(ChatFormatting.YELLOW));
            }
        } else {
            tooltip.add(Component.translatable("tooltip.portable_building_cannon.building_package.capacity",
                effectiveCapacity).withStyle(ChatFormatting.GOLD));
        }
        // Appended after the counts in both branches, so filled and unfilled packages end with the
        // same summary text.
        var description = new ItemDescription.Builder(FontHelper.Palette.STANDARD_CREATE)
            .addSummary(Component.translatable("tooltip.portable_building_cannon.building_package.empty").getString())
            .build();
        tooltip.addAll(description.getCurrentLines());
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // An unfilled package offers no image, so only filled stacks build a
        // BuildingPackageTooltip.
        return PackedStructure.isFilled(stack)
            ? Optional.of(new BuildingPackageTooltip(stack)) : Optional.empty();
    }

}
