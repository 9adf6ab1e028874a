/*
 * Checks how a crate's contents affect the player and its tooltip. First, 513 stone blocks laid
 * out in a grid are captured into a netherite crate, once as the first 512 and once as all 513,
 * and the slowness amplifier read after each twenty-tick wait must rise from 1 to 2. Then the
 * shared capacity multiplier is doubled, and a two-block copper crate's tooltip must show the
 * doubled capacity and the ignored-block count its capture reports.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.data.PackedStructure;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class PackageItemTest {
    @Test
    void aCrateOfMoreThan512BlocksSlowsMostAndItsTooltipCountsIgnoredBlocksAgainstTheScaledCapacity() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        List<BlockPos> row = new ArrayList<>();
        for (int i = 0; i < 513; i++) {
            // Rows of 64 run along x and stack upward, so i = 512 lands at (0, 78, 0), the only
            // block of the ninth row.
            row.add(new BlockPos(i % 64, 70 + i / 64, 0));
            host.placeBlock(row.get(i), Blocks.STONE.defaultBlockState());
        }
        ItemStack heavy = new ItemStack(PortableBuildingCannon.NETHERITE_BUILDING_PACKAGE.get());
        PackedStructure.fill(heavy, PackedStructure.capture(host.level(), row.subList(0, 512), 1024).payload());
        host.give(heavy);
        host.tick(20);
        assertEquals(1, host.player().getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        // Refills the stack in inventory slot 0 rather than heavy, so the 513-block payload is
        // read from the crate the player carries.
        PackedStructure.fill(host.player().getInventory().getItem(0), PackedStructure.capture(host.level(), row, 1024).payload());
        host.tick(20);
        assertEquals(2, host.player().getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());

        ((ModConfigSpec.IntValue) PortableBuildingCannonConfig.SPEC.getValues().get("buildingPackages.capacityMultiplier")).set(2);
        // The multiplier set just above doubles copper's 128 to the 256 the tooltip must show; the
        // setting lives in static config, and nothing here sets it back.
        ItemStack crate = new ItemStack(PortableBuildingCannon.COPPER_BUILDING_PACKAGE.get());
        PackedStructure.fill(crate, PackedStructure.capture(host.level(), row.subList(0, 2), 64, 3).payload());
        GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance(), null);
        graphics.renderTooltip(Minecraft.getInstance().font, crate, 10, 10);
        List<String> lines = graphics.recordedStrings();
        assertTrue(lines.containsAll(List.of("Blocks: 2 / 256", "Ignored blocks: 3")), lines::toString);
        host.player().getInventory().clearContent();
    }
}
