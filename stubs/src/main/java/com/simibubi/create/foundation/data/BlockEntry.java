// Stand-in for Registrate's BlockEntry (as Create's AllBlocks exposes it): only what this mod uses.
package com.simibubi.create.foundation.data;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A registered block, created on first use and registered under its id in BuiltInRegistries.BLOCK. */
public final class BlockEntry<T extends Block> implements Supplier<T> {
    private final ResourceLocation id;
    private final T block;

    public BlockEntry(ResourceLocation id, T block) {
        this.id = id;
        this.block = block;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        return block;
    }

    public BlockState getDefaultState() {
        return block.defaultBlockState();
    }

    public boolean has(BlockState state) {
        return state != null && state.is(block);
    }

    public Item asItem() {
        return block.asItem();
    }

    public boolean isIn(ItemStack stack) {
        return !stack.isEmpty() && stack.is(block.asItem());
    }

    public ItemStack asStack() {
        return new ItemStack(block.asItem());
    }

    public ItemStack asStack(int count) {
        return new ItemStack(block.asItem(), count);
    }
}
