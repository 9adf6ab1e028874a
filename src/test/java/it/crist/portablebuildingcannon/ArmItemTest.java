/*
 * Tests the builder arm item through a GameHost: its tooltip and tinted name from upgrade levels,
 * the powder gauge bar, which enchantments apply and when a changed stack counts as a new item. It
 * also checks how client use clicks build, undo, cool down, reach past the player and fall back to
 * messages. Helpers build arms with given stat levels, read the strings a tooltip render recorded,
 * send one click per press and release, and read the latest chat message. Most tests start a fresh
 * host; the build test gets its host from FuelTest.floor.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.CannonUpgrades.StatType;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.CannonVirtualPlacement;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class ArmItemTest {
    /**
     * Levels are matched to StatType by position, so arm(2, 1) sets the first two stat types and
     * leaves the rest at DEFAULT's levels.
     */
    private static ItemStack arm(int... levels) {
        CannonUpgrades upgrades = CannonUpgrades.DEFAULT;
        for (int i = 0; i < levels.length; i++) {
            upgrades = upgrades.withStatLevel(StatType.values()[i], levels[i]);
        }
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.CANNON_UPGRADES.get(), upgrades);
        return arm;
    }

    private static List<String> tooltip(ItemStack stack) {
        Minecraft minecraft = Minecraft.getInstance();
        // The graphics object gets a null buffer source; the tooltip render is read back through
        // the strings it recorded, the first being the name line.
        GuiGraphics graphics = new GuiGraphics(minecraft, null);
        graphics.renderTooltip(minecraft.font, stack, 10, 10);
        return graphics.recordedStrings();
    }

    @Test
    void theTooltipListsEachUpgradeAndTheNameIsTintedAndLevelledByTheTotal() {
        new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        // Levels 2, 1, 1, 2 and 1 map to Speed, Range, Fuel Capacity, Efficiency and Schematic
        // Limit; their total of 7 is the Lv in the name and picks yellow.
        ItemStack upgraded = arm(2, 1, 1, 2, 1);
        List<String> lines = tooltip(upgraded);
        assertEquals("Builder Arm Lv 7", lines.get(0));
        assertTrue(lines.containsAll(List.of("Speed: Lv 2/5 (3 blocks per tick)", "Range: Lv 1/5 (16 blocks)",
                "Fuel Capacity: Lv 1/5 (12000 units)", "Efficiency: Lv 2/5 (130% fuel cost)",
                "Schematic Limit: Lv 1/5 (128 blocks)")), lines::toString);
        assertEquals(ChatFormatting.YELLOW.getColor(), upgraded.getHoverName().getStyle().getColor());

        // Totals of 0, 7, 10, 24 and 25 give white, yellow, aqua, light purple and gold; of those,
        // only 25 is bold, and a zero total shows no Lv at all.
        Component plain = arm().getHoverName();
        assertEquals("Builder Arm", plain.getString());
        assertEquals(ChatFormatting.WHITE.getColor(), plain.getStyle().getColor());
        assertEquals(ChatFormatting.AQUA.getColor(), arm(5, 5).getHoverName().getStyle().getColor());
        assertEquals(ChatFormatting.LIGHT_PURPLE.getColor(), arm(5, 5, 5, 5, 4).getHoverName().getStyle().getColor());
        Component top = arm(5, 5, 5, 5, 5).getHoverName();
        assertEquals("Builder Arm Lv 25", top.getString());
        assertEquals(ChatFormatting.GOLD.getColor(), top.getStyle().getColor());
        assertTrue(top.getStyle().isBold());
        assertFalse(upgraded.getHoverName().getStyle().isBold());

        // With upgrading turned off the stat lines disappear, but the name and at least one other
        // line remain.
        CannonScreenTest.enableUpgrading(false);
        List<String> disabled = tooltip(upgraded);
        assertTrue(disabled.stream().noneMatch(line -> line.startsWith("Speed:")), disabled::toString);
        assertTrue(disabled.size() > 1);
    }

    @Test
    void thePowderGaugeShowsTheTankBelowFullInOrange() {
        new GameHost().start(PortableBuildingCannon.class);
        Item item = PortableBuildingCannon.CANNON.get();
        ItemStack arm = arm();
        // An empty tank still shows a bar, with width 0.
        assertTrue(item.isBarVisible(arm));
        assertEquals(0, item.getBarWidth(arm));
        CannonFueling.setPowder(arm, 2400);
        // Width runs from 0 to 13, and the bar hides once the tank is full; at default capacity
        // 8000 units reads as full.
        assertEquals(4, item.getBarWidth(arm));
        assertEquals(0xFF7A18, item.getBarColor(arm));
        CannonFueling.setPowder(arm, 8000);
        assertFalse(item.isBarVisible(arm));
        assertEquals(13, item.getBarWidth(arm));
        // A capacity upgrade makes the same tank partial again; a stored value above it reads as full.
        ItemStack bigger = arm(0, 0, 2);
        bigger.set(PortableBuildingCannon.POWDER_UNITS.get(), 8000);
        assertTrue(item.isBarVisible(bigger));
        assertEquals(7, item.getBarWidth(bigger));
        bigger.set(PortableBuildingCannon.POWDER_UNITS.get(), 99999);
        assertFalse(item.isBarVisible(bigger));
        assertEquals(13, item.getBarWidth(bigger));
    }

    @Test
    void onlyFortuneAndSilkTouchApplyAndComponentChangesKeepTheArmInHand() {
        new GameHost().start(PortableBuildingCannon.class);
        Item item = PortableBuildingCannon.CANNON.get();
        ItemStack arm = arm();
        assertTrue(item.isEnchantable(arm));
        assertEquals(10, item.getEnchantmentValue());
        assertTrue(item.supportsEnchantment(arm, new Holder.Reference<>(Enchantments.FORTUNE, new Enchantment())));
        assertTrue(item.supportsEnchantment(arm, new Holder.Reference<>(Enchantments.SILK_TOUCH, new Enchantment())));
        assertFalse(item.supportsEnchantment(arm, new Holder.Reference<>(ResourceKey.create(
                Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace("efficiency")), new Enchantment())));

        // A copy that differs only in powder counts as the same arm: it triggers no re-equip
        // animation unless the slot changed, and no block-break reset, while a different item
        // triggers both.
        ItemStack fuelled = arm.copy();
        CannonFueling.setPowder(fuelled, 500);
        assertFalse(item.shouldCauseReequipAnimation(arm, fuelled, false));
        assertTrue(item.shouldCauseReequipAnimation(arm, fuelled, true));
        assertTrue(item.shouldCauseReequipAnimation(arm, new ItemStack(Items.STONE), false));
        assertFalse(item.shouldCauseBlockBreakReset(arm, fuelled));
        assertTrue(item.shouldCauseBlockBreakReset(arm, new ItemStack(Items.STONE)));
        // 72000 ticks is the long use duration vanilla gives held-use items, and no use animation
        // is played.
        assertEquals(72000, item.getUseDuration(arm, null));
        assertEquals(UseAnim.NONE, item.getUseAnimation(arm));
    }

    private static String lastMessage(GameHost host) {
        return host.player().clientMessages().getLast().message().getString();
    }

    /**
     * Press and release each get their own tick, so the server sees both edges.
     */
    private static void click(GameHost host) {
        host.client().pressUse();
        host.tick();
        host.client().releaseUse();
        host.tick();
    }

    @Test
    void withoutTheClientHandlerTheVanillaUseBuildsWhileHeldWithACooldownAndSneakingUndoes() {
        GameHost host = FuelTest.floor(0, new ItemStack(Items.DIRT, 64));
        CannonFueling.setPowder(host.player().getMainHandItem(), 1000);
        // Holding use for three ticks and then releasing places some dirt but not a full layer; up
        // to five more ticks let the job see the release, which the last message confirms.
        host.client().pressUse();
        host.tick(3);
        host.client().releaseUse();
        for (int i = 0; i < 5 && CannonServerEvents.isBusy(host.player()); i++) {
            host.tick();
        }
        int placed = FuelTest.dirtPlaced(host);
        assertTrue(placed > 0 && placed < 25, () -> placed + " placed");
        assertTrue(lastMessage(host).endsWith("Use key released"), () -> lastMessage(host));
        assertFalse(CannonServerEvents.isBusy(host.player()));
        FuelTest.use(host, true); // undo

        // A one-block surface finishes at once; a click inside the five-tick cooldown starts nothing.
        BlockPos pillar = new BlockPos(0, 70, 0);
        host.placeBlock(pillar, Blocks.STONE.defaultBlockState());
        host.aimAt(pillar, Direction.UP);
        click(host);
        assertTrue(host.level().getBlockState(pillar.above()).is(Blocks.DIRT));
        assertTrue(host.player().getCooldowns().isOnCooldown(PortableBuildingCannon.CANNON.get()));
        host.aimAt(pillar.above(), Direction.UP);
        click(host);
        assertTrue(host.level().getBlockState(pillar.above(2)).isAir());
        // Five ticks let the cooldown run out, so the same aim now places dirt at above(2).
        host.tick(5);
        click(host);
        assertTrue(host.level().getBlockState(pillar.above(2)).is(Blocks.DIRT));

        // A sneaking click undoes the last build, so the dirt at above(2) is gone again.
        host.client().sneak(true);
        click(host);
        host.client().sneak(false);
        assertTrue(host.level().getBlockState(pillar.above(2)).isAir(), () -> lastMessage(host));

        // Beyond reach but within the arm's range the use in the air still finds the block.
        host.aimAt(pillar, Direction.NORTH);
        host.player().setPos(host.player().getX(), host.player().getY(), host.player().getZ() - 6);
        click(host);
        assertTrue(host.level().getBlockState(pillar.north()).is(Blocks.DIRT), () -> lastMessage(host));
        // Looking straight up hits no block within range, so the click only sends the hint
        // message.
        host.player().setXRot(-90);
        click(host);
        assertEquals("Aim at a block to build. Hold the Tool Menu key and right-click to configure.", lastMessage(host));
    }

    @Test
    void aUseWithNoPlayerPassesAndAnEmptyCrateOrAPreviewTakesTheClickOrTheLookRay() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        ItemStack arm = arm();
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.RELOCATION));
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(),
                StoredItemStack.of(new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get())));
        host.hold(InteractionHand.MAIN_HAND, arm);
        BlockPos floor = new BlockPos(0, 60, 0);
        host.placeBlock(floor, Blocks.STONE.defaultBlockState());
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false);
        // A context with a null player must pass without acting; the empty braces make an
        // anonymous subclass because this UseOnContext constructor is protected.
        UseOnContext dispensed = new UseOnContext(host.level(), null, InteractionHand.MAIN_HAND, arm, hit) {
        };
        assertEquals(InteractionResult.PASS, arm.getItem().useOn(dispensed));

        host.aimAt(floor, Direction.UP);
        click(host);
        // In relocation mode with an empty crate, the first click sets a corner on the face above
        // the floor, at y 61, and does not start the cooldown.
        assertEquals("First corner set at 0, 61, 0", lastMessage(host));
        assertFalse(host.player().getCooldowns().isOnCooldown(arm.getItem()));
        host.player().setXRot(-90); // 20 blocks up the look ray from the eye at (0.5, 63, 3.5)
        click(host);
        // With no block hit, the second corner is taken from the look ray: the eye at y 63 plus 20
        // blocks gives (0, 83, 3).
        assertEquals(new BlockPos(0, 83, 3), PackedStructure.selection(host.player().getMainHandItem()).second());

        ItemStack printing = arm();
        printing.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.SCHEMATIC));
        // Even a schematic whose file is absent gets a preview, and the click locks that preview
        // instead of building.
        printing.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(SchematicMaterialsTest.schematic("absent.nbt")));
        host.hold(InteractionHand.MAIN_HAND, printing);
        click(host);
        assertTrue(lastMessage(host).startsWith("Preview locked"), () -> lastMessage(host));
        assertTrue(CannonVirtualPlacement.isLocked(host.player().getMainHandItem(), host.level()));
    }
}
