/*
 * Tests how the cannon counts, checks and takes building materials and fuel. The first test builds
 * a three-block pillar schematic from the SchematicMaterialsTest helpers. It pays partly from a
 * loose stack and partly from inside a shulker box. Uses are refused while materials or fuel fall
 * short, and nothing is placed until both suffice; in creative the same build goes through with
 * nothing counted. The second test calls CannonMaterials directly on a plain four-slot container,
 * covering stacks that are consumed and tools that wear by a number of uses.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.content.schematics.requirement.ItemRequirement.ItemUseType;
import com.simibubi.create.content.schematics.requirement.ItemRequirement.StackRequirement;

import it.crist.portablebuildingcannon.item.CannonMaterials;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class CannonMaterialsTest {
    /**
     * Each call uses the arm once and returns the text of the newest chat message, so a step both
     * acts and reports what the server answered.
     */
    private static String print(GameHost host) {
        ArmInput.use(host, InteractionHand.MAIN_HAND, false);
        return host.player().clientMessages().getLast().message().getString();
    }

    private static int planksAbove(GameHost host, BlockPos floor) {
        int planks = 0;
        // The pillar is three blocks tall, so only the three positions above the floor are
        // checked.
        for (int y = 1; y <= 3; y++) {
            planks += host.level().getBlockState(floor.above(y)).is(Blocks.OAK_PLANKS) ? 1 : 0;
        }
        return planks;
    }

    @Test
    void aSchematicCountsPocketAndBoxMaterialsRefusesWhatIsShortAndTakesAllOnceComplete() throws IOException {
        Path file = SchematicMaterialsTest.pillar("materials_count", 3);
        try {
            GameHost host = SchematicMaterialsTest.armed(SchematicMaterialsTest.schematic("materials_count.nbt"));
            ItemStack arm = host.player().getMainHandItem();
            // Ammo is emptied so only the five units in the tank count, one short of the six the
            // build needs.
            CannonFueling.setAmmo(arm, ItemStack.EMPTY);
            CannonFueling.setPowder(arm, 5);
            List<ItemStack> boxed = new ArrayList<>(List.of(new ItemStack(Items.OAK_PLANKS)));
            ItemStack box = new ItemStack(Items.SHULKER_BOX);
            // One plank in the box and one loose give two of the three the pillar needs.
            box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(boxed));
            host.give(box);
            host.give(new ItemStack(Items.OAK_PLANKS));
            BlockPos floor = new BlockPos(0, 60, 0);
            print(host); // locks the preview
            // The second use reports the shortfall: 3 needed, 2 found across pocket and box.
            assertEquals("Missing materials: 1 x " + Items.OAK_PLANKS.getDescription().getString(), print(host));
            // A third plank covers the materials, leaving fuel as the only shortfall.
            host.give(new ItemStack(Items.OAK_PLANKS));
            // Three blocks at 1.5 units each, rounded to 2, need 6.
            assertEquals("Not enough fuel to build the whole structure", print(host));
            // A refused use places nothing.
            assertEquals(0, planksAbove(host, floor));
            // Six units meet the need exactly, so the build empties the tank, as the final fuel
            // check shows.
            CannonFueling.setPowder(arm, 6);
            // The preview locked earlier still holds, so this single use builds.
            print(host);
            assertEquals(3, planksAbove(host, floor), () -> host.player().clientMessages().toString());
            assertEquals(0, host.player().getInventory().countItem(Items.OAK_PLANKS));
            // Slot 1 holds the shulker box; its first slot being empty shows the boxed plank was
            // used too.
            assertTrue(host.player().getInventory().getItem(1).get(DataComponents.CONTAINER).getStackInSlot(0).isEmpty());
            assertEquals(0, CannonFueling.availableFuelAmount(arm));

            // In creative nothing is counted or taken.
            host.player().getAbilities().instabuild = true;
            BlockPos other = new BlockPos(2, 60, 2);
            host.aimAt(other, Direction.UP);
            // The first use locks the preview at the new target and the second builds, although no
            // planks and no fuel are left.
            print(host);
            print(host);
            assertEquals(3, planksAbove(host, other), () -> host.player().clientMessages().toString());
        } finally {
            // The schematic file is removed even when an assertion fails.
            Files.delete(file);
        }
    }

    private static StackRequirement need(ItemStack stack, ItemUseType usage) {
        return new StackRequirement(stack, usage);
    }

    @Test
    void toolUsesWearTheFirstMatchingToolsDownAndReservedMaterialsAreNotTaken() {
        new GameHost().start(PortableBuildingCannon.class);
        // Four slots: dirt, a worn pickaxe, a fresh pickaxe and one left empty.
        SimpleContainer inventory = new SimpleContainer(4);
        inventory.setItem(0, new ItemStack(Items.DIRT, 3));
        ItemStack worn = new ItemStack(Items.IRON_PICKAXE);
        // Damage 245 leaves 5 of an iron pickaxe's 250 uses.
        worn.setDamageValue(245);
        inventory.setItem(1, worn);
        inventory.setItem(2, new ItemStack(Items.IRON_PICKAXE));
        // The current job needs 2 dirt and 7 pickaxe uses; the later job reserves 2 more dirt, so
        // 4 dirt are wanted while 3 are held.
        List<StackRequirement> current = List.of(need(new ItemStack(Items.DIRT, 2), ItemUseType.CONSUME),
                need(new ItemStack(Items.IRON_PICKAXE, 7), ItemUseType.DAMAGE));
        List<StackRequirement> later = List.of(need(new ItemStack(Items.DIRT, 2), ItemUseType.CONSUME));

        // Seven uses show as one whole pickaxe, and the 255 uses left cover them.
        assertEquals(new CannonMaterials.DisplayAvailability(3, 3, true), CannonMaterials.displayAvailability(inventory, current));
        // Auditing both dirt needs together finds 4 wanted against 3 held, one missing.
        CannonMaterials.Audit audit = CannonMaterials.audit(inventory, List.of(current.get(0), later.get(0)));
        assertEquals(List.of(false, 1), List.of(audit.satisfied(), audit.missingCount()));
        // Taking the current 2 dirt would leave 1, below the 2 reserved for later, so the call
        // refuses and changes nothing.
        assertFalse(CannonMaterials.consumePreserving(inventory, current, later));
        assertEquals(3, inventory.getItem(0).getCount());
        assertEquals(245, inventory.getItem(1).getDamageValue());

        // With only 1 dirt reserved, 2 + 1 fits in the 3 held, so the call succeeds.
        assertTrue(CannonMaterials.consumePreserving(inventory, current, List.of(need(new ItemStack(Items.DIRT), ItemUseType.CONSUME))));
        assertEquals(1, inventory.getItem(0).getCount());
        assertTrue(inventory.getItem(1).isEmpty()); // five uses broke it
        // The remaining 7 - 5 = 2 uses wear the next matching pickaxe.
        assertEquals(2, inventory.getItem(2).getDamageValue());

        // 600 uses need three pickaxes; 248 uses left are not one whole pickaxe.
        List<StackRequirement> wearing = List.of(need(new ItemStack(Items.IRON_PICKAXE, 600), ItemUseType.DAMAGE));
        // The display counts only whole pickaxes, so the one with 248 uses left shows as 0 of the
        // 3 needed.
        assertEquals(new CannonMaterials.DisplayAvailability(0, 3, false), CannonMaterials.displayAvailability(inventory, wearing));
        CannonMaterials.Audit shortfall = CannonMaterials.audit(inventory, wearing);
        // The audit counts actual uses: 600 - 248 = 352 missing.
        assertEquals(600 - 248, shortfall.missingCount());
        assertTrue(shortfall.missingStack().is(Items.IRON_PICKAXE));
        // A failed consume wears nothing, so the pickaxe keeps its damage of 2.
        assertFalse(CannonMaterials.consume(inventory, wearing));
        assertEquals(2, inventory.getItem(2).getDamageValue());
    }
}
