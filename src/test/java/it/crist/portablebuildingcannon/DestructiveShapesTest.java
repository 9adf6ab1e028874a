/*
 * Drives the arm's destructive wand shapes through presses on a test world, then checks which
 * blocks break, what drops, the summary message and the fuel spent. Each test builds a fresh host
 * holding an arm whose settings pick a shape and radius. Its upgrades pick an efficiency level and
 * the unlocked shapes, and its ammo slot holds ten gunpowder. Presses go through the ArmInput
 * helper, drops are counted as item entities left in the level, and undo is tried with a secondary
 * press.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.CannonUpgrades;
import it.crist.portablebuildingcannon.data.WandShape;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class DestructiveShapesTest {
    private static GameHost armWith(WandShape shape, int radius, CannonUpgrades upgrades) {
        // Both mod classes are started so that client-side state such as the preview outliner
        // exists for the mining test.
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withShape(shape).withRadius(radius));
        arm.set(PortableBuildingCannon.CANNON_UPGRADES.get(), upgrades);
        // Ten gunpowder in the ammo slot; the tests below expect 1000 units available from it.
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 10));
        host.hold(InteractionHand.MAIN_HAND, arm);
        return host;
    }

    private static CannonUpgrades unlocked(int efficiency, WandShape shape) {
        // Only efficiency is raised, and the unlocked set is FLOOD plus the one given shape, so
        // every other shape stays locked; the blast test relies on this.
        return new CannonUpgrades(0, 0, 0, efficiency, 0, Set.of(WandShape.FLOOD, shape));
    }

    private static void fill(GameHost host, BlockPos from, BlockPos to, Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            host.placeBlock(pos, block.defaultBlockState());
        }
    }

    private static void press(GameHost host, BlockPos pos, Direction face, boolean secondary) {
        ArmInput.press(host, pos, face, secondary);
    }

    private static int dropped(GameHost host, Item item) {
        // Sums stack counts over every matching item entity, so drops count by items even if they
        // merged into fewer entities.
        return host.level().getAllEntities().stream()
                .filter(entity -> entity instanceof ItemEntity drop && drop.getItem().is(item))
                .mapToInt(entity -> ((ItemEntity) entity).getItem().getCount()).sum();
    }

    private static String lastMessage(GameHost host) {
        // Text of the newest client chat message; getLast throws if no message was sent.
        return host.player().clientMessages().getLast().message().getString();
    }

    /**
     * Shapeless follows connected blocks of the clicked kind, drops them as items in the world,
     * and records nothing that undo could restore.
     */
    @Test
    void shapelessBreaksTheTouchingBlocksOfTheClickedKindDroppingThemWithNoUndo() {
        GameHost host = armWith(WandShape.SHAPELESS, 1, unlocked(0, WandShape.SHAPELESS));
        // Stone touches the dirt but is another kind, so it bounds the spread.
        host.placeBlock(new BlockPos(-1, 60, 0), Blocks.STONE.defaultBlockState());
        fill(host, new BlockPos(0, 60, 0), new BlockPos(1, 60, 0), Blocks.DIRT);
        // This row meets the first only corner to corner, from (1,60,0) to (2,61,1); clearing
        // (3,61,1) shows the spread follows diagonal neighbours.
        fill(host, new BlockPos(2, 61, 1), new BlockPos(3, 61, 1), Blocks.DIRT);
        // Same kind but not connected, so it has to survive.
        host.placeBlock(new BlockPos(0, 60, 5), Blocks.DIRT.defaultBlockState());
        press(host, new BlockPos(0, 60, 0), Direction.UP, false);
        assertTrue(host.level().getBlockState(new BlockPos(3, 61, 1)).isAir());
        assertTrue(host.level().getBlockState(new BlockPos(-1, 60, 0)).is(Blocks.STONE));
        assertTrue(host.level().getBlockState(new BlockPos(0, 60, 5)).is(Blocks.DIRT));
        // Four dirt in all: two in each connected row.
        assertEquals(4, dropped(host, Items.DIRT));
        assertEquals("Done: 4 blocks changed", lastMessage(host));
        // Two fuel units per block, times the level-0 cost factor 1.5.
        assertEquals(1000 - 4 * 3, CannonFueling.availableFuelAmount(host.player().getMainHandItem()));

        // Breaking leaves no undo entry: a secondary press brings nothing back.
        press(host, new BlockPos(-1, 60, 0), Direction.UP, true);
        // The first row stays air, so the secondary press restored nothing.
        assertTrue(host.level().getBlockState(new BlockPos(0, 60, 0)).isAir());
        // The broken dirt never reaches the inventory; it stays as item entities in the level.
        assertEquals(0, host.player().getInventory().countItem(Items.DIRT));
    }

    /**
     * Precise breaks a plane on the clicked face, but leaves unbreakable blocks, block-entity
     * blocks and any break a listener cancels.
     */
    @Test
    void precisePlaneSparesUnbreakableBlockEntityAndProtectedBlocks() {
        GameHost host = armWith(WandShape.PRECISE, 1, unlocked(0, WandShape.PRECISE));
        fill(host, new BlockPos(-2, 59, 5), new BlockPos(2, 63, 5), Blocks.OAK_PLANKS);
        host.placeBlock(new BlockPos(-1, 62, 5), Blocks.BEDROCK.defaultBlockState());
        host.placeBlock(new BlockPos(1, 62, 5), Blocks.BEEHIVE.defaultBlockState());
        BlockPos guarded = new BlockPos(1, 60, 5);
        // Cancels the break event at the guarded position only, as a protection check would.
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent event) -> event.setCanceled(event.getPos().equals(guarded)));
        press(host, new BlockPos(0, 61, 5), Direction.NORTH, false);
        // Radius 1 on the north face gives the 3x3 square x -1..1, y 60..62 at z 5. Bedrock, the
        // beehive and the guarded cell lie inside it. The 25 planks lose 2 to the bedrock and
        // beehive, and 6 more break from the nine cells, leaving 17.
        assertEquals(25 - 2 - 6, count(host, Blocks.OAK_PLANKS, new BlockPos(-2, 59, 5), new BlockPos(2, 63, 5)));
        assertTrue(host.level().getBlockState(guarded).is(Blocks.OAK_PLANKS));
        assertTrue(host.level().getBlockState(new BlockPos(-1, 62, 5)).is(Blocks.BEDROCK));
        assertTrue(host.level().getBlockState(new BlockPos(1, 62, 5)).is(Blocks.BEEHIVE));
        assertEquals(6, dropped(host, Items.OAK_PLANKS));
        // Only the cancelled break is reported as skipped; the bedrock and beehive appear in
        // neither count.
        assertEquals("Done: 6 blocks changed, 1 skipped", lastMessage(host));
    }

    @Test
    void blastNeedsABreakableCentreIsBoundedByFuelAndALockedShapeBuildsInstead() {
        // Efficiency 5 is set while only FLOOD and SHAPELESS are unlocked, so the chosen BLAST
        // shape is locked at first.
        GameHost host = armWith(WandShape.BLAST, 1, unlocked(5, WandShape.SHAPELESS));
        BlockPos from = new BlockPos(-1, 60, -1);
        BlockPos to = new BlockPos(1, 60, 1);
        fill(host, from, to, Blocks.DIRT);
        // One dirt is carried for the locked-shape flood to place; only the cell above the clicked
        // centre is checked.
        host.give(new ItemStack(Items.DIRT, 1));
        // Blast is not unlocked: the press floods the top with the clicked block instead.
        press(host, new BlockPos(0, 60, 0), Direction.UP, false);
        assertTrue(host.level().getBlockState(new BlockPos(0, 61, 0)).is(Blocks.DIRT));
        // The secondary press undoes that flood, showing it was recorded as a normal build.
        press(host, new BlockPos(0, 60, 0), Direction.UP, true);
        assertTrue(host.level().getBlockState(new BlockPos(0, 61, 0)).isAir());

        ItemStack arm = host.player().getMainHandItem();
        // Upgrades are replaced on the held stack itself, which unlocks BLAST for the next
        // presses.
        arm.set(PortableBuildingCannon.CANNON_UPGRADES.get(), unlocked(5, WandShape.BLAST));
        host.placeBlock(new BlockPos(0, 60, 0), Blocks.BEDROCK.defaultBlockState());
        press(host, new BlockPos(0, 60, 0), Direction.UP, false);
        // With bedrock at the clicked centre, the blast is refused as a whole.
        assertEquals("Nothing to build here", lastMessage(host));
        // Eight because bedrock now fills the centre; no dirt of the ring was broken or dropped.
        assertEquals(8, count(host, Blocks.DIRT, from, to));
        assertEquals(0, dropped(host, Items.DIRT));

        // Ten units at cost 1 per unit and two units per block pay for five blocks: the nearest five.
        host.placeBlock(new BlockPos(0, 60, 0), Blocks.DIRT.defaultBlockState());
        CannonFueling.setAmmo(arm, ItemStack.EMPTY);
        CannonFueling.setPowder(arm, 10);
        press(host, new BlockPos(0, 60, 0), Direction.UP, false);
        // Nine dirt minus the centre and its four side neighbours leaves the four corners, such as
        // (1,60,1), while side cells such as (1,60,0) are gone.
        assertEquals(4, count(host, Blocks.DIRT, from, to));
        assertTrue(host.level().getBlockState(new BlockPos(1, 60, 1)).is(Blocks.DIRT));
        assertFalse(host.level().getBlockState(new BlockPos(1, 60, 0)).is(Blocks.DIRT));
        assertEquals(0, CannonFueling.availableFuelAmount(arm));
    }

    /**
     * The preview counts only the blocks the fuel can pay for, at the same scaled cost the break
     * then charges.
     */
    @Test
    void miningIsSizedAndPreviewedByTheScaledCostOfEachDestroy() {
        GameHost host = armWith(WandShape.SHAPELESS, 1, unlocked(0, WandShape.SHAPELESS));
        fill(host, new BlockPos(0, 60, 0), new BlockPos(1, 60, 0), Blocks.DIRT);
        ItemStack arm = host.player().getMainHandItem();
        CannonFueling.setAmmo(arm, ItemStack.EMPTY);
        CannonFueling.setPowder(arm, 6);
        host.aimAt(new BlockPos(0, 60, 0), Direction.UP);
        // Aiming and one tick let the client build the preview outline before any press.
        host.tick();
        // Two units per destroy times 1.5 make 3: six units pay for both blocks.
        assertEquals(2, Outliner.getInstance().getOutlines().get("create_builder_arm_valid").cluster.size());
        press(host, new BlockPos(0, 60, 0), Direction.UP, false);
        assertEquals(2, dropped(host, Items.DIRT));
        // Two breaks at 3 units each use all six.
        assertEquals(0, CannonFueling.availableFuelAmount(arm));
    }

    private static int count(GameHost host, Block block, BlockPos from, BlockPos to) {
        // Counts cells of the block in the inclusive box between the two corners.
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            count += host.level().getBlockState(pos).is(block) ? 1 : 0;
        }
        return count;
    }
}
