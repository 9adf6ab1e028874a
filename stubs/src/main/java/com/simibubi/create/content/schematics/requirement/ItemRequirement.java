// Stand-in for Create's ItemRequirement: only what this mod uses.
package com.simibubi.create.content.schematics.requirement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The items a schematic block or entity takes to place: stacks to consume or tools to damage. */
public class ItemRequirement {
    public static final ItemRequirement NONE = new ItemRequirement(Collections.emptyList());
    public static final ItemRequirement INVALID = new ItemRequirement(Collections.emptyList());

    protected final List<StackRequirement> requiredItems;

    public ItemRequirement(List<StackRequirement> requiredItems) {
        this.requiredItems = requiredItems;
    }

    public ItemRequirement(StackRequirement requirement) {
        this(List.of(requirement));
    }

    public ItemRequirement(ItemUseType usage, ItemStack stack) {
        this(new StackRequirement(stack, usage));
    }

    public ItemRequirement(ItemUseType usage, Item item) {
        this(usage, new ItemStack(item));
    }

    public ItemRequirement(ItemUseType usage, List<ItemStack> stacks) {
        this(stacks.stream().map(stack -> new StackRequirement(stack, usage)).toList());
    }

    /**
     * What placing state takes: the block's own answer when it has one, otherwise one of the
     * block's item. A block without an item is INVALID (it cannot be placed).
     */
    public static ItemRequirement of(BlockState state, BlockEntity blockEntity) {
        if (state.isAir()) return NONE;
        if (state.getBlock() instanceof ISpecialBlockItemRequirement special) {
            return special.getRequiredItems(state, blockEntity);
        }
        Item item = state.getBlock().asItem();
        if (item == null || item == Items.AIR) return INVALID;
        return new ItemRequirement(ItemUseType.CONSUME, item);
    }

    /** An item frame takes a frame plus one of what it shows; other entities cannot be printed. */
    public static ItemRequirement of(Entity entity) {
        if (entity instanceof ItemFrame frame) {
            ItemStack shown = frame.getItem();
            if (shown.isEmpty()) return new ItemRequirement(ItemUseType.CONSUME, Items.ITEM_FRAME);
            return new ItemRequirement(ItemUseType.CONSUME, List.of(new ItemStack(Items.ITEM_FRAME), shown.copyWithCount(1)));
        }
        return INVALID;
    }

    public boolean isEmpty() {
        return this == NONE || requiredItems.isEmpty();
    }

    public boolean isInvalid() {
        return this == INVALID;
    }

    public List<StackRequirement> getRequiredItems() {
        return requiredItems;
    }

    public ItemRequirement union(ItemRequirement other) {
        if (isInvalid() || other.isInvalid()) return INVALID;
        if (other.isEmpty()) return this;
        if (isEmpty()) return other;
        List<StackRequirement> combined = new ArrayList<>(requiredItems);
        combined.addAll(other.requiredItems);
        return new ItemRequirement(combined);
    }

    public enum ItemUseType {
        CONSUME, DAMAGE
    }

    /** One stack of a requirement and how it is used; matches any stack of the same item. */
    public static class StackRequirement {
        public final ItemStack stack;
        public final ItemUseType usage;

        public StackRequirement(ItemStack stack, ItemUseType usage) {
            this.stack = stack;
            this.usage = usage;
        }

        public boolean matches(ItemStack other) {
            return ItemStack.isSameItem(stack, other);
        }
    }

    /** A requirement that also needs the same data components. */
    public static class StrictNbtStackRequirement extends StackRequirement {

        public StrictNbtStackRequirement(ItemStack stack, ItemUseType usage) {
            super(stack, usage);
        }

        @Override
        public boolean matches(ItemStack other) {
            return ItemStack.isSameItemSameComponents(stack, other);
        }
    }
}
