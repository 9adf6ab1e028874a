/*
 * Plugs into The One Probe: apply registers an element factory and a block display override. The
 * override replaces the standard probe info for building-package blocks whose stored stack is a
 * package. It draws a header row with the item icon, name and mod label, then either
 * filled-package counts with a rendered preview, or just the capacity. The preview element is
 * written as a single item stack by toBytes and rebuilt from the buffer by the factory. Both sides
 * are matched through the shared ID, so they must agree on that ID and on the encoding.
 */
package it.crist.portablebuildingcannon.compat.theoneprobe;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.block.entity.BuildingPackageBlockEntity;
import it.crist.portablebuildingcannon.client.BuildingPackagePreviewRenderer;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.item.BuildingPackageItem;

import java.util.function.Function;

import mcjty.theoneprobe.api.ElementAlignment;
import mcjty.theoneprobe.api.IBlockDisplayOverride;
import mcjty.theoneprobe.api.IElement;
import mcjty.theoneprobe.api.IElementFactory;
import mcjty.theoneprobe.api.IProbeHitData;
import mcjty.theoneprobe.api.IProbeInfo;
import mcjty.theoneprobe.api.ITheOneProbe;
import mcjty.theoneprobe.api.ProbeMode;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class TheOneProbeIntegration implements Function<ITheOneProbe, Void> {
    @Override
    public Void apply(ITheOneProbe probe) {
        probe.registerElementFactory(new PreviewElementFactory());
        probe.registerBlockDisplayOverride(new PackageDisplayOverride());
        // A Function returning Void must still return a value, and null is the only one available.
        return null;
    }

    private static final class PackageDisplayOverride implements IBlockDisplayOverride {
        @Override
        public boolean overrideStandardInfo(ProbeMode mode, IProbeInfo probeInfo, Player player, Level level,
                                            BlockState state, IProbeHitData hitData) {
            // Returning false keeps the probe's standard info for every other block.
            if (!(level.getBlockEntity(hitData.getPos()) instanceof BuildingPackageBlockEntity packageBlock)) {
                return false;
            }

            // All display work uses a one-count copy of the stored stack, so the stored stack is
            // not touched and its count does not matter.
            var crate = packageBlock.getStoredStack().copyWithCount(1);
            // A stored item that is not a package also falls back to the standard info.
            if (!BuildingPackageItem.isPackage(crate)) {
                return false;
            }

            IProbeInfo headerRow = probeInfo.horizontal(probeInfo.defaultLayoutStyle()
                    .copy()
                    .spacing(4)
                    .alignment(ElementAlignment.ALIGN_CENTER));
            // The icon is a fresh stack of the bare item, so it shows the base item without the
            // crate's data.
            headerRow.item(new ItemStack(crate.getItem()), probeInfo.defaultItemStyle().copy().bounds(16, 16));
            IProbeInfo headerText = headerRow.vertical(probeInfo.defaultLayoutStyle().copy().spacing(0));
            headerText.mcText(crate.getHoverName());
            headerText.mcText(Component.translatable("tooltip.portable_building_cannon.probe.mod_name")
                    .withStyle(ChatFormatting.BLUE));

            // A filled crate shows block count against capacity, an ignored-block line only when
            // that count is above zero, and the preview. An unfilled crate shows capacity only.
            if (PackedStructure.isFilled(crate)) {
                probeInfo.mcText(Component.translatable("tooltip.portable_building_cannon.building_package.blocks",
                        PackedStructure.blockCount(crate), BuildingPackageItem.capacity(crate)).withStyle(ChatFormatting.GOLD));
                int ignored = PackedStructure.ignoredBlockCount(crate);
                if (ignored > 0) {
                    probeInfo.mcText(Component.translatable("tooltip.portable_building_cannon.building_package.ignored", ignored)
                            .withStyle(ChatFormatting.YELLOW));
                }
                probeInfo.element(new PreviewElement(crate));
            } else {
                probeInfo.mcText(Component.translatable("tooltip.portable_building_cannon.building_package.capacity", BuildingPackageItem.capacity(crate))
                        .withStyle(ChatFormatting.GOLD));
            }
            // True tells the probe that the standard info was replaced.
            return true;
        }
    }

    private static final class PreviewElement implements IElement {
        private static final ResourceLocation ID = PortableBuildingCannon.id("the_one_probe_machine_crate_preview");
        /**
         * This fixed size is passed to the renderer and also reported by getWidth and getHeight,
         * so the probe reserves exactly the space that is drawn.
         */
        private static final int WIDTH = 132;
        private static final int HEIGHT = 92;

        private final ItemStack crate;

        private PreviewElement(ItemStack crate) {
            this.crate = crate.copyWithCount(1);
        }

        /**
         * This is the decoding side of toBytes: the buffer must hold one stack written by
         * ItemStack.STREAM_CODEC.
         */
        private PreviewElement(RegistryFriendlyByteBuf buffer) {
            this(ItemStack.STREAM_CODEC.decode(buffer));
        }

        @Override
        public void render(GuiGraphics graphics, int x, int y) {
            BuildingPackagePreviewRenderer.render(crate, graphics, x, y, WIDTH, HEIGHT, true);
        }

        @Override
        public int getWidth() {
            return WIDTH;
        }

        @Override
        public int getHeight() {
            return HEIGHT;
        }

        @Override
        public void toBytes(RegistryFriendlyByteBuf buffer) {
            // Writes exactly what the buffer constructor reads back.
            ItemStack.STREAM_CODEC.encode(buffer, crate);
        }

        @Override
        public ResourceLocation getID() {
            return ID;
        }
    }

    private static final class PreviewElementFactory implements IElementFactory {
        @Override
        public IElement createElement(RegistryFriendlyByteBuf buffer) {
            // The factory reports the same ID as the element, which is how serialized preview
            // elements are routed back to this factory.
            return new PreviewElement(buffer);
        }

        @Override
        public ResourceLocation getId() {
            return PreviewElement.ID;
        }
    }
}
