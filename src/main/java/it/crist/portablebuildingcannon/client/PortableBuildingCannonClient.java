/*
 * Client side of the cannon item. It registers key mappings, menu screens, entity renderers, a
 * tooltip factory and item client extensions on the mod bus, and it routes game-bus input events.
 * A use-item press with a cannon is cancelled and turned into server payloads. If the cannon's
 * selected schematic is a schematic-and-quill, the press instead builds a two-corner area
 * selection held in QuillCapturePreview. A held use is tracked in activeCannonUseHand:
 * onInteractionKey sets it and sends a start payload, and each client tick sends the matching stop
 * once the use key or the cannon is gone. Scroll, middle-click and the four dedicated keys usually
 * change the local stack first and then send a payload carrying the same change to the server.
 */
package it.crist.portablebuildingcannon.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.simibubi.create.AllItems;
import com.simibubi.create.AllKeys;
import com.simibubi.create.CreateClient;
import com.simibubi.create.content.schematics.client.SchematicAndQuillHandler;
import com.simibubi.create.content.schematics.client.SchematicPromptScreen;
import com.simibubi.create.foundation.utility.CreateLang;
import com.simibubi.create.foundation.utility.RaycastHelper;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.data.BuildingPackageTooltip;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.item.CannonVirtualPlacement;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.ExchangeModePayload;
import it.crist.portablebuildingcannon.network.OpenConfigPayload;
import it.crist.portablebuildingcannon.network.PlacementMovePayload;
import it.crist.portablebuildingcannon.network.PlacementPulseAnimationState;
import it.crist.portablebuildingcannon.network.QuillModePayload;
import it.crist.portablebuildingcannon.network.RadiusScrollPayload;
import it.crist.portablebuildingcannon.network.RelocationResizePayload;
import it.crist.portablebuildingcannon.network.RotationScrollPayload;
import it.crist.portablebuildingcannon.network.WandShapePayload;

import java.util.List;
import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.gui.ScreenOpener;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Built on the client dist only, with the mod event bus passed to the constructor. The only
 * per-instance state is the hand of the held cannon use.
 */
@Mod(value = "create_builder_arm", dist = Dist.CLIENT)
public final class PortableBuildingCannonClient {
    /**
     * Ctrl+Z by default. It toggles the schematic material HUD, but only while a cannon in
     * SCHEMATIC mode is held in either hand.
     */
    private static final KeyMapping TOGGLE_MATERIALS = new KeyMapping(
            "key.portable_building_cannon.toggle_materials",
            KeyConflictContext.IN_GAME,
            KeyModifier.CONTROL,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_Z,
            "key.categories.portable_building_cannon");
    /**
     * X by default with no modifier. It asks the server to flip the exchange scope, and that only
     * happens when the held cannon is in REPLACE mode.
     */
    private static final KeyMapping TOGGLE_EXCHANGE_SCOPE = new KeyMapping(
            "key.portable_building_cannon.toggle_exchange_scope",
            KeyConflictContext.IN_GAME,
            KeyModifier.NONE,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_X,
            "key.categories.portable_building_cannon");
    /**
     * H by default. It flips hollow on a SURFACE or REPLACE cannon whose shape supports it.
     */
    private static final KeyMapping TOGGLE_HOLLOW = new KeyMapping(
            "key.portable_building_cannon.toggle_hollow",
            KeyConflictContext.IN_GAME,
            KeyModifier.NONE,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_H,
            "key.categories.portable_building_cannon");
    /**
     * U by default. It opens the upgrade screen for the held cannon when upgrading is enabled in
     * the config.
     */
    private static final KeyMapping OPEN_UPGRADES = new KeyMapping(
            "key.portable_building_cannon.open_upgrades",
            KeyConflictContext.IN_GAME,
            KeyModifier.NONE,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_U,
            "key.categories.portable_building_cannon");

    // The material-list key labelled by its current binding.
    static Component materialsToggleKeyName() {
        return TOGGLE_MATERIALS.getTranslatedKeyMessage();
    }

    /**
     * The hand whose use press has been sent to the server as a start, or null when no cannon use
     * is running. It is set only in onInteractionKey and cleared only in
     * releaseDedicatedUseWhenNeeded. While it is non-null, later use triggers are cancelled but
     * send nothing, so each press produces exactly one start and one stop.
     */
    private InteractionHand activeCannonUseHand;

    /**
     * Mod-bus listeners do the one-time registration; game-bus listeners handle ticks, rendering
     * and input.
     */
    public PortableBuildingCannonClient(IEventBus modBus) {
        modBus.addListener(this::onClientSetup);
        modBus.addListener(this::registerEntityRenderers);
        modBus.addListener(this::registerTooltipComponents);
        modBus.addListener(this::registerScreens);
        modBus.addListener(this::registerClientExtensions);
        modBus.addListener(this::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(CannonPreview::onClientTick);
        NeoForge.EVENT_BUS.addListener(CannonPreview::onRenderLevel);
        NeoForge.EVENT_BUS.addListener(QuillCapturePreview::onClientTick);
        NeoForge.EVENT_BUS.addListener(QuillCapturePreview::onRenderGui);
        NeoForge.EVENT_BUS.addListener(SchematicMaterialsHud::onRenderGui);
        NeoForge.EVENT_BUS.addListener(ExchangeModeHud::onRenderGui);
        // HIGHEST priority lets the use-item trigger be cancelled before vanilla or other
        // listeners act on it.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, this::onInteractionKey);
        // Also HIGHEST, so a middle-click can be cancelled before the pick-block action.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, this::onMouseButton);
        // LOWEST priority lets other listeners handle Shift/Ctrl scroll first. If one of them
        // cancels the event, this handler does not receive it.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::onMouseScroll);
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
    }

    /**
     * Registering the four keys makes consumeClick report their presses and lists them under the
     * cannon category in the controls screen.
     */
    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_MATERIALS);
        event.register(TOGGLE_EXCHANGE_SCOPE);
        event.register(TOGGLE_HOLLOW);
        event.register(OPEN_UPGRADES);
    }

    /**
     * Runs after every client tick. The held-use release check and the shape wheel tick come
     * before the player/screen guard, so they still run while a screen is open or no player
     * exists. A use started before a menu opened can therefore still be stopped.
     */
    private void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        releaseDedicatedUseWhenNeeded(minecraft);
        ShapeWheelOverlay.tick(minecraft);
        if (minecraft.player == null || minecraft.screen != null) {
            return; // key presses are only handled in-game with no screen open
        }
        // Each while loop drains every press queued since the last tick. A press made while no
        // matching cannon is held is consumed and ignored.
        while (TOGGLE_MATERIALS.consumeClick()) {
            ItemStack main = minecraft.player.getMainHandItem();
            ItemStack off = minecraft.player.getOffhandItem();
            // The main hand is preferred. If neither hand holds a cannon, tool ends up as the
            // offhand stack and the check below fails.
            ItemStack tool = main.is(PortableBuildingCannon.CANNON.get()) ? main : off;
            if (tool.is(PortableBuildingCannon.CANNON.get())
                    && tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(),
                    CannonSettings.DEFAULT).mode() == CannonMode.SCHEMATIC) {
                // Only client-side HUD state changes here; nothing is sent to the server. The
                // returned flag picks the shown or hidden action-bar message.
                var visible = SchematicMaterialsHud.toggle();
                minecraft.player.displayClientMessage(Component.translatable(visible
                        ? "message.portable_building_cannon.material_list_shown"
                        : "message.portable_building_cannon.material_list_hidden"), true);
            }
        }
        while (TOGGLE_EXCHANGE_SCOPE.consumeClick()) {
            toggleExchangeScope(minecraft);
        }
        while (TOGGLE_HOLLOW.consumeClick()) {
            toggleHollow(minecraft);
        }
        while (OPEN_UPGRADES.consumeClick()) {
            // The upgrade screen is only available when upgrading is enabled in the config.
            if (!PortableBuildingCannonConfig.upgradingEnabled()) {
                continue;
            }
            // Same main-then-offhand lookup as the other keys; the hand found is passed to the
            // screen.
            InteractionHand hand = InteractionHand.MAIN_HAND;
            ItemStack tool = minecraft.player.getMainHandItem();
            if (!tool.is(PortableBuildingCannon.CANNON.get())) {
                hand = InteractionHand.OFF_HAND;
                tool = minecraft.player.getOffhandItem();
            }
            if (tool.is(PortableBuildingCannon.CANNON.get())) {
                minecraft.setScreen(new CannonUpgradeScreen(hand));
            }
        }
    }

    private static void toggleHollow(Minecraft minecraft) {
        // Main-hand cannon first, otherwise the offhand.
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack tool = minecraft.player.getMainHandItem();
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            hand = InteractionHand.OFF_HAND;
            tool = minecraft.player.getOffhandItem();
        }
        // Settings are read before the cannon check. A stack without the settings component yields
        // DEFAULT, and a non-cannon stack is rejected by the guard below anyway.
        CannonSettings settings = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(),
                CannonSettings.DEFAULT);
        // Only SURFACE and REPLACE shapes can be hollow.
        if (!tool.is(PortableBuildingCannon.CANNON.get())
                || settings.mode() != CannonMode.SURFACE && settings.mode() != CannonMode.REPLACE
                || !settings.shape().supportsHollow()) {
            return;
        }
        // Updated locally right away, then sent to the server.
        CannonSettings updated = settings.withHollow(!settings.hollow());
        tool.set(PortableBuildingCannon.SETTINGS.get(), updated);
        PacketDistributor.sendToServer(
                new WandShapePayload(hand, updated.shape(), updated.hollow()));
        // The true flag sends the message to the action bar. It names the shape and its new hollow
        // or solid state.
        minecraft.player.displayClientMessage(Component.translatable(
                "message.portable_building_cannon.wand_hollow_toggled",
                updated.shape().displayName(),
                Component.translatable(updated.hollow()
                        ? "message.portable_building_cannon.wand_hollow_hollow"
                        : "message.portable_building_cannon.wand_hollow_solid")), true);
    }

    private void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // Gives the cannon item its custom item renderer through the client extensions wrapper.
        event.registerItem(
                CannonClientExtensions.create(PortableBuildingCannon.CANNON.get(),
                        new PortableBuildingCannonItemRenderer()),
                PortableBuildingCannon.CANNON.get());
    }

    private void onClientSetup(FMLClientSetupEvent event) {
    }

    /**
     * Binds each of the three menu types to its client screen.
     */
    private void registerScreens(RegisterMenuScreensEvent event) {
        event.register(PortableBuildingCannon.CANNON_MENU.get(),
                (menu, inventory, title) -> new CannonScreen(menu, inventory, title));
        event.register(PortableBuildingCannon.RELOCATION_NAME_MENU.get(),
                (menu, inventory, title) -> new RelocationNameScreen(menu, inventory, title));
        event.register(PortableBuildingCannon.PORTABLE_SCHEMATIC_TABLE_MENU.get(),
                (menu, inventory, title) -> new PortableSchematicTableScreen(menu, inventory, title));
    }

    /**
     * The block and package projectiles each get their own renderer.
     */
    private void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(PortableBuildingCannon.BLOCK_PROJECTILE.get(), BlockProjectileRenderer::new);
        event.registerEntityRenderer(PortableBuildingCannon.PACKAGE_PROJECTILE.get(), PackageProjectileRenderer::new);
    }

    /**
     * Maps the BuildingPackageTooltip data component to the client-side tooltip that draws it.
     */
    private void registerTooltipComponents(RegisterClientTooltipComponentFactoriesEvent event) {
        event.register(BuildingPackageTooltip.class, BuildingPackageClientTooltip::new);
    }

    /**
     * Handles only use-item triggers where the triggering hand holds a cannon. Attack and pick
     * triggers, and other items, pass through untouched. Every handled use is cancelled, its hand
     * swing is turned off and the hand animation is suppressed. With Create's tool-menu key held,
     * the server is asked to open the config instead of acting.
     */
    private void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!event.isUseItem() || minecraft.player == null || minecraft.screen != null) {
            return;
        }

        ItemStack tool = minecraft.player.getItemInHand(event.getHand());
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            return;
        }

        // The quill path never touches activeCannonUseHand and never sends a start, so holding the
        // key does not begin a continuous use.
        ItemStack stored = PortableBuildingCannonItem.selectedSchematic(tool);
        if (AllItems.SCHEMATIC_AND_QUILL.isIn(stored)) {
            CannonHandAnimationState.suppress(event.getHand());
            event.setSwingHand(false);
            event.setCanceled(true);
            if (AllKeys.TOOL_MENU.isPressed()) {
                PacketDistributor.sendToServer(new OpenConfigPayload(event.getHand()));
            } else {
                handleCannonQuillUse(minecraft);
            }
            return;
        }

        CannonHandAnimationState.suppress(event.getHand());
        event.setSwingHand(false);
        event.setCanceled(true);
        if (AllKeys.TOOL_MENU.isPressed()) {
            PacketDistributor.sendToServer(new OpenConfigPayload(event.getHand()));
            return;
        }
        // The game fires use triggers again while the key stays down. Those repeats are cancelled
        // above but send nothing here; the stop comes later from the tick.
        if (this.activeCannonUseHand != null) {
            return;
        }

        this.activeCannonUseHand = event.getHand();
        PlacementPulseAnimationState.trigger(event.getHand());
        // Start payload: hand, current sneak state, and true. The release path sends the same
        // payload type with false for both flags.
        PacketDistributor.sendToServer(new CannonUsePayload(event.getHand(), minecraft.player.isShiftKeyDown(), true));
    }

    /**
     * Mirrors Create's schematic-and-quill flow, with the corners stored in QuillCapturePreview.
     * Sneaking clears the selection. With both corners set, the corners are written into Create's
     * shared handler and Create's save prompt opens. Otherwise a target position is found and
     * stored as the first corner, or as the second if a first already exists.
     */
    private void handleCannonQuillUse(Minecraft minecraft) {
        if (minecraft.player.isShiftKeyDown()) {
            QuillCapturePreview.clearCannonSelection();
            CreateLang.translate("schematicAndQuill.abort").sendStatus(minecraft.player);
            return;
        }

        BlockPos second = QuillCapturePreview.getCannonSecondPos();
        BlockPos first = QuillCapturePreview.getCannonFirstPos();
        if (second != null && first != null) {
            SchematicAndQuillHandler handler = CreateClient.SCHEMATIC_AND_QUILL_HANDLER;
            handler.firstPos = first;
            handler.secondPos = second;
            ScreenOpener.open(new SchematicPromptScreen());
            return;
        }

        // A position already picked by the preview wins. Only when it has none is a target
        // computed from the view.
        BlockPos selectedPos = QuillCapturePreview.getCannonSelectedPos();
        if (selectedPos == null) {
            // With Create's activate-tool key held, the block 10 blocks along the look vector is
            // used, even in mid-air. For example, an eye at (0.5, 64, 0.5) looking straight along
            // +X gives (10.5, 64, 0.5), which is block (10, 64, 0).
            if (AllKeys.ACTIVATE_TOOL.isPressed()) {
                float pt = AnimationTickHolder.getPartialTicks();
                Vec3 targetVec = minecraft.player.getEyePosition(pt).add(minecraft.player.getLookAngle().scale(10));
                selectedPos = BlockPos.containing(targetVec);
            } else {
                // Otherwise raycast up to 75 blocks. A hit on the top or bottom face of a
                // non-replaceable block steps out to the neighbour on that side, so clicking the
                // top of a floor selects the block above it. Side-face hits and replaceable blocks
                // keep the hit position.
                BlockHitResult hit = RaycastHelper.rayTraceRange(minecraft.player.level(),
                        minecraft.player, 75);
                if (hit != null && hit.getType() == HitResult.Type.BLOCK) {
                    BlockPos hitPos = hit.getBlockPos();
                    boolean replaceable = minecraft.player.level().getBlockState(hitPos)
                            .canBeReplaced(new BlockPlaceContext(
                                    new UseOnContext(minecraft.player,
                                            InteractionHand.MAIN_HAND, hit)));
                    if (hit.getDirection().getAxis().isVertical() && !replaceable) {
                        hitPos = hitPos.relative(hit.getDirection());
                    }
                    selectedPos = hitPos;
                }
            }
        }

        // Reached when the raycast missed or hit no block.
        if (selectedPos == null) {
            CreateLang.translate("schematicAndQuill.noTarget").sendStatus(minecraft.player);
            return;
        }

        // Once a first corner exists this click sets the second. The next use then takes the
        // prompt branch above instead of landing here.
        if (first != null) {
            QuillCapturePreview.setCannonSecondPos(selectedPos);
            CreateLang.translate("schematicAndQuill.secondPos").sendStatus(minecraft.player);
        } else {
            QuillCapturePreview.setCannonFirstPos(selectedPos);
            CreateLang.translate("schematicAndQuill.firstPos").sendStatus(minecraft.player);
        }
    }

    /**
     * A middle press with no cannon in either hand, or with a cannon not in SURFACE or REPLACE
     * mode, cancels any wheel in progress and leaves the click to vanilla. For a qualifying
     * cannon, the event is cancelled on both press and release, including a release that is not
     * quick.
     */
    private void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Middle press starts the shape wheel; a quick release cycles to the next shape.
        // The event is cancelled so a middle-click never pick-blocks.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_MIDDLE || minecraft.player == null || minecraft.screen != null) {
            return;
        }
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack tool = minecraft.player.getMainHandItem();
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            hand = InteractionHand.OFF_HAND;
            tool = minecraft.player.getOffhandItem();
        }
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            ShapeWheelOverlay.cancel();
            return;
        }
        CannonSettings settings = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(),
                CannonSettings.DEFAULT);
        if (settings.mode() != CannonMode.SURFACE && settings.mode() != CannonMode.REPLACE) {
            ShapeWheelOverlay.cancel();
            return;
        }
        if (event.getAction() == GLFW.GLFW_PRESS) {
            ShapeWheelOverlay.onMiddleDown(hand);
        } else if (event.getAction() == GLFW.GLFW_RELEASE && ShapeWheelOverlay.isQuickRelease()) {
            ShapeWheelOverlay.onQuickRelease();
            // The cycle is the list of shapes allowed for these settings and the cannon's
            // upgrades. The current shape is passed through fallbackFor(mode) before it is looked
            // up. The next index wraps: with 3 shapes at index 2, (2 + 1) % 3 = 0 gives the first.
            // If the list is empty or the shape is missing (index -1), nothing changes, but the
            // click is still cancelled.
            List<WandShape> cycle = ShapeWheelScreen.shapesFor(settings, CannonUpgrades.of(tool));
            int index = cycle.indexOf(settings.shape()
                    .fallbackFor(settings.mode()));
            if (!cycle.isEmpty() && index >= 0) {
                WandShape applied = cycle.get((index + 1) % cycle.size());
                CannonSettings updated = settings.withShape(applied);
                tool.set(PortableBuildingCannon.SETTINGS.get(), updated);
                PacketDistributor.sendToServer(
                        new WandShapePayload(hand, applied, updated.hollow()));
            }
        }
        event.setCanceled(true);
    }

    /** Asks the server to toggle the exchange scope; only applies in REPLACE mode. */
    private boolean toggleExchangeScope(Minecraft minecraft) {
        // Main-hand cannon first, otherwise the offhand.
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack tool = minecraft.player.getMainHandItem();
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            hand = InteractionHand.OFF_HAND;
            tool = minecraft.player.getOffhandItem();
        }
        CannonSettings settings = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(),
                CannonSettings.DEFAULT);
        if (!tool.is(PortableBuildingCannon.CANNON.get())
                || settings.mode() != CannonMode.REPLACE) {
            return false;
        }
        // Unlike hollow, the stack is not changed locally. The HUD is shown with the negation of
        // the current exchangeMatchingOnly flag, which is the value the server toggle is expected
        // to produce.
        PacketDistributor.sendToServer(new ExchangeModePayload(hand));
        ExchangeModeHud.show(!settings.exchangeMatchingOnly());
        return true;
    }

    /**
     * Ends a held cannon use. If the player is gone, the hand is cleared without sending a stop.
     * The stop is sent and the hand cleared as soon as the use key is up or that hand no longer
     * holds a cannon, for example after a hotbar switch.
     */
    private void releaseDedicatedUseWhenNeeded(Minecraft minecraft) {
        if (this.activeCannonUseHand == null) {
            return;
        }
        if (minecraft.player == null) {
            this.activeCannonUseHand = null;
            return;
        }

        ItemStack tool = minecraft.player.getItemInHand(this.activeCannonUseHand);
        if (minecraft.options.keyUse.isDown() && tool.is(PortableBuildingCannon.CANNON.get())) {
            return;
        }

        // Stop payload: sneak false and the flag false, as opposed to true in the start sent by
        // onInteractionKey.
        PacketDistributor.sendToServer(new CannonUsePayload(this.activeCannonUseHand, false, false));
        this.activeCannonUseHand = null;
    }

    /**
     * Runs only with Shift or Ctrl held and a non-zero vertical scroll. The branches are tried in
     * order: a bare schematic-and-quill in the main hand; a cannon holding a quill; then the
     * general cannon edits. The first branch that applies cancels the scroll and returns.
     */
    private void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.screen != null
                || !(minecraft.player.isShiftKeyDown() || AllKeys.ctrlDown())
                || event.getScrollDeltaY() == 0D) {
            return;
        }

        ItemStack mainHand = minecraft.player.getMainHandItem();
        // Shift alone over a schematic-and-quill in the main hand: scroll up turns builder-arm
        // mode on and scroll down turns it off. The mode is set on the stack locally and also sent
        // to the server.
        if (AllItems.SCHEMATIC_AND_QUILL.isIn(mainHand) && !AllKeys.ctrlDown()
                && !AllKeys.TOOL_MENU.isPressed()) {
            boolean builderArmMode = event.getScrollDeltaY() > 0;
            QuillModePayload.setMode(mainHand, builderArmMode);
            PacketDistributor.sendToServer(new QuillModePayload(builderArmMode));
            event.setCanceled(true);
            return;
        }

        if (minecraft.player.isShiftKeyDown() && !AllKeys.ctrlDown() && !AllKeys.TOOL_MENU.isPressed()) {
            InteractionHand qHand = InteractionHand.MAIN_HAND;
            ItemStack qTool = minecraft.player.getMainHandItem();
            if (!qTool.is(PortableBuildingCannon.CANNON.get())) {
                qHand = InteractionHand.OFF_HAND;
                qTool = minecraft.player.getOffhandItem();
            }
            if (qTool.is(PortableBuildingCannon.CANNON.get())) {
                ItemStack stored = PortableBuildingCannonItem.selectedSchematic(qTool);
                if (AllItems.SCHEMATIC_AND_QUILL.isIn(stored)) {
                    double delta = event.getScrollDeltaY();
                    BlockPos cFirst = QuillCapturePreview.getCannonFirstPos();
                    BlockPos cSecond = QuillCapturePreview.getCannonSecondPos();
                    if (cSecond == null) {
                        // No second point: adjust the targeting range.
                        int range = QuillCapturePreview.getCannonRange();
                        // The raw double delta is added before the int cast. Range 3 with a 0.5
                        // trackpad delta gives (int) 3.5 = 3, so there is no change; with -0.5 it
                        // gives (int) 2.5 = 2. The range stays within 1 to 100, and the status
                        // shows it as range × 1 × 1.
                        range = (int) Mth.clamp(range + delta, 1, 100);
                        QuillCapturePreview.setCannonRange(range);
                        CreateLang.translate("schematicAndQuill.dimensions", range, 1, 1)
                                .sendStatus(minecraft.player);
                    } else {
                        // Grow or shrink the selection along the selected face; the direction
                        // flips when the camera is inside the box, and no axis shrinks below
                        // one block.
                        Direction face = QuillCapturePreview.getCannonSelectedFace();
                        if (face != null && cFirst != null) {
                            // The box spans the lower corners of the two corner blocks, so each
                            // side is one less than its block count; that is why the status adds
                            // 1. Corners (0,0,0) and (2,0,0) give an X size of 2, reported as 3.
                            // AABB orders min and max itself, so after the writes below the first
                            // corner is always the lower one.
                            AABB bb = new AABB(Vec3.atLowerCornerOf(cFirst), Vec3.atLowerCornerOf(cSecond));
                            Vec3i vec = face.getNormal();
                            Vec3 projectedView = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
                            if (bb.contains(projectedView)) {
                                delta *= -1;
                            }

                            // Rounds away from zero, so any non-zero delta moves at least one
                            // block: 0.3 becomes 1 and -0.3 becomes -1.
                            int intDelta = (int) (delta > 0 ? Math.ceil(delta) : Math.floor(delta));
                            int x = vec.getX() * intDelta;
                            int y = vec.getY() * intDelta;
                            int z = vec.getZ() * intDelta;
                            Direction.AxisDirection dir = face.getAxisDirection();
                            // With a positive delta the selected face moves inward; with a
                            // negative delta it moves outward. Box X from 0 to 4, face -X, delta
                            // 1: the shift gives 1 to 5, then maxX = max(5 - 1, 1) = 4, so the box
                            // is 1 to 4. Face +X, delta -1: maxX = max(4 + 1, 0) = 5, so the box
                            // is 0 to 5. On a one-block box (0 to 0) with face -X and delta 1, the
                            // result is 1 to 1, so the box shifts instead of shrinking.
                            if (dir == Direction.AxisDirection.NEGATIVE) {
                                bb = bb.move(-x, -y, -z);
                            }

                            double maxX = Math.max(bb.maxX - (x * dir.getStep()), bb.minX);
                            double maxY = Math.max(bb.maxY - (y * dir.getStep()), bb.minY);
                            double maxZ = Math.max(bb.maxZ - (z * dir.getStep()), bb.minZ);
                            bb = new AABB(bb.minX, bb.minY, bb.minZ, maxX, maxY, maxZ);

                            QuillCapturePreview.setCannonFirstPos(BlockPos.containing(bb.minX, bb.minY, bb.minZ));
                            QuillCapturePreview.setCannonSecondPos(BlockPos.containing(bb.maxX, bb.maxY, bb.maxZ));
                            CreateLang.translate("schematicAndQuill.dimensions", (int) bb.getXsize() + 1,
                                            (int) bb.getYsize() + 1, (int) bb.getZsize() + 1)
                                    .sendStatus(minecraft.player);
                            event.setCanceled(true);
                            return;
                        }
                        // Second point set but no face selected: fall back to range.
                        int range = QuillCapturePreview.getCannonRange();
                        range = (int) Mth.clamp(range + delta, 1, 100);
                        QuillCapturePreview.setCannonRange(range);
                    }
                    // Any Shift scroll over a quill-holding cannon is consumed here, so it never
                    // reaches the rotation or radius changes below.
                    event.setCanceled(true);
                    return;
                }
            }
        }

        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack tool = minecraft.player.getMainHandItem();
        if (!tool.is(PortableBuildingCannon.CANNON.get())) { // fall back to the offhand cannon
            hand = InteractionHand.OFF_HAND;
            tool = minecraft.player.getOffhandItem();
        }
        if (!tool.is(PortableBuildingCannon.CANNON.get())) {
            return;
        }

        // Only the sign of the scroll is used from here on, so one notch always steps by exactly 1
        // whatever its magnitude.
        int delta = event.getScrollDeltaY() > 0 ? 1 : -1;
        CannonMode mode = tool.getOrDefault(PortableBuildingCannon.SETTINGS.get(),
                CannonSettings.DEFAULT).mode();
        // Ctrl + scroll edits the relocation selection: a locked box moves its selected face,
        // an unlocked box changes its range.
        PackedStructure.Selection selection = PackedStructure.selection(tool);
        // Ctrl + scroll moves a locked virtual placement along the selected face, or against
        // the look direction when no face is selected.
        if (AllKeys.ctrlDown() && CannonVirtualPlacement.isActive(tool)
                && CannonVirtualPlacement.isLocked(tool, minecraft.level)) {
            Direction face = CannonPreview.selectedPlacementFace();
            if (face == null) {
                // With no face selected, the face is the nearest axis to the look vector,
                // reversed. Looking mostly north gives SOUTH.
                face = Direction.getNearest(minecraft.player.getLookAngle()).getOpposite();
            }
            // Moved locally first; only a successful move is sent to the server.
            if (CannonVirtualPlacement.moveIfClear(minecraft.player, tool, face, delta)) {
                PacketDistributor.sendToServer(new PlacementMovePayload(hand, delta, face));
            }
        } else if (AllKeys.ctrlDown() && mode == CannonMode.RELOCATION
                && !PackedStructure.isFilled(PortableBuildingCannonItem.selectedSchematic(tool))
                && selection != null) {
            // Reached only in RELOCATION mode while the selected package is not yet filled and a
            // selection exists. A locked box with no selected face consumes the scroll without
            // changing anything.
            if (selection.locked()) {
                Direction face = CannonPreview.selectedRelocationFace();
                if (face != null) {
                    // Inverted when the camera is inside the selection box.
                    int resizeDelta = selectionBoxContainsCamera(minecraft, selection) ? -delta : delta;
                    PackedStructure.resizeSelection(tool, face, resizeDelta);
                    PacketDistributor.sendToServer(new RelocationResizePayload(hand, resizeDelta, face));
                }
            } else {
                PackedStructure.adjustSelectionRange(tool, delta);
                // Sent with a null face, which is the only difference from the resize payload
                // above.
                PacketDistributor.sendToServer(new RelocationResizePayload(hand, delta, null));
            }
        } else if (minecraft.player.isShiftKeyDown()) {
            if (mode == CannonMode.SCHEMATIC || mode == CannonMode.RELOCATION) {
                RotationScrollPayload.adjust(tool, delta);
                PacketDistributor.sendToServer(new RotationScrollPayload(hand, delta));
            } else if (mode == CannonMode.REPLACE || mode == CannonMode.SURFACE) {
                RadiusScrollPayload.adjust(tool, delta);
                PacketDistributor.sendToServer(new RadiusScrollPayload(hand, delta));
            } else {
                event.setCanceled(true);
                return;
            }
        } else {
            // Ctrl with none of the cases above leaves the scroll uncancelled.
            return;
        }

        event.setCanceled(true);
    }

    /** True when the camera is inside the selection box. */
    private static boolean selectionBoxContainsCamera(
            Minecraft minecraft, PackedStructure.Selection selection) {
        // encapsulatingFullBlocks covers the min and max blocks completely, so a camera anywhere
        // inside a corner block counts as inside. The camera position is used rather than the
        // player's, which matters in third-person views.
        return AABB
                .encapsulatingFullBlocks(selection.min(), selection.max())
                .contains(minecraft.gameRenderer.getMainCamera().getPosition());
    }

}
