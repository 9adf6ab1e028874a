/*
 * On the server, streamData sends a one-count copy of a package block's stored stack through the
 * vanilla ItemStack stream codec. On the client, crate() chooses which stack to show: a filled
 * package streamed from the server first, then a preview copy of the local block entity's stack,
 * then an unfilled streamed package, and finally the block's picked item. getIcon and
 * appendTooltip change the Jade display only when that stack is a package. Filled packages add
 * block and ignored counts plus a preview element. Unfilled ones show only their capacity.
 */
package it.crist.portablebuildingcannon.compat.jade;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.block.BuildingPackageBlock;
import it.crist.portablebuildingcannon.block.entity.BuildingPackageBlockEntity;
import it.crist.portablebuildingcannon.client.BuildingPackagePreviewRenderer;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.item.BuildingPackageItem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec2;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeIds;
import snownee.jade.api.StreamServerDataProvider;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.Element;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;

/** Jade integration for building packages: streams the stored package stack to the client,
 * shows it as the targeted object's icon and name, and adds its contents and a preview. */
@WailaPlugin
public final class JadeIntegration implements IWailaPlugin {
    /**
     * One instance serves as data provider, component provider and icon provider, so all three
     * share one uid.
     */
    private static final PackageProvider PROVIDER = new PackageProvider();

    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(PROVIDER, BuildingPackageBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.registerBlockComponent(PROVIDER, BuildingPackageBlock.class);
        registration.registerBlockIcon(PROVIDER, BuildingPackageBlock.class);
    }

    private static final class PackageProvider
            implements IBlockComponentProvider, StreamServerDataProvider<BlockAccessor, ItemStack> {
        /**
         * ID keys this provider's streamed data and settings in Jade; CONTENT tags the text lines
         * this provider adds.
         */
        private static final ResourceLocation ID = PortableBuildingCannon.id("machine_crate_probe");
        private static final ResourceLocation CONTENT =
                PortableBuildingCannon.id("machine_crate_probe_content");

        @Override
        public ResourceLocation getUid() {
            return ID;
        }

        @Override
        public ItemStack streamData(BlockAccessor accessor) {
            if (accessor.getBlockEntity() instanceof BuildingPackageBlockEntity crate) {
                // Count is forced to 1 because only the package's identity and contents matter to
                // the tooltip.
                return crate.getStoredStack().copyWithCount(1);
            }
            // No package block entity: fall back to the block's picked item.
            return accessor.getPickedResult().copyWithCount(1);
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ItemStack> streamCodec() {
            return ItemStack.STREAM_CODEC;
        }

        @Override
        public IElement getIcon(BlockAccessor accessor, IPluginConfig config, IElement currentIcon) {
            ItemStack crate = crate(accessor);
            // The icon is a plain stack of the same item, without the stored stack's data.
            return BuildingPackageItem.isPackage(crate)
                    ? IElementHelper.get().item(new ItemStack(crate.getItem()))
                    : currentIcon;
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            ItemStack crate = crate(accessor);
            // Anything that is not a package leaves Jade's default name and lines untouched.
            if (!BuildingPackageItem.isPackage(crate)) {
                return;
            }
            // Replaces the block's name with the stack's hover name, which can differ from the
            // block name.
            tooltip.replace(JadeIds.CORE_OBJECT_NAME, crate.getHoverName());
            if (PackedStructure.isFilled(crate)) {
                tooltip.add(Component.translatable(
                        "tooltip.portable_building_cannon.building_package.blocks",
                        PackedStructure.blockCount(crate), BuildingPackageItem.capacity(crate))
                        .withStyle(ChatFormatting.GOLD), CONTENT);
                // The ignored-blocks line only appears when at least one block was ignored.
                int ignored = PackedStructure.ignoredBlockCount(crate);
                if (ignored > 0) {
                    tooltip.add(Component.translatable(
                            "tooltip.portable_building_cannon.building_package.ignored", ignored)
                            .withStyle(ChatFormatting.YELLOW), CONTENT);
                }
                tooltip.add(new PackagePreviewElement(crate));
            } else {
                tooltip.add(Component.translatable(
                        "tooltip.portable_building_cannon.building_package.capacity",
                        BuildingPackageItem.capacity(crate)).withStyle(ChatFormatting.GOLD), CONTENT);
            }
        }

        private ItemStack crate(BlockAccessor accessor) {
            // When nothing decodes, EMPTY fails every package check below and falls through to the
            // later sources.
            ItemStack streamed = decodeFromData(accessor).orElse(ItemStack.EMPTY);
            // A filled package from the server is preferred because it holds the contents that the
            // client copy may lack.
            if (BuildingPackageItem.isPackage(streamed) && PackedStructure.isFilled(streamed)) {
                return streamed;
            }
            if (accessor.getBlockEntity() instanceof BuildingPackageBlockEntity crate) {
                ItemStack local = crate.getStoredStack();
                if (BuildingPackageItem.isPackage(local)) {
                    // The client-side block entity is used only through
                    // PackedStructure.previewCopy, not as its raw stored stack.
                    return PackedStructure.previewCopy(local);
                }
            }
            // An unfilled streamed package is still shown, so the tooltip can display its
            // capacity.
            if (BuildingPackageItem.isPackage(streamed)) {
                return streamed;
            }
            // Otherwise use the block's picked item.
            return accessor.getPickedResult().copyWithCount(1);
        }
    }

    private static final class PackagePreviewElement extends Element {
        private static final int WIDTH = 132;
        private static final int HEIGHT = 92;
        private final ItemStack crate;

        private PackagePreviewElement(ItemStack crate) {
            // Keeps its own one-count copy, so later changes to the caller's stack do not change
            // the preview.
            this.crate = crate.copyWithCount(1);
        }

        @Override
        public Vec2 getSize() {
            return new Vec2(WIDTH, HEIGHT);
        }

        @Override
        public void render(GuiGraphics graphics, float x, float y, float maxX, float maxY) {
            // Rounds Jade's float position to whole pixels and draws at the same fixed size that
            // getSize reports, so the drawing fills exactly the space Jade sets aside.
            BuildingPackagePreviewRenderer.renderJade(crate,
                    graphics, Math.round(x), Math.round(y), WIDTH, HEIGHT, true);
        }
    }
}
