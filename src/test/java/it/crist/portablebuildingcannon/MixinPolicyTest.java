/*
 * Tests how the server config decides where filled building crates may go. It covers clicks in an
 * open chest menu, a chest's item handler, and Create cart and train contraptions. set() flips a
 * boolean config entry by its dotted path in the middle of a test, so one test can check both
 * sides of a setting. filledCrate() builds the two-block copper crate that several other test
 * classes reuse.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.contraptions.mounted.MountedContraption;
import com.simibubi.create.content.trains.entity.CarriageContraption;

import it.crist.portablebuildingcannon.data.PackedStructure;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.GameHost;

/** The mixins woven into the hosts, answering as the server config asks. */
class MixinPolicyTest {
    private static void set(String path, boolean value) {
        ((ModConfigSpec.BooleanValue) PortableBuildingCannonConfig.SPEC.getValues().get(path)).set(value);
    }

    /** A copper package holding the two blocks captured from the level. */
    static ItemStack filledCrate(GameHost host) {
        // Stone at (0,64,0) and planks at (1,64,0) are the blocks the crate captures. These
        // positions appear in the boxes the other tests expect.
        host.placeBlock(new BlockPos(0, 64, 0), Blocks.STONE.defaultBlockState());
        host.placeBlock(new BlockPos(1, 64, 0), Blocks.OAK_PLANKS.defaultBlockState());
        ItemStack crate = new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get());
        // The captured payload is filled into a fresh copper package, using a capture argument of
        // 64.
        PackedStructure.fill(crate, PackedStructure.capture(host.level(), List.of(new BlockPos(0, 64, 0), new BlockPos(1, 64, 0)), 64).payload());
        return crate;
    }

    /** A click in the open menu as the client sends it: the client's menu, then the server's. */
    private static void click(GameHost host, int slot, ClickType type) {
        LocalPlayer local = host.client().player();
        // Uses button 0 and goes through the client's game mode, so the click runs in the client's
        // menu first and is then sent to the server.
        host.client().minecraft().gameMode.handleInventoryMouseClick(local.containerMenu.containerId, slot, 0, type, local);
    }

    @Test
    void aChestOpenedByUseRefusesFilledCratesByClickShiftClickAndSwapUnlessExternalStorageIsOn() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        BlockPos at = new BlockPos(3, 64, 0);
        host.placeBlock(at, Blocks.CHEST.defaultBlockState());
        // The filled crate goes to hotbar slot 0 and the empty one to slot 1. Selecting slot 8
        // leaves the hand free, so use opens the chest.
        host.give(filledCrate(host));
        host.give(new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get()));
        host.player().getInventory().selected = 8;
        host.aimAt(at, Direction.NORTH);
        host.client().pressUse();
        host.tick();
        host.client().releaseUse();
        ChestBlockEntity chest = (ChestBlockEntity) host.level().getBlockEntity(at);

        // These pixel offsets put the pointer on the chest's first slot of a 427x240 screen, so
        // key 1 swaps hotbar slot 0 into that slot.
        host.client().moveMouse(125 + 16, 36 + 26); // over the chest's first slot, on a 427x240 screen
        host.render();
        host.client().pressKey(GLFW.GLFW_KEY_1); // hotbar slot 0 swapped into it
        // In a 27-slot chest menu, slots 0 to 26 belong to the chest and 54 is hotbar slot 0. The
        // filled crate is tried by shift-click, then picked up and clicked into chest slot 0.
        click(host, 54, ClickType.QUICK_MOVE);
        click(host, 54, ClickType.PICKUP);
        click(host, 0, ClickType.PICKUP);
        assertTrue(chest.isEmpty());
        assertTrue(host.client().player().containerMenu.getSlot(0).getItem().isEmpty());
        // The swap, the shift-click and the click into slot 0 are the three refusals, each
        // answered by the same message.
        assertEquals(Collections.nCopies(3, "Filled Machine Crates cannot be put into storage"),
                host.player().clientMessages().stream().map(message -> message.message().getString()).toList());
        // Menu slot 55 is hotbar slot 1, the empty crate, which is allowed and moves into chest
        // slot 0.
        click(host, 55, ClickType.QUICK_MOVE);
        set("buildingPackages.allowExternalInventoryStorage", true);
        // After the config change, the filled crate still on the cursor goes into chest slot 1.
        click(host, 1, ClickType.PICKUP);
        assertTrue(chest.getItem(0).is(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get())
                && !PackedStructure.isFilled(chest.getItem(0)));
        assertTrue(PackedStructure.isFilled(chest.getItem(1)));
    }

    @Test
    void aChestsItemHandlerHandsAFilledCrateBackAndTakesAnEmptyOne() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        BlockPos at = new BlockPos(3, 64, 0);
        host.placeBlock(at, Blocks.CHEST.defaultBlockState());
        // The chest's item handler is taken from its top face, the way automation would reach it.
        IItemHandler chest = host.level().getCapability(Capabilities.ItemHandler.BLOCK, at, Direction.UP);
        ItemStack crate = filledCrate(host);
        ItemStack empty = new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get());

        // Both insert helpers hand back the very same stack object, so nothing of the filled crate
        // was taken.
        assertSame(crate, ItemHandlerHelper.insertItem(chest, crate, false));
        assertSame(crate, ItemHandlerHelper.insertItemStacked(chest, crate, false));
        // The empty crate is fully taken and ends up in slot 0 unchanged.
        assertTrue(ItemHandlerHelper.insertItemStacked(chest, empty, false).isEmpty());
        assertTrue(ItemStack.matches(empty, chest.getStackInSlot(0)));
    }

    @Test
    void cratesMoveOnContraptionsAsTheTransportSettingsAllowWhilePlainBlocksMove() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        // A crate block at the origin with stone above it, so a plain block and a crate can be
        // checked side by side.
        host.placeBlock(BlockPos.ZERO, PortableBuildingCannon.COPPER_BUILDING_PACKAGE_BLOCK.get().defaultBlockState());
        host.placeBlock(BlockPos.ZERO.above(), Blocks.STONE.defaultBlockState());
        // Anonymous subclasses make the protected movementAllowed check callable for a position in
        // the host's level.
        var cart = new MountedContraption() {
            boolean moves(BlockPos pos) {
                return movementAllowed(host.level().getBlockState(pos), host.level(), pos);
            }
        };
        var train = new CarriageContraption() {
            boolean moves(BlockPos pos) {
                return movementAllowed(host.level().getBlockState(pos), host.level(), pos);
            }
        };

        // Plain stone moves on both kinds. By default the crate is refused on carts and allowed on
        // trains.
        assertTrue(cart.moves(BlockPos.ZERO.above()) && train.moves(BlockPos.ZERO.above()));
        assertFalse(cart.moves(BlockPos.ZERO));
        assertTrue(train.moves(BlockPos.ZERO));
        set("buildingPackages.allowCartAssemblerContraptions", true);
        set("buildingPackages.allowCreateTrainContraptions", false);
        assertTrue(cart.moves(BlockPos.ZERO));
        assertFalse(train.moves(BlockPos.ZERO));
    }
}
