/*
 * Prints Create schematics with the arm in Schematic mode. The first test writes its own two-plank
 * pillar, prints it with two presses and checks that the planks are taken from the player's
 * inventory. The second reuses the SchematicMaterialsTest helpers to check that the client shows
 * the invalid outline when powder alone cannot pay the scaled cost.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class SchematicPrintTest {
    /**
     * Wraps ints as an NBT list, the form that size and pos take.
     */
    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) {
            list.add(IntTag.valueOf(value));
        }
        return list;
    }

    private static void press(GameHost host) {
        ArmInput.use(host, InteractionHand.MAIN_HAND, false);
    }

    @Test
    void aSchematicIsPrintedWithTheCarriedMaterials() throws IOException {
        // The same pillar SchematicMaterialsTest.pillar writes with height 2: a 1 by 2 by 1 size,
        // one palette entry and two blocks at y 0 and 1.
        CompoundTag structure = new CompoundTag();
        structure.put("size", ints(1, 2, 1));
        ListTag palette = new ListTag();
        palette.add(NbtUtils.writeBlockState(Blocks.OAK_PLANKS.defaultBlockState()));
        structure.put("palette", palette);
        ListTag blocks = new ListTag();
        for (int y = 0; y < 2; y++) {
            CompoundTag block = new CompoundTag();
            block.put("pos", ints(0, y, 0));
            block.putInt("state", 0);
            blocks.add(block);
        }
        structure.put("blocks", blocks);
        // Relative to the working directory; deleted in the finally block below.
        Path file = Path.of("schematics", "builder_arm_test_pillar.nbt");
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            NbtIo.writeCompressed(structure, out);
        }
        try {
            GameHost host = new GameHost().start(PortableBuildingCannon.class);
            for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 60, -2), new BlockPos(2, 60, 2))) {
                host.placeBlock(pos, Blocks.STONE.defaultBlockState());
            }
            ItemStack schematic = new ItemStack(AllItems.SCHEMATIC.get());
            // Only the file name goes into the component, not the schematics folder.
            schematic.set(AllDataComponents.SCHEMATIC_FILE, file.getFileName().toString());
            ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
            arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.SCHEMATIC));
            arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(schematic));
            CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 10));
            host.hold(InteractionHand.MAIN_HAND, arm);
            // 5 planks carried for a pillar of 2.
            host.give(new ItemStack(Items.OAK_PLANKS, 5));
            host.aimAt(new BlockPos(0, 60, 0), Direction.UP);

            // Two presses, both through ArmInput.use with false, are expected to place the pillar.
            press(host);
            press(host);
            int planks = 0;
            // Counts planks in a 5 by 3 by 5 box above the floor, so the exact print origin does
            // not matter.
            for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 61, -2), new BlockPos(2, 63, 2))) {
                planks += host.level().getBlockState(pos).is(Blocks.OAK_PLANKS) ? 1 : 0;
            }
            assertEquals(2, planks, () -> host.player().clientMessages().toString());
            // 5 carried minus the 2 placed leaves 3: each placed block took one carried plank.
            assertEquals(3, host.player().getInventory().countItem(Items.OAK_PLANKS));
        } finally {
            Files.delete(file);
        }
    }

    @Test
    void theOutlineIsInvalidWhenTheTankCannotPayTheScaledCost() throws IOException {
        Path file = SchematicMaterialsTest.pillar("print_fuel", 2);
        try {
            GameHost host = SchematicMaterialsTest.armed(SchematicMaterialsTest.schematic("print_fuel.nbt"));
            // Clears the ammo and leaves 3 units of powder, so only the tank can pay.
            CannonFueling.setAmmo(host.player().getMainHandItem(), ItemStack.EMPTY);
            CannonFueling.setPowder(host.player().getMainHandItem(), 3);
            // Two planks carried, so materials are not what makes the outline invalid.
            host.give(new ItemStack(Items.OAK_PLANKS, 2));
            // One tick lets the client rebuild its outline.
            host.tick();
            // Each plank costs one unit times 1.5, rounded to 2: four are needed.
            assertTrue(Outliner.getInstance().getOutlines().containsKey("create_builder_arm_invalid"));
        } finally {
            Files.delete(file);
        }
    }
}
