/*
 * Routes the cannon's right-clicks either to a server-side build, to a sneaking secondary action
 * or to the secret firing mode, and offers static helpers that read settings, selected material,
 * stored schematic and powder from the stack's data components. use covers clicks in the air: it
 * picks a block within targeting range or makes a synthetic hit along the look vector. useOn
 * covers clicks on a block and builds its hit from the clicked face. Both pass the hit to
 * CannonServerEvents.startBuild, while the client side only consumes the use. The durability bar
 * serves as a powder gauge, and the name and tooltip show upgrade totals from CannonUpgrades.
 */
package it.crist.portablebuildingcannon.item;

import com.simibubi.create.foundation.item.ItemDescription;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.menu.CannonMenu;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;
import it.crist.portablebuildingcannon.server.SecretBlockCannon;

import java.util.List;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Right-click behaviour plus shared stack helpers. */
public final class PortableBuildingCannonItem extends Item {

    /**
     * Added only after a successful block-click build that is not a virtual placement. At the
     * standard 20 ticks per second this is a quarter second, and use() never checks it.
     */
    private static final int USE_COOLDOWN_TICKS = 5;

    public PortableBuildingCannonItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getEnchantmentValue() {
        // Enchantability fed to enchanting-table rolls; supportsEnchantment below still limits
        // which enchantments can land.
        return 10;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        // Only Fortune and Silk Touch apply.
        return enchantment.is(Enchantments.FORTUNE) || enchantment.is(Enchantments.SILK_TOUCH);
    }

    /*
     * Right-click in the air: secondary action when sneaking, the secret firing mode when
     * active, otherwise a build started from the aimed block or from a point along the look
     * direction. Building runs on the server; the client only consumes the use.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The sneak check runs first, so the secondary action wins over every mode, the secret
        // firing mode included.
        ItemStack stack = player.getItemInHand(hand);
        if (player.isShiftKeyDown()) {
            // Shift + right-click: server-side secondary action.
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                CannonServerEvents.handleSecondaryAction(serverPlayer, hand);
            }
            return InteractionResultHolder.consume(stack);
        }
        // Secret mode needs RELOCATION mode as well as the flag, so it has to be tested before the
        // relocation branch below would claim the click.
        if (SecretGunMode.isActive(stack)) {
            if (level.isClientSide) {
                return InteractionResultHolder.consume(stack);
            }
            boolean ok = player instanceof ServerPlayer serverPlayer
                    && SecretBlockCannon.fire(serverPlayer, hand);
            return ok ? InteractionResultHolder.consume(stack) : InteractionResultHolder.fail(stack);
        }
        // Both cases build without an aimed block, so they skip the block pick that SURFACE and
        // REPLACE need.
        if (isEmptyRelocation(stack) || CannonVirtualPlacement.isActive(stack)) {
            if (level.isClientSide) {
                return InteractionResultHolder.consume(stack);
            }
            if (CannonVirtualPlacement.isActive(stack)) {
                // Build from a synthetic hit in the air along the aimed direction.
                boolean ok = player instanceof ServerPlayer serverPlayer
                        && CannonServerEvents.startBuild(serverPlayer, hand,
                                CannonVirtualPlacement.syntheticAirHit(player, stack));
                return ok
                        ? InteractionResultHolder.consume(stack)
                        : InteractionResultHolder.fail(stack);
            }
            // Empty relocation: target the point along the look direction at the selection's
            // range, or at the targeting range when nothing is selected.
            PackedStructure.Selection selection = PackedStructure.selection(stack);
            // Example: the eye is at (0.5, 65.62, 0.5), the player looks straight along +X and the
            // range is 8. The point is (8.5, 65.62, 0.5), which gives BlockPos (8, 65, 0).
            int range = selection == null
                    ? CannonUpgrades.of(stack).targetingRange(stack)
                    : selection.range();
            BlockPos target = BlockPos.containing(player.getEyePosition()
                    .add(player.getLookAngle().scale(range)));
            // Looking along +X gives WEST, as if the near face of the target block had been
            // clicked.
            Direction facing = Direction.getNearest(player.getLookAngle()).getOpposite();
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(target), facing, target, false);
            boolean ok = player instanceof ServerPlayer serverPlayer
                    && CannonServerEvents.startBuild(serverPlayer, hand, hit);
            return ok ? InteractionResultHolder.consume(stack) : InteractionResultHolder.fail(stack);
        }
        // SURFACE / REPLACE: build on the block aimed at within the targeting range.
        CannonSettings settings = settings(stack);
        if (settings.mode() == CannonMode.SURFACE || settings.mode() == CannonMode.REPLACE) {
            int targetRange = CannonUpgrades.of(stack).targetingRange(stack);
            // Partial tick 0 and no fluid hits, so the ray passes through water and lava surfaces.
            HitResult pick = player.pick(targetRange, 0.0F, false);
            // pick also returns a BlockHitResult of type MISS when nothing is in range, so the
            // type check is what rules out building into thin air.
            if (pick instanceof BlockHitResult blockHit && pick.getType() == HitResult.Type.BLOCK) {
                if (level.isClientSide) {
                    return InteractionResultHolder.consume(stack);
                }
                boolean ok = player instanceof ServerPlayer serverPlayer
                        && CannonServerEvents.startBuild(serverPlayer, hand, blockHit);
                return ok ? InteractionResultHolder.consume(stack) : InteractionResultHolder.fail(stack);
            }
        }
        // Nothing to build on: show the usage help.
        if (!level.isClientSide) {
            // The true flag shows the help in the action bar instead of chat.
            player.displayClientMessage(
                    Component.translatable("message.portable_building_cannon.help"),
                    true);
        }
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        // Forge-style hooks call onItemUseFirst before the clicked block's own interaction, so
        // delegating here lets the cannon take the click before a block such as a chest can react.
        return useOn(context);
    }

    /*
     * Right-click on a block: starts a build from the clicked face instead of placing
     * anything.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Contexts with no player, such as automated use, are passed on untouched.
        if (player == null) {
            return InteractionResult.PASS;
        }
        if (player.isShiftKeyDown()) {
            // Shift + right-click: server-side secondary action.
            if (!context.getLevel().isClientSide && player instanceof ServerPlayer serverPlayer) {
                CannonServerEvents.handleSecondaryAction(serverPlayer, context.getHand());
            }
            return InteractionResult.CONSUME;
        }
        if (SecretGunMode.isActive(context.getItemInHand())) {
            if (context.getLevel().isClientSide) {
                return InteractionResult.CONSUME;
            }
            boolean ok = player instanceof ServerPlayer serverPlayer
                    && SecretBlockCannon.fire(serverPlayer, context.getHand());
            return ok
                    ? InteractionResult.CONSUME
                    : InteractionResult.FAIL;
        }
        // Building runs server-side; the client only swallows the use.
        if (context.getLevel().isClientSide) {
            return InteractionResult.CONSUME;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            boolean virtualPlacement = isEmptyRelocation(context.getItemInHand())
                    || CannonVirtualPlacement.isActive(context.getItemInHand());
            // The cooldown only gates real placements; empty relocation and virtual placement
            // neither check it nor set it.
            if (!virtualPlacement && player.getCooldowns().isOnCooldown(this)) {
                // Short cooldown between builds.
                return InteractionResult.FAIL;
            }
            BlockHitResult hit = new BlockHitResult(context.getClickLocation(),
                    context.getClickedFace(), context.getClickedPos(), context.isInside());
            // For an empty package, clicking the top or bottom of a solid block shifts the target
            // one block out from that face, while replaceable blocks and side faces keep the
            // clicked position. Example: clicking the top of stone at (0, 64, 0) targets (0, 65,
            // 0).
            if (isEmptyRelocation(context.getItemInHand())) {
                BlockPos target = hit.getBlockPos();
                if (hit.getDirection().getAxis().isVertical()
                        && !context.getLevel().getBlockState(target).canBeReplaced()) {
                    target = target.relative(hit.getDirection());
                }
                // Use the block center rather than the clicked point.
                hit = new BlockHitResult(Vec3.atCenterOf(target), hit.getDirection(),
                        target, context.isInside());
            }
            // The cooldown is set only when a build really starts, so a refused start can be
            // retried at once.
            boolean started = CannonServerEvents.startBuild(serverPlayer, context.getHand(), hit);
            if (started) {
                if (!virtualPlacement) {
                    serverPlayer.getCooldowns().addCooldown(this, USE_COOLDOWN_TICKS);
                }
                return InteractionResult.CONSUME;
            }
        }
        return InteractionResult.FAIL;
    }

    /*
     * True when the cannon is in relocation mode and its stored schematic is a building
     * package that is still empty.
     */
    public static boolean isEmptyRelocation(ItemStack stack) {
        // Any other item returns false, so callers may test arbitrary stacks.
        if (!stack.is(PortableBuildingCannon.CANNON.get())
                || settings(stack).mode() != CannonMode.RELOCATION) {
            return false;
        }
        ItemStack schematic = selectedSchematic(stack);
        // Requires both a building package and that package still being unfilled; a filled package
        // goes down the normal build paths.
        return BuildingPackageItem.isPackage(schematic) && !PackedStructure.isFilled(schematic);
    }

    public static void openConfiguration(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Refused while the player is busy; otherwise opens the menu and sends the hand and stack.
        if (CannonServerEvents.isBusy(player)) {
            player.displayClientMessage(
                    Component.translatable("message.portable_building_cannon.busy")
                            .withStyle(ChatFormatting.GOLD),
                    true);
            return;
        }
        // The server menu receives only the hand, while the client gets the hand enum and then the
        // stack from the buffer, and whatever decodes that buffer must read them in this order.
        player.openMenu(new SimpleMenuProvider(
                (windowId, inventory, menuPlayer) -> new CannonMenu(windowId, inventory, hand),
                Component.translatable("gui.portable_building_cannon.title")),
                buf -> {
                    buf.writeEnum(hand);
                    ItemStack.STREAM_CODEC.encode(buf, stack);
                });
    }

    public static CannonSettings settings(ItemStack stack) {
        // A stack that has never been configured reads as CannonSettings.DEFAULT.
        return stack.getOrDefault(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT);
    }

    public static ItemStack selectedMaterial(ItemStack stack) {
        // Returns a copy, so callers can change the result without touching the stored component.
        return stack.getOrDefault(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.EMPTY).copy();
    }

    public static ItemStack selectedSchematic(ItemStack stack) {
        return stack.getOrDefault(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.EMPTY).copy();
    }

    public static int powderAmount(ItemStack stack) {
        return CannonFueling.powder(stack);
    }

    /*
     * Durability bar doubling as the powder gauge: drawn while the cannon is below full
     * fuel.
     */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar disappears once powder reaches or exceeds capacity.
        return powderAmount(stack) < CannonFueling.capacity(stack);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The fill is clamped to 1 and scaled to the 13-pixel bar. Example: 300 powder of 1000
        // gives 0.3, and 13 × 0.3 = 3.9 rounds to 4 pixels.
        float fill = Math.min(1f, (float) powderAmount(stack) / CannonFueling.capacity(stack));
        return Math.round(13f * fill);
    }

    /** Name colour for the given total upgrade level. */
    public static ChatFormatting getRarityColorForLevel(int totalLevel) {
        // Highest threshold first, so the first match wins. GOLD at 25 or more matches the bold
        // special case in getName.
        if (totalLevel >= 25) return ChatFormatting.GOLD;
        if (totalLevel >= 20) return ChatFormatting.LIGHT_PURPLE;
        if (totalLevel >= 10) return ChatFormatting.AQUA;
        if (totalLevel >= 5) return ChatFormatting.YELLOW;
        return ChatFormatting.WHITE;
    }

    /** Vanilla item-name rarity tint for the given total upgrade level. */
    public static Rarity getRarityForLevel(int totalLevel) {
        // Unlike the colour table there is no tier at 25, so every total from 20 up maps to EPIC.
        if (totalLevel >= 20) return Rarity.EPIC;
        if (totalLevel >= 10) return Rarity.RARE;
        if (totalLevel >= 5) return Rarity.UNCOMMON;
        return Rarity.COMMON;
    }

    /** Name tinted by the total upgrade level, with the level appended once upgraded. */
    @Override
    public Component getName(ItemStack stack) {
        // Example: a total of 12 gives an AQUA name ending in " Lv 12", and 30 gives a bold gold "
        // Lv 30". At 0 the plain name is shown in white.
        int total = CannonUpgrades.of(stack).totalLevel();
        if (total >= 25) {
            return Component.translatable(this.getDescriptionId(stack))
                    .append(" Lv ")
                    .append(String.valueOf(total))
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
        }
        ChatFormatting color = getRarityColorForLevel(total);
        if (total > 0) {
            // Upgraded: append the current total level to the name.
            return Component.translatable(this.getDescriptionId(stack))
                    .append(" Lv ")
                    .append(String.valueOf(total))
                    .withStyle(color);
        }
        // Copied to get a MutableComponent that can take a style without touching the returned
        // name.
        return super.getName(stack).copy().withStyle(color);
    }

    /** Orange powder gauge bar. */
    @Override
    public int getBarColor(ItemStack stack) {
        return 0xFF7A18;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> components, TooltipFlag tooltipFlag) {
        // Stat lines and their blank separator appear only when upgrading is enabled; the control
        // help below is always added.
        if (PortableBuildingCannonConfig.upgradingEnabled()) {
        CannonUpgrades upgrades = CannonUpgrades.of(stack);

        // Speed, range and capacity take the stack because they are derived from it, while
        // efficiency and the schematic limit come from the upgrade levels alone.
        int currentSpeed = upgrades.placementsPerTick(stack);
        int currentRange = upgrades.targetingRange(stack);
        int currentCap = upgrades.fuelCapacity(stack);
        int currentEffPercent = upgrades.efficiencyPercent();

        // Each stat line passes its level, the shared maximum level and the resulting value as
        // translation arguments, in that order.
        components.add(Component.translatable("tooltip.portable_building_cannon.stat_speed",
                upgrades.speedLevel(), CannonUpgrades.MAX_LEVEL, currentSpeed)
                .withStyle(ChatFormatting.GRAY));
        components.add(Component.translatable("tooltip.portable_building_cannon.stat_range",
                upgrades.rangeLevel(), CannonUpgrades.MAX_LEVEL, currentRange)
                .withStyle(ChatFormatting.GRAY));
        components.add(Component.translatable("tooltip.portable_building_cannon.stat_capacity",
                upgrades.capacityLevel(), CannonUpgrades.MAX_LEVEL, currentCap)
                .withStyle(ChatFormatting.GRAY));
        components.add(Component.translatable("tooltip.portable_building_cannon.stat_efficiency",
                upgrades.efficiencyLevel(), CannonUpgrades.MAX_LEVEL, currentEffPercent)
                .withStyle(ChatFormatting.GRAY));
        components.add(Component.translatable("tooltip.portable_building_cannon.stat_schematic",
                upgrades.schematicLevel(), CannonUpgrades.MAX_LEVEL, upgrades.schematicLimit())
                .withStyle(ChatFormatting.GRAY));
        components.add(Component.empty());
        }

        // Lists each input next to its action using Create's description builder, and the lines
        // from getCurrentLines are appended last.
        ItemDescription.Builder builder = new ItemDescription.Builder(FontHelper.Palette.STANDARD_CREATE)
                .addBehaviour(Component.translatable("tooltip.portable_building_cannon.input_configure").getString(),
                        Component.translatable("tooltip.portable_building_cannon.action_configure").getString())
                .addBehaviour(Component.translatable("tooltip.portable_building_cannon.input_build").getString(),
                        Component.translatable("tooltip.portable_building_cannon.action_build").getString())
                .addBehaviour(Component.translatable("tooltip.portable_building_cannon.input_shift_scroll").getString(),
                        Component.translatable("tooltip.portable_building_cannon.action_shift_scroll").getString())
                .addBehaviour(Component.translatable("tooltip.portable_building_cannon.input_ctrl_scroll").getString(),
                        Component.translatable("tooltip.portable_building_cannon.action_ctrl_scroll").getString())
                .addBehaviour(Component.translatable("tooltip.portable_building_cannon.input_undo").getString(),
                        Component.translatable("tooltip.portable_building_cannon.action_undo").getString());
        components.addAll(builder.build().getCurrentLines());
    }

    // Re-equip animation only on a slot change or a different item.

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Comparing items rather than whole stacks means component updates, such as powder
        // changing during a build, don't replay the equip animation.
        return slotChanged || newStack.getItem() != oldStack.getItem();
    }

    // Block breaking progress resets only when the item changes.

    @Override
    public boolean shouldCauseBlockBreakReset(ItemStack oldStack, ItemStack newStack) {
        // Component updates made while the cannon is held therefore leave mining progress intact.
        return newStack.getItem() != oldStack.getItem();
    }

    // Long use duration with no use animation.
    @Override
    public int getUseDuration(ItemStack stack, LivingEntity livingEntity) {
        // 72000 ticks is one hour at 20 ticks per second, long enough that holding use never runs
        // out.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }
}
