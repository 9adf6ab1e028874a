// Stand-in for Create's ItemDescription: only what this mod uses.
package com.simibubi.create.foundation.item;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.lang.FontHelper.Palette;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Create's item tooltip text: without Shift only a "Hold [Shift] for Summary" hint; with Shift the
 * summary, then each behaviour as a condition line and an indented effect line.
 */
public record ItemDescription(List<Component> lines, List<Component> linesOnShift) {

    /** The lines shown when no modifier key is held (the stand-in has no held-key state here). */
    public List<Component> getCurrentLines() {
        return lines;
    }

    public static class Builder {
        private final Palette palette;
        private final List<String> summary = new ArrayList<>();
        private final List<String[]> behaviours = new ArrayList<>();

        public Builder(Palette palette) {
            this.palette = palette;
        }

        public Builder addSummary(String summaryLine) {
            summary.add(summaryLine);
            return this;
        }

        public Builder addBehaviour(String condition, String behaviour) {
            behaviours.add(new String[]{condition, behaviour});
            return this;
        }

        public ItemDescription build() {
            List<Component> hint = List.of(Component.literal("Hold [")
                    .withStyle(ChatFormatting.DARK_GRAY)
                    .append(Component.literal("Shift").withStyle(ChatFormatting.GRAY))
                    .append(Component.literal("] for Summary").withStyle(ChatFormatting.DARK_GRAY)));
            List<Component> onShift = new ArrayList<>(hint);
            for (String line : summary) onShift.add(Component.literal(line).withStyle(palette.primary()));
            if (!behaviours.isEmpty()) onShift.add(Component.empty());
            for (String[] behaviour : behaviours) {
                onShift.add(Component.literal(behaviour[0]).withStyle(ChatFormatting.GRAY));
                onShift.add(Component.literal(" " + behaviour[1]).withStyle(palette.primary()));
            }
            return new ItemDescription(List.copyOf(hint), List.copyOf(onShift));
        }
    }
}
