/*
 * Drives a relocation crate through its flight. A first tap locks the placement and a second
 * launches it. The projectile carries the crate without its load and builds on landing, and the
 * crate returns to the arm. The tests also cover not enough fuel, a blocked target, blocks that
 * appear while it flies, losing the arm, logging out, and an item frame carried with the
 * structure. armWith() builds the fuelled arm, tap() sends one press and release with a tick after
 * each, and settle() ticks until the server no longer reports the player busy.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.entity.PackageProjectile;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.RelocationNamePayload;
import it.crist.portablebuildingcannon.network.RelocationResizePayload;
import it.crist.portablebuildingcannon.server.CannonFueling;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

/** A relocation crate's flight out to its placement and back, and what disturbs it. */
class PackageFlightTest {
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    private static final BlockPos TARGET = new BlockPos(10, 60, 0);
    /** Where the packed stone and plank of MixinPolicyTest.filledCrate land on TARGET's top. */
    private static final BlockPos STONE_AT = new BlockPos(10, 61, 0);
    /**
     * One block east of STONE_AT, mirroring the planks one block east of the stone in the crate.
     */
    private static final BlockPos PLANK_AT = new BlockPos(11, 61, 0);

    /** A stone floor and a fuelled relocation arm holding the crate (a filled one when null). */
    private static GameHost armWith(ItemStack crate) {
        // The client class is started too, so outlines and chat messages are available.
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        // A stone floor at y 60 from x -2 to 12 and z -2 to 2, covering both the origin and
        // TARGET.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 60, -2), new BlockPos(12, 60, 2))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.RELOCATION));
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(crate == null ? MixinPolicyTest.filledCrate(host) : crate));
        // Twenty gunpowder as ammo, more than the two blocks cost.
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 20));
        host.hold(MAIN, arm);
        return host;
    }

    private static void tap(GameHost host, BlockPos pos, Direction face) {
        host.aimAt(pos, face);
        // Unlike LockedPreviewTest.use, each half of the tap gets its own tick, so the press is
        // handled before the release arrives.
        PacketDistributor.sendToServer(new CannonUsePayload(MAIN, false, true));
        host.tick();
        PacketDistributor.sendToServer(new CannonUsePayload(MAIN, false, false));
        host.tick();
    }

    /** A filled crate locked on TARGET, then launched. */
    private static GameHost launched() {
        GameHost host = armWith(null);
        // The first tap locks the preview on TARGET's top and the second launches.
        tap(host, TARGET, Direction.UP);
        tap(host, TARGET, Direction.UP);
        return host;
    }

    private static void settle(GameHost host) {
        // Ticks until the player is no longer busy, for at most 400 ticks, and then fails if they
        // still are.
        for (int i = 0; i < 400 && CannonServerEvents.isBusy(host.player()); i++) {
            host.tick();
        }
        assertFalse(CannonServerEvents.isBusy(host.player()));
    }

    private static ItemStack crate(GameHost host) {
        return PortableBuildingCannonItem.selectedSchematic(host.player().getMainHandItem());
    }

    private static List<PackageProjectile> projectiles(GameHost host) {
        // Projectiles within 64 blocks of TARGET in each direction.
        return host.level().getEntitiesOfClass(PackageProjectile.class, new AABB(TARGET).inflate(64));
    }

    private static int looseCrates(GameHost host) {
        // Copper crates loose in the inventory, which the arm's stored crate does not count
        // towards.
        return host.player().getInventory().countItem(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get());
    }

    private static String lastMessage(GameHost host) {
        return host.player().clientMessages().getLast().message().getString();
    }

    @Test
    void aPlacedCrateFliesOutWithoutItsLoadBuildsOnLandingAndFliesBack() {
        GameHost host = launched();
        assertEquals("Machine Crate launched", lastMessage(host));
        PackageProjectile flying = projectiles(host).getFirst();
        assertTrue(flying.getItem().is(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get()));
        // The flying item has no packed structure, while the arm's crate stays filled, and nothing
        // is built yet.
        assertFalse(flying.getItem().has(PortableBuildingCannon.PACKED_STRUCTURE.get()));
        assertTrue(PackedStructure.isFilled(crate(host)));
        assertTrue(host.level().getBlockState(PLANK_AT).isAir());

        settle(host);
        assertTrue(host.level().getBlockState(STONE_AT).is(Blocks.STONE));
        assertTrue(host.level().getBlockState(PLANK_AT).is(Blocks.OAK_PLANKS));
        assertTrue(flying.isRemoved());
        // After landing, the structure is built, the projectile is gone, and the arm's crate is
        // back and empty.
        assertFalse(PackedStructure.isFilled(crate(host)));
        assertTrue(crate(host).is(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get()));
        assertEquals("Copper Machine Crate returned to the Builder Arm", lastMessage(host));
    }

    @Test
    void aCrateTheTankCannotPayForIsShownInvalidAndNotLaunched() {
        GameHost host = armWith(null);
        // With no ammo and a powder stock of 3, the tank cannot cover the 4 units the comment
        // below works out.
        CannonFueling.setAmmo(host.player().getMainHandItem(), ItemStack.EMPTY);
        CannonFueling.setPowder(host.player().getMainHandItem(), 3);
        tap(host, TARGET, Direction.UP);
        // Each of the two blocks costs one unit times 1.5, rounded to 2: four are needed.
        assertTrue(Outliner.getInstance().getOutlines().containsKey("create_builder_arm_invalid"));
        tap(host, TARGET, Direction.UP);
        assertEquals("Not enough fuel to build the whole structure", lastMessage(host));
        assertTrue(projectiles(host).isEmpty());
    }

    @Test
    void anObstructedPlacementIsRefusedAndAnEntryBlockedInFlightStaysPacked() {
        GameHost host = armWith(null);
        tap(host, TARGET, Direction.UP);
        // The dirt appears after the lock, so the launching tap must refuse with a message and
        // fire nothing.
        host.placeBlock(PLANK_AT, Blocks.DIRT.defaultBlockState());
        tap(host, TARGET, Direction.UP);
        assertEquals("The structure is blocked here", lastMessage(host));
        assertTrue(projectiles(host).isEmpty());

        host.placeBlock(PLANK_AT, Blocks.AIR.defaultBlockState());
        tap(host, TARGET, Direction.UP);
        assertEquals(1, projectiles(host).size());
        // Dirt placed at PLANK_AT after the launch blocks only that entry.
        host.placeBlock(PLANK_AT, Blocks.DIRT.defaultBlockState());
        settle(host);
        assertTrue(host.level().getBlockState(STONE_AT).is(Blocks.STONE));
        assertTrue(host.level().getBlockState(PLANK_AT).is(Blocks.DIRT));
        // The stone is built while the planks stay packed, one block left in the arm's crate, and
        // no crate is dropped loose.
        assertEquals(1, PackedStructure.blockCount(crate(host)));
        assertTrue(projectiles(host).isEmpty());
        assertEquals(0, looseCrates(host));
    }

    @Test
    void aLaunchThatLosesItsArmHandsThePackageBackInFlightOrAtLogout() {
        // Runs once losing the arm by a tick and once by logging out. Each way, the package comes
        // back as a single loose crate.
        for (boolean logout : List.of(false, true)) {
            GameHost host = launched();
            // The structure id shows the crate handed back is the one launched, not a new one.
            UUID id = PackedStructure.structureId(crate(host));
            host.hold(MAIN, ItemStack.EMPTY);
            if (logout) {
                host.logout();
            } else {
                host.tick();
                assertEquals("Launch cancelled", lastMessage(host));
            }
            assertTrue(projectiles(host).isEmpty());
            assertEquals(1, looseCrates(host));
            ItemStack handedBack = host.player().getInventory().items.stream().filter(PackedStructure::isFilled).findFirst().orElseThrow();
            assertEquals(id, PackedStructure.structureId(handedBack));
        }
        // An arm still held at logout keeps its package, and no copy is added.
        GameHost host = launched();
        ItemStack arm = host.player().getMainHandItem();
        host.logout();
        assertFalse(CannonServerEvents.isBusy(host.player()));
        assertTrue(projectiles(host).isEmpty());
        assertTrue(PackedStructure.isFilled(PortableBuildingCannonItem.selectedSchematic(arm)));
        assertEquals(0, looseCrates(host));
    }

    @Test
    void anItemFrameInsideTheSelectionMovesWithTheStructure() {
        // An empty crate, so the taps capture a selection instead of placing one.
        GameHost host = armWith(new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get()));
        host.placeBlock(new BlockPos(0, 61, 0), Blocks.OAK_PLANKS.defaultBlockState());
        host.placeBlock(new BlockPos(1, 61, 0), Blocks.OAK_PLANKS.defaultBlockState());
        ItemFrame frame = EntityType.ITEM_FRAME.create(host.level());
        // The frame hangs at (1,61,1), one block south of the second plank, facing south.
        frame.setPosition(new BlockPos(1, 61, 1));
        frame.setDirection(Direction.SOUTH);
        frame.setItem(new ItemStack(Items.GUNPOWDER));
        host.level().addFreshEntity(frame);

        tap(host, new BlockPos(0, 61, 0), Direction.NORTH);
        tap(host, new BlockPos(1, 61, 0), Direction.NORTH);
        PacketDistributor.sendToServer(new RelocationResizePayload(MAIN, -1, Direction.SOUTH));
        tap(host, new BlockPos(1, 61, 0), Direction.NORTH);
        PacketDistributor.sendToServer(new RelocationNamePayload(MAIN, "framed"));
        host.tick();
        settle(host);
        // The packed selection counts three blocks, and the frame was taken out of the level with
        // them.
        assertEquals(3, PackedStructure.blockCount(crate(host)));
        assertTrue(frame.isRemoved());

        tap(host, TARGET, Direction.UP);
        tap(host, TARGET, Direction.UP);
        settle(host);
        assertFalse(PackedStructure.isFilled(crate(host)));
        List<ItemFrame> frames = host.level().getEntitiesOfClass(ItemFrame.class, new AABB(TARGET).inflate(16));
        assertEquals(1, frames.size());
        // The structure lands shifted 10 on x, so the frame moves from (1,61,1) to (11,61,1),
        // keeping its facing and its item.
        assertEquals(new BlockPos(11, 61, 1), frames.getFirst().getPos());
        assertEquals(Direction.SOUTH, frames.getFirst().getDirection());
        assertTrue(frames.getFirst().getItem().is(Items.GUNPOWDER));
        // The frame still has support where it landed.
        assertTrue(frames.getFirst().survives());
    }
}
