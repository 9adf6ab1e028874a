/*
 * Draws a slowly turning 3D preview of a packed structure inside a GUI rectangle. It is reached
 * through render, which draws with Create's SchematicRenderer, or through renderJade, which draws
 * each block model and block entity straight into the GUI buffer. One plan, schematic level and
 * renderer are cached in static fields shared by both paths. They are rebuilt only when the
 * crate's structure id, block count, detail flag or client level changes, so frames that show the
 * same crate reuse them.
 */
package it.crist.portablebuildingcannon.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.content.schematics.client.SchematicRenderer;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.PackedStructure;

import java.util.List;
import java.util.UUID;

import net.createmod.catnip.levelWrappers.SchematicLevel;
import net.createmod.catnip.render.DefaultSuperRenderTypeBuffer;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class BuildingPackagePreviewRenderer {
    private static final int PADDING = 8;
    private static UUID cachedStructure = new UUID(0, 0);
    private static int cachedBlockCount = -1;
    private static boolean cachedDetailed;
    private static Level cachedParentLevel;
    /**
     * The crate's packed-structure component object from the last call, compared by identity for
     * the fast path in plan.
     */
    private static Object cachedDataToken;
    private static PackedStructure.Plan cachedPlan = PackedStructure.Plan.EMPTY;
    private static SchematicLevel cachedSchematicLevel;
    private static SchematicRenderer cachedRenderer;

    private BuildingPackagePreviewRenderer() {
    }

    public static void render(ItemStack crate, GuiGraphics graphics, int x, int y, int width, int height, boolean showPanel) {
        renderInternal(crate, graphics, x, y, width, height, showPanel, false);
    }

    public static void renderJade(ItemStack crate, GuiGraphics graphics, int x, int y, int width, int height, boolean showPanel) {
        renderInternal(crate, graphics, x, y, width, height, showPanel, true);
    }

    private static void renderInternal(ItemStack crate, GuiGraphics graphics, int x, int y, int width, int height, boolean showPanel, boolean useBlockBuffer) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a client level there is nothing to build a plan against.
        if (minecraft.level == null) {
            return;
        }

        PackedStructure.Plan plan = plan(crate, minecraft);
        // Each path needs its own cached object; an empty plan also has to stop here because
        // PreviewBounds.of reads the first entry.
        if (plan.entries().isEmpty() || (useBlockBuffer ? cachedSchematicLevel == null : cachedRenderer == null)) {
            return;
        }

        if (showPanel) {
            // Backing panel fill and outline colours in ARGB.
            graphics.fill(x, y, x + width, y + height, 0xD02A1D19);
            graphics.renderOutline(x, y, width, height, 0xFF9A6F53);
        }

        // The clip is set 2 pixels inside the rectangle so the structure cannot draw over the
        // outline.
        graphics.enableScissor(x + 2, y + 2, x + width - 2, y + height - 2);
        // Flushes pending GUI draws before depth and blend state are changed for the 3D pass.
        graphics.flush();
        PoseStack pose = graphics.pose();
        PreviewBounds bounds = PreviewBounds.of(plan.entries());
        Vec3i size = bounds.size();
        float scale = previewScale(size, width, height);
        // One full turn every 18 seconds starting at -35 degrees; 4500 ms into a cycle gives -35 +
        // 90 = 55 degrees.
        float rotation = -35.0F + (Util.getMillis() % 18000L) / 18000.0F * 360.0F;
        pose.pushPose();
        // A Z of 250 lifts the preview in front of GUI layers drawn beneath it.
        pose.translate(x + width / 2.0F, y + height / 2.0F, 250.0F);
        // Negative Y scale flips world up to match the GUI's downward Y axis.
        pose.scale(scale, -scale, scale);
        pose.mulPose(Axis.XP.rotationDegrees(28.0F));
        pose.mulPose(Axis.YP.rotationDegrees(rotation));
        // Moves the box centre to the origin so the structure turns about its middle.
        pose.translate(-bounds.centerX(), -bounds.centerY(), -bounds.centerZ());
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        if (useBlockBuffer) {
            renderDirectModels(minecraft, plan, pose, graphics);
        } else {
            DefaultSuperRenderTypeBuffer buffer = DefaultSuperRenderTypeBuffer.getInstance();
            cachedRenderer.render(pose, buffer);
            buffer.draw();
        }
        RenderSystem.enableCull();
        pose.popPose();
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        graphics.disableScissor();
    }

    private static void renderDirectModels(Minecraft minecraft, PackedStructure.Plan plan, PoseStack poseStack, GuiGraphics graphics) {
        MultiBufferSource.BufferSource buffers = graphics.bufferSource();
        for (PackedStructure.Entry entry : plan.entries()) {
            BlockPos position = entry.position();
            poseStack.pushPose();
            poseStack.translate(position.getX(), position.getY(), position.getZ());
            minecraft.getBlockRenderer().renderSingleBlock(entry.state(), poseStack, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
        // Second pass for block entities, read from the cached schematic level; positions without
        // a block entity or without a registered renderer are skipped.
        for (PackedStructure.Entry entry : plan.entries()) {
            BlockEntity blockEntity = cachedSchematicLevel.getBlockEntity(entry.position());
            if (blockEntity == null || minecraft.getBlockEntityRenderDispatcher().getRenderer(blockEntity) == null) {
                continue;
            }
            poseStack.pushPose();
            poseStack.translate(entry.position().getX(), entry.position().getY(), entry.position().getZ());
            try {
                minecraft.getBlockEntityRenderDispatcher().render(blockEntity, 0.0F, poseStack, buffers);
            } catch (RuntimeException ignored) {
                // Block entities that fail to render are skipped in the preview.
            }
            poseStack.popPose();
        }
        // Flushes while the scissor and pose are still active, so the batched models are clipped
        // and placed correctly.
        graphics.flush();
    }

    private static PackedStructure.Plan plan(ItemStack crate, Minecraft minecraft) {
        UUID structure = PackedStructure.structureId(crate);
        int blockCount = PackedStructure.blockCount(crate);
        Object dataToken = crate.get(PortableBuildingCannon.PACKED_STRUCTURE.get());
        // Fast path: the same component object, id, count and level means the cached plan still
        // applies.
        if (dataToken == cachedDataToken
                && structure.equals(cachedStructure)
                && blockCount == cachedBlockCount
                && cachedParentLevel == minecraft.level) {
            return cachedPlan;
        }

        boolean detailed = PackedStructure.hasBlockEntityPreviewData(crate);
        // The detail flag is checked only here, so a new component object with unchanged id,
        // count, flag and level keeps the old plan and only records the new token.
        if (!structure.equals(cachedStructure)
                || blockCount != cachedBlockCount
                || detailed != cachedDetailed
                || cachedParentLevel != minecraft.level) {
            cachedStructure = structure;
            cachedBlockCount = blockCount;
            cachedDetailed = detailed;
            cachedParentLevel = minecraft.level;
            // Built at the origin with no rotation, so entry positions are relative to the
            // structure.
            cachedPlan = PackedStructure.plan(crate, minecraft.level, BlockPos.ZERO, Rotation.NONE);
            cachedSchematicLevel = PackedStructure.previewLevel(minecraft.level, cachedPlan);
            // When previewLevel gives no level, the renderer stays null and renderInternal draws
            // nothing on the standard path.
            cachedRenderer = cachedSchematicLevel == null ? null : new SchematicRenderer(cachedSchematicLevel);
        }
        cachedDataToken = dataToken;
        return cachedPlan;
    }

    private static float previewScale(Vec3i size, int width, int height) {
        // The footprint diagonal is the widest the box can get while turning about Y.
        float horizontal = (float) Math.hypot(size.getX(), size.getZ());
        float pitch = (float) Math.toRadians(28.0D);
        // Height of the box after the 28 degree tilt; for a 4 by 3 by 3 box the diagonal is 5 and
        // this gives 0.883 * 3 + 0.469 * 5 = 5.0.
        float projectedHeight = Math.abs((float) Math.cos(pitch)) * size.getY()
                + Math.abs((float) Math.sin(pitch)) * horizontal;
        // Subtracts 8 pixels of padding per side; the max of 1 keeps a zero size from dividing by
        // zero.
        float widthScale = (width - PADDING * 2.0F) / Math.max(1.0F, horizontal);
        float heightScale = (height - PADDING * 2.0F) / Math.max(1.0F, projectedHeight);
        // Caps at 32 pixels per block; with the 132 by 92 tooltip and the 4 by 3 by 3 box, width
        // gives 23.2 and height 15.2, so 15.2 is used.
        return Math.min(32.0F, Math.min(widthScale, heightScale));
    }

    private record PreviewBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        private static PreviewBounds of(List<PackedStructure.Entry> entries) {
            // Requires a non-empty list; the first entry seeds both the minimum and maximum
            // corner.
            BlockPos first = entries.getFirst().position();
            int minX = first.getX();
            int minY = first.getY();
            int minZ = first.getZ();
            int maxX = minX;
            int maxY = minY;
            int maxZ = minZ;
            for (PackedStructure.Entry entry : entries) {
                BlockPos position = entry.position();
                minX = Math.min(minX, position.getX());
                minY = Math.min(minY, position.getY());
                minZ = Math.min(minZ, position.getZ());
                maxX = Math.max(maxX, position.getX());
                maxY = Math.max(maxY, position.getY());
                maxZ = Math.max(maxZ, position.getZ());
            }
            return new PreviewBounds(minX, minY, minZ, maxX, maxY, maxZ);
        }

        private Vec3i size() {
            // The +1 counts both end blocks, so a single block has size 1.
            return new Vec3i(maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1);
        }

        private double centerX() {
            // Blocks span from min to max + 1, so min 0 and max 2 give a centre of 1.5.
            return (minX + maxX + 1.0D) / 2.0D;
        }

        private double centerY() {
            return (minY + maxY + 1.0D) / 2.0D;
        }

        private double centerZ() {
            return (minZ + maxZ + 1.0D) / 2.0D;
        }
    }
}
