/*
 * Carries a client's request to buy either a stat level or a wand shape for the cannon in a given
 * hand, and settles it on the server. The codec writes hand, kind and index. On decode it clamps
 * the hand ordinal and passes kind and index through as signed bytes. handle moves to the server
 * thread, checks that the player holds the cannon and dispatches on kind to buyStat or buyShape.
 * Each of those bounds-checks the index, turns away purchases that cannot go ahead, calls the
 * matching CannonUpgrades purchase method and reports the result with a sound and an action-bar
 * message.
 */
package it.crist.portablebuildingcannon.network;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.WandShape;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server buy request for one upgrade line of a tool. The server re-validates everything
 * ({@link CannonUpgrades#applyStatPurchase} / {@code applyShapePurchase} charge the nuggets from
 * the player's inventory).
 *
 * @param hand the hand the tool is in
 * @param kind 0 = stat line, 1 = wand shape
 * @param index the {@link CannonUpgrades.StatType} ordinal, or the {@link WandShape} ordinal
 */
public record UpgradePurchasePayload(InteractionHand hand, byte kind, byte index) implements CustomPacketPayload {

    /**
     * The byte kind is widened to int and compared against these two values; any other kind is
     * dropped without a reply.
     */
    public static final int KIND_STAT = 0;
    public static final int KIND_SHAPE = 1;

    public static final Type<UpgradePurchasePayload> TYPE = new Type<>(PortableBuildingCannon.id("upgrade_purchase"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpgradePurchasePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                // The hand travels as a VarInt ordinal and the reader clamps it, so an
                // out-of-range value such as 5 decodes as the last hand instead of throwing.
                buf.writeVarInt(payload.hand().ordinal());
                // Kind and index take one byte each, so readByte yields -128..127; negative or
                // too-large indexes are turned away later by the bounds checks in buyStat and
                // buyShape.
                buf.writeByte(payload.kind());
                buf.writeByte(payload.index());
            },
            buf -> new UpgradePurchasePayload(
                    InteractionHand.values()[Math.clamp(buf.readVarInt(), 0, InteractionHand.values().length - 1)],
                    buf.readByte(),
                    buf.readByte()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(UpgradePurchasePayload msg, IPayloadContext ctx) {
        // The work is queued onto the main server thread, where the held stack is read and
        // changed; the player check skips contexts whose player is not a ServerPlayer.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) {
                return;
            }
            ItemStack stack = player.getItemInHand(msg.hand());
            if (!stack.is(PortableBuildingCannon.CANNON.get())) {
                return; // only a held cannon can be upgraded
            }
            if (msg.kind() == KIND_STAT) {
                buyStat(player, stack, msg.index());
            } else if (msg.kind() == KIND_SHAPE) {
                buyShape(player, stack, msg.index());
            }
        });
    }

    /**
     * The five-level cap is checked before applyStatPurchase, so a maxed line is never charged.
     * The bought message shows the same MAX_LEVEL.
     */
    private static void buyStat(ServerPlayer player, ItemStack stack, int statIndex) {
        if (statIndex < 0 || statIndex >= CannonUpgrades.StatType.values().length) {
            return;
        }
        CannonUpgrades.StatType stat = CannonUpgrades.StatType.values()[statIndex];
        CannonUpgrades before = CannonUpgrades.of(stack);
        // The level is read before the purchase so the bought message can show currentLevel + 1;
        // for example, a line at level 2 is reported as level 3 of MAX_LEVEL.
        int currentLevel = CannonUpgrades.levelOf(stat, before);
        if (currentLevel >= CannonUpgrades.MAX_LEVEL) {
            playError(player);
            player.displayClientMessage(Component.translatable(
                    "message.portable_building_cannon.upgrade_maxed", statName(stat)), true);
            return;
        }
        // A one-element array lets the callback lambda record the shortfall. The value -1 means
        // the callback was never invoked, so a null result without a reported count ends with no
        // sound and no message.
        int[] deficit = {-1};
        CannonUpgrades updated = CannonUpgrades.applyStatPurchase(player, stack, stat, count -> deficit[0] = count);
        if (updated == null) {
            if (deficit[0] >= 0) {
                playError(player);
                player.displayClientMessage(Component.translatable(
                        "message.portable_building_cannon.upgrade_missing_nuggets", deficit[0]), true);
            }
            return; // no deficit reported: fail silently
        }
        // Passing null as the excluded player plays the level-up sound for everyone nearby, the
        // buyer included; pitch 1.9 here against 1.7 for shapes lets the two purchases be told
        // apart by ear.
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS,
                0.6F, 1.9F);
        player.displayClientMessage(Component.translatable(
                "message.portable_building_cannon.upgrade_bought_stat",
                statName(stat), currentLevel + 1, CannonUpgrades.MAX_LEVEL), true);
    }

    private static void buyShape(ServerPlayer player, ItemStack stack, int shapeIndex) {
        WandShape[] shapes = WandShape.values();
        if (shapeIndex < 0 || shapeIndex >= shapes.length) {
            return;
        }
        WandShape shape = shapes[shapeIndex];
        CannonSettings settings = stack.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
        // Both conditions are checked before any charge, so a shape the current mode cannot use,
        // or one already unlocked, costs nothing and gives no feedback.
        if (!shape.availableIn(settings.mode())
                || CannonUpgrades.of(stack).isUnlocked(shape)) {
            return; // unavailable shapes and double purchases are ignored
        }
        // Same deficit handling as buyStat: only a count reported through the callback brings the
        // error sound and the missing-nuggets message.
        int[] deficit = {-1};
        CannonUpgrades updated = CannonUpgrades.applyShapePurchase(player, stack, shape, count -> deficit[0] = count);
        if (updated == null) {
            if (deficit[0] >= 0) {
                playError(player);
                player.displayClientMessage(Component.translatable(
                        "message.portable_building_cannon.upgrade_missing_nuggets", deficit[0]), true);
            }
            return;
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS,
                0.6F, 1.7F);
        player.displayClientMessage(Component.translatable(
                "message.portable_building_cannon.upgrade_bought_shape", shape.displayName()), true);
    }

    private static void playError(ServerPlayer player) {
        // playNotifySound is heard only by this player, unlike the shared level-up sound.
        player.playNotifySound(SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.7F, 0.8F);
    }

    private static Component statName(CannonUpgrades.StatType stat) {
        // The lang key is built from the stat's serializedName, so each StatType shows a name only
        // if a matching upgrade.portable_building_cannon entry exists.
        return Component.translatable("upgrade.portable_building_cannon." + stat.serializedName);
    }
}
