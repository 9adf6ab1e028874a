// Stand-in for the game client's loop (Minecraft's tick, keyboard and mouse handlers, the frame): only what this mod uses.
package standin;

import java.util.List;
import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.CreateClient;

import io.netty.buffer.Unpooled;
import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

/**
 * The client half of the single-player game: a fresh {@link Minecraft}, the client registration
 * events, the local player and level once the host opens its world, and input the way the
 * keyboard and mouse handlers pass it on (events first, then screen or key mappings).
 */
public final class ClientHost {
    private final Minecraft minecraft = new Minecraft();
    private final RegisterMenuScreensEvent menuScreens = new RegisterMenuScreensEvent();
    private final EntityRenderersEvent.RegisterRenderers entityRenderers = new EntityRenderersEvent.RegisterRenderers();
    private final RegisterClientTooltipComponentFactoriesEvent tooltipFactories = new RegisterClientTooltipComponentFactoriesEvent();
    private ServerPlayer server;
    private int rightClickDelay;
    private boolean serverUsing;
    private double mouseX;
    private double mouseY;

    /** Posts the client's registration events on the mod buses, as the game does while it loads. */
    ClientHost(Consumer<Event> postToMods) {
        GLFW.releaseAll();
        AnimationTickHolder.reset();
        List.copyOf(Outliner.getInstance().getOutlines().keySet()).forEach(Outliner.getInstance()::remove);
        postToMods.accept(new RegisterKeyMappingsEvent(minecraft.options));
        KeyMapping.releaseAll(); // the mod's mappings outlive a game: no clicks carry over
        postToMods.accept(menuScreens);
        postToMods.accept(entityRenderers);
        postToMods.accept(tooltipFactories);
        postToMods.accept(new RegisterClientExtensionsEvent());
        postToMods.accept(new FMLClientSetupEvent());
    }

    /** Joins the server's world: a client level over the same storage and a local player for the server's one. */
    void join(ServerLevel level, ServerPlayer player) {
        server = player;
        minecraft.level = new ClientLevel(level.storage());
        minecraft.gameMode = new MultiPlayerGameMode(player);
        minecraft.player = new LocalPlayer(minecraft.level, player);
        player.connection.client = new Connection();
        sync();
    }

    void leave() {
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        minecraft.gameMode = null;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    public LocalPlayer player() {
        return minecraft.player;
    }

    public RegisterMenuScreensEvent menuScreens() {
        return menuScreens;
    }

    public EntityRenderersEvent.RegisterRenderers entityRenderers() {
        return entityRenderers;
    }

    public RegisterClientTooltipComponentFactoriesEvent tooltipFactories() {
        return tooltipFactories;
    }

    /** What the server sends after its tick: changed inventory slots, the selected slot, position, look, abilities and item use. */
    private void sync() {
        LocalPlayer local = minecraft.player;
        Inventory from = server.getInventory();
        Inventory to = local.getInventory();
        for (int i = 0; i < from.getContainerSize(); i++) {
            if (!ItemStack.matches(from.getItem(i), to.getItem(i))) {
                to.setItem(i, from.getItem(i).copy());
            }
        }
        to.selected = from.selected;
        local.moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
        local.getAbilities().instabuild = server.getAbilities().instabuild;
        local.getAbilities().mayBuild = server.getAbilities().mayBuild;
        // The living-entity flags: when the server starts or stops using an item, the local player follows.
        if (server.isUsingItem() != serverUsing) {
            serverUsing = server.isUsingItem();
            if (serverUsing && !local.isUsingItem()) {
                local.startUsingItem(server.getUsedItemHand());
            } else if (!serverUsing && local.isUsingItem()) {
                local.stopUsingItem();
            }
        }
    }

    /** One client tick, after the server's: Pre, the screen, the use key, the local player, Post. */
    void tick() {
        if (minecraft.player != null) {
            sync();
        }
        AnimationTickHolder.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (rightClickDelay > 0) {
            rightClickDelay--;
        }
        if (minecraft.screen != null) {
            minecraft.screen.tick();
        }
        if (minecraft.player != null) {
            if (minecraft.screen == null) {
                handleKeybinds();
            }
            minecraft.player.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Outliner.getInstance().tickOutlines(); // as Catnip's tick: outlines not shown again go away
        CreateClient.SCHEMATIC_SENDER.tick(); // as Create's client tick: the next piece of each upload
    }

    private void handleKeybinds() {
        KeyMapping keyUse = minecraft.options.keyUse;
        if (minecraft.player.isUsingItem()) {
            if (!keyUse.isDown()) {
                minecraft.gameMode.releaseUsingItem(minecraft.player);
            }
            while (keyUse.consumeClick()) {
                // clicks while an item is in use are dropped
            }
        }
        while (keyUse.consumeClick()) {
            startUseItem();
        }
        if (keyUse.isDown() && rightClickDelay == 0 && !minecraft.player.isUsingItem()) {
            startUseItem();
        }
    }

    /** Each hand in turn: the event, then (unless cancelled) the item on the aimed block, then in the air. */
    private void startUseItem() {
        rightClickDelay = 4;
        LocalPlayer player = minecraft.player;
        for (InteractionHand hand : InteractionHand.values()) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, minecraft.options.keyUse, hand)).isCanceled()) {
                return;
            }
            HitResult hit = player.pick(4.5, 1.0F, false);
            if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK
                    && minecraft.gameMode.useItemOn(player, hand, blockHit).consumesAction()) {
                return;
            }
            if (!player.getItemInHand(hand).isEmpty() && minecraft.gameMode.useItem(player, hand).consumesAction()) {
                return;
            }
        }
    }

    // ---- input ----

    public void pressKey(int key) {
        key(key, true);
    }

    public void releaseKey(int key) {
        key(key, false);
    }

    /** An open screen gets the key; otherwise the key mappings bound to it go down and count a click. */
    private void key(int code, boolean down) {
        GLFW.simulate(false, code, down);
        InputConstants.Key key = InputConstants.Type.KEYSYM.getOrCreate(code);
        if (down && minecraft.screen != null) {
            minecraft.screen.keyPressed(code, 0, modifiers());
        } else {
            KeyMapping.set(key, down);
            if (down) {
                KeyMapping.click(key);
            }
        }
    }

    public void typeChar(char character) {
        if (minecraft.screen != null) {
            minecraft.screen.charTyped(character, modifiers());
        }
    }

    /** Holds or lets go of the sneak key; the server learns the new state at once. */
    public void sneak(boolean sneaking) {
        key(GLFW.GLFW_KEY_LEFT_SHIFT, sneaking);
        minecraft.player.setShiftKeyDown(sneaking);
        server.setShiftKeyDown(sneaking);
    }

    public void pressUse() {
        pressMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    }

    public void releaseUse() {
        releaseMouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    }

    public void middleClick() {
        pressMouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        releaseMouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
    }

    public void pressMouse(int button) {
        mouse(button, true);
    }

    public void releaseMouse(int button) {
        mouse(button, false);
    }

    /** MouseButton.Pre first (cancelling it stops the rest), then the open screen or the key mappings. */
    private void mouse(int button, boolean down) {
        GLFW.simulate(true, button, down);
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE,
                modifiers())).isCanceled()) {
            return;
        }
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (down) {
                screen.mouseClicked(mouseX, mouseY, button);
            } else {
                screen.mouseReleased(mouseX, mouseY, button);
            }
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, down);
        if (down) {
            KeyMapping.click(key);
        }
    }

    /** Moves the pointer (screen coordinates); with the left button held, the open screen sees a drag. */
    public void moveMouse(double x, double y) {
        double dragX = x - mouseX;
        double dragY = y - mouseY;
        mouseX = x;
        mouseY = y;
        if (minecraft.screen != null && GLFW.glfwGetMouseButton(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS) {
            minecraft.screen.mouseDragged(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT, dragX, dragY);
        }
    }

    /** The open screen scrolls; in game MouseScrollingEvent goes first and, unless cancelled, the hotbar slot moves. */
    public void scroll(double deltaY) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(mouseX, mouseY, 0.0, deltaY);
        } else if (minecraft.player != null
                && !NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0.0, deltaY)).isCanceled()) {
            Inventory inventory = minecraft.player.getInventory();
            inventory.selected = Math.floorMod(inventory.selected - (int) Math.signum(deltaY), Inventory.getSelectionSize());
            server.getInventory().selected = inventory.selected;
        }
    }

    private static int modifiers() {
        boolean shift = GLFW.glfwGetKey(0L, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(0L, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
        return (shift ? 1 : 0) | (Screen.hasControlDown() ? 2 : 0);
    }

    // ---- the frame ----

    /** Draws one frame: the level stage (previews, outlines), the in-game GUI, then the open screen; returns what was drawn. */
    public GuiGraphics render() {
        float partialTick = AnimationTickHolder.getPartialTicks();
        GuiGraphics graphics = new GuiGraphics(minecraft, new MultiBufferSource.BufferSource());
        if (minecraft.player != null) {
            minecraft.gameRenderer.getMainCamera().setup(minecraft.level, minecraft.player, false, false, partialTick);
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(),
                    minecraft.gameRenderer.getMainCamera()));
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        }
        if (minecraft.screen != null) {
            minecraft.screen.render(graphics, (int) mouseX, (int) mouseY, partialTick);
        }
        return graphics;
    }

    /** The client end of the player's connection: opens menu screens and mirrors the open menu's contents. */
    private final class Connection implements ServerGamePacketListenerImpl.ClientEnd {
        @Override
        public void openScreen(ServerGamePacketListenerImpl.OpenScreen open) {
            RegisterMenuScreensEvent.ScreenConstructor<?, ?> constructor = menuScreens.screens().get(open.type());
            if (constructor == null) {
                return; // the game logs that no screen is registered and opens nothing
            }
            RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(open.extraData()),
                    minecraft.level.registryAccess());
            AbstractContainerMenu menu = open.type().create(open.containerId(), minecraft.player.getInventory(), extraData);
            minecraft.player.containerMenu = menu;
            minecraft.setScreen(create(constructor, menu, open));
        }

        @SuppressWarnings("unchecked")
        private <M extends AbstractContainerMenu> Screen create(RegisterMenuScreensEvent.ScreenConstructor<M, ?> constructor,
                AbstractContainerMenu menu, ServerGamePacketListenerImpl.OpenScreen open) {
            return constructor.create((M) menu, minecraft.player.getInventory(), open.title());
        }

        @Override
        public void closeScreen(int containerId) {
            if (minecraft.player != null && minecraft.player.containerMenu.containerId == containerId) {
                minecraft.player.clientSideCloseContainer();
            }
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu local = localMenu(menu);
            if (local != null) {
                local.setItem(slot, menu.getStateId(), stack.copy());
            }
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            AbstractContainerMenu local = localMenu(menu);
            if (local != null) {
                local.setCarried(stack.copy());
            }
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            AbstractContainerMenu local = localMenu(menu);
            if (local != null) {
                local.setData(id, value);
            }
        }

        private AbstractContainerMenu localMenu(AbstractContainerMenu serverMenu) {
            LocalPlayer player = minecraft.player;
            return player != null && player.containerMenu.containerId == serverMenu.containerId ? player.containerMenu : null;
        }
    }
}
