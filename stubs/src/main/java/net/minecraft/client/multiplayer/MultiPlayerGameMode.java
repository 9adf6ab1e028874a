// Stand-in for Minecraft's MultiPlayerGameMode: only what this mod uses.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The client's actions that the server repeats: each runs here, then on the server player (the
 * single-player connection delivers at once).
 */
public class MultiPlayerGameMode {
    private final ServerPlayer server;

    public MultiPlayerGameMode(ServerPlayer server) {
        this.server = server;
    }

    public GameType getPlayerMode() {
        return server.gameMode.getGameModeForPlayer();
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = server.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(server) && menu.clickMenuButton(server, buttonId)) {
            menu.broadcastChanges();
        }
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        player.containerMenu.clicked(slotId, button, clickType, player);
        AbstractContainerMenu menu = server.containerMenu;
        // The client copy clicks without comparing its own container id, unlike Minecraft, which
        // logs and ignores a click meant for a menu that is not open.
        if (menu.containerId == containerId && menu.stillValid(server)) {
            menu.clicked(slotId, button, clickType, server);
            menu.broadcastChanges();
        }
    }

    /** NeoForge's onItemUseFirst, the block's own use (main hand, unless sneaking with an item), then the item's useOn. */
    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = useOn(player, hand, hit);
        useOn(server, hand, hit);
        return result;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        InteractionResult result = use(player, hand);
        use(server, hand);
        return result;
    }

    /**
     * Stopping use skips the item's releaseUsing on both sides, unlike Minecraft, which calls it
     * on release, so a bow or trident drawn here is never fired.
     */
    public void releaseUsingItem(Player player) {
        player.stopUsingItem();
        server.stopUsingItem();
    }

    private static InteractionResult useOn(Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        UseOnContext context = new UseOnContext(player, hand, hit);
        InteractionResult result = stack.getItem().onItemUseFirst(stack, context);
        if (result == InteractionResult.PASS && hand == InteractionHand.MAIN_HAND
                && !(player.isShiftKeyDown() && (!stack.isEmpty() || !player.getOffhandItem().isEmpty()))) {
            result = player.level().getBlockState(hit.getBlockPos()).useWithoutItem(player.level(), player, hit);
        }
        return result == InteractionResult.PASS && !stack.isEmpty() ? stack.getItem().useOn(context) : result;
    }

    private static InteractionResult use(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        InteractionResultHolder<ItemStack> result = stack.getItem().use(player.level(), player, hand);
        if (result.getObject() != stack) {
            player.setItemInHand(hand, result.getObject());
        }
        return result.getResult();
    }
}
