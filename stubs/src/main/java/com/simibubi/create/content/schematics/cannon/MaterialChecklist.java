// Stand-in for Create's MaterialChecklist: only what this mod uses.
package com.simibubi.create.content.schematics.cannon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.equipment.clipboard.ClipboardEntry;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.simibubi.create.content.schematics.requirement.ItemRequirement.ItemUseType;
import com.simibubi.create.content.schematics.requirement.ItemRequirement.StackRequirement;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Sums the items a schematic needs and writes them onto a clipboard. */
public final class MaterialChecklist {
    public static final int MAX_ENTRIES_PER_CLIPBOARD_PAGE = 7;

    /** Items consumed, by count. */
    public final Map<Item, Integer> required = new LinkedHashMap<>();
    /** Tools damaged, by number of uses. */
    public final Map<Item, Integer> damageRequired = new LinkedHashMap<>();
    /** Items already gathered (as a schematicannon collects them). */
    public final Map<Item, Integer> gathered = new LinkedHashMap<>();
    public boolean blocksNotLoaded;

    public void warnBlockNotLoaded() {
        blocksNotLoaded = true;
    }

    public void require(ItemRequirement requirement) {
        if (requirement.isEmpty() || requirement.isInvalid()) return;
        for (StackRequirement stack : requirement.getRequiredItems()) {
            if (stack.stack.isEmpty() || stack.stack.getItem() == Items.AIR) continue;
            Map<Item, Integer> target = stack.usage == ItemUseType.DAMAGE ? damageRequired : required;
            target.merge(stack.stack.getItem(), stack.stack.getCount(), Integer::sum);
        }
    }

    public void collect(ItemStack stack) {
        if (stack.isEmpty()) return;
        Item item = stack.getItem();
        if (required.containsKey(item) || damageRequired.containsKey(item)) {
            gathered.merge(item, stack.getCount(), Integer::sum);
        }
    }

    /**
     * How many of item are still needed: the consumed count plus enough tools for the damage uses,
     * less what was gathered.
     */
    public int getRequiredAmount(Item item) {
        int amount = required.getOrDefault(item, 0);
        int uses = damageRequired.getOrDefault(item, 0);
        if (uses > 0) {
            int durability = Math.max(1, new ItemStack(item).getMaxDamage());
            amount += (uses + durability - 1) / durability;
        }
        return amount - gathered.getOrDefault(item, 0);
    }

    /**
     * A clipboard listing every still-needed item (sorted by name) with its amount, then the
     * completed ones checked, at most MAX_ENTRIES_PER_CLIPBOARD_PAGE entries a page.
     */
    public ItemStack createWrittenClipboard() {
        List<Item> items = new ArrayList<>(required.keySet());
        for (Item item : damageRequired.keySet()) if (!items.contains(item)) items.add(item);
        items.sort((first, second) -> name(first).compareTo(name(second)));

        List<ClipboardEntry> open = new ArrayList<>();
        List<ClipboardEntry> done = new ArrayList<>();
        for (Item item : items) {
            int amount = getRequiredAmount(item);
            ItemStack icon = new ItemStack(item);
            if (amount <= 0) {
                done.add(new ClipboardEntry(true, Component.literal(icon.getHoverName().getString()))
                        .displayItem(icon, 0));
            } else {
                open.add(new ClipboardEntry(false, Component.literal(icon.getHoverName().getString() + " x" + amount))
                        .displayItem(icon, amount));
            }
        }
        List<ClipboardEntry> all = new ArrayList<>(open);
        all.addAll(done);

        List<List<ClipboardEntry>> pages = new ArrayList<>();
        for (int start = 0; start < all.size(); start += MAX_ENTRIES_PER_CLIPBOARD_PAGE) {
            pages.add(new ArrayList<>(all.subList(start, Math.min(all.size(), start + MAX_ENTRIES_PER_CLIPBOARD_PAGE))));
        }
        ItemStack clipboard = AllBlocks.CLIPBOARD.asStack();
        ClipboardEntry.saveAll(pages, clipboard);
        return clipboard;
    }

    private static String name(Item item) {
        return new ItemStack(item).getHoverName().getString().toLowerCase(Locale.ENGLISH);
    }
}
