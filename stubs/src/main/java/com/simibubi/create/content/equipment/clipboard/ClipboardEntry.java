// Stand-in for Create's ClipboardEntry: only what this mod uses.
package com.simibubi.create.content.equipment.clipboard;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import com.simibubi.create.AllDataComponents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** One line on a clipboard page: a checkbox, a text and optionally an item icon with an amount. */
public final class ClipboardEntry {
    /** Saved as a compound: Checked, Text (the text as read), Icon (item id), ItemAmount. */
    public static final Codec<ClipboardEntry> CODEC = CompoundTag.CODEC.xmap(ClipboardEntry::readNBT, ClipboardEntry::writeNBT);

    public boolean checked;
    public MutableComponent text;
    public ItemStack icon;
    public int itemAmount;

    public ClipboardEntry(boolean checked, MutableComponent text) {
        this.checked = checked;
        this.text = text;
        this.icon = ItemStack.EMPTY;
    }

    public ClipboardEntry displayItem(ItemStack icon, int amount) {
        this.icon = icon;
        this.itemAmount = amount;
        return this;
    }

    /** The pages written on a clipboard item (empty when it has none), as fresh lists. */
    public static List<List<ClipboardEntry>> readAll(ItemStack clipboardItem) {
        List<List<ClipboardEntry>> pages = clipboardItem.get(AllDataComponents.CLIPBOARD_PAGES);
        List<List<ClipboardEntry>> copy = new ArrayList<>();
        if (pages == null) return copy;
        for (List<ClipboardEntry> page : pages) copy.add(new ArrayList<>(page));
        return copy;
    }

    public static void saveAll(List<List<ClipboardEntry>> pages, ItemStack clipboardItem) {
        List<List<ClipboardEntry>> copy = new ArrayList<>();
        for (List<ClipboardEntry> page : pages) copy.add(List.copyOf(page));
        clipboardItem.set(AllDataComponents.CLIPBOARD_PAGES, List.copyOf(copy));
    }

    public CompoundTag writeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Checked", checked);
        tag.putString("Text", text.getString());
        if (!icon.isEmpty()) {
            tag.putString("Icon", BuiltInRegistries.ITEM.getKey(icon.getItem()).toString());
            tag.putInt("ItemAmount", itemAmount);
        }
        return tag;
    }

    public static ClipboardEntry readNBT(CompoundTag tag) {
        ClipboardEntry entry = new ClipboardEntry(tag.getBoolean("Checked"), Component.literal(tag.getString("Text")));
        if (tag.contains("Icon")) {
            ItemStack icon = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("Icon"))));
            entry.displayItem(icon, tag.getInt("ItemAmount"));
        }
        return entry;
    }
}
