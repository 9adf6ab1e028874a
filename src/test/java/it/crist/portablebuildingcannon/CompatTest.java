/*
 * Checks the mod's integrations with JEI, EMI, Jade and The One Probe, using a GameHost that
 * reports those mods as loaded and a PluginHost that records what the mod registers with each. The
 * JEI and EMI tests write a one-block schematic file and put it in an arm set to SCHEMATIC mode.
 * They open the arm's screen through an OpenConfigPayload, then ask the registered handlers for
 * the area to keep clear and for the stack under a point in the materials panel. The Jade and The
 * One Probe tests check the registered crate providers and what they show for a placed, filled
 * crate. The schematic file sits at a fixed relative path and is removed after every test.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;

import dev.emi.emi.api.EmiExclusionArea;
import dev.emi.emi.api.EmiStackProvider;
import dev.emi.emi.api.widget.Bounds;

import it.crist.portablebuildingcannon.block.BuildingPackageBlock;
import it.crist.portablebuildingcannon.block.entity.BuildingPackageBlockEntity;
import it.crist.portablebuildingcannon.client.CannonScreen;
import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.data.PackedStructure;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.BuildingPackageItem;
import it.crist.portablebuildingcannon.network.OpenConfigPayload;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.runtime.IClickableIngredient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.GameHost;
import standin.PluginHost;

class CompatTest {
    /**
     * A path relative to the working directory; only its file name is stored in the schematic item
     * below.
     */
    private static final Path SCHEMATIC = Path.of("schematics", "builder_arm_compat_test.nbt");

    /**
     * Runs after every test, including those that never write the file, which is why
     * deleteIfExists is used.
     */
    @AfterEach
    void deleteSchematic() throws IOException {
        Files.deleteIfExists(SCHEMATIC);
    }

    /**
     * Builds a ListTag from the given tags in order; it is used for the size, palette, position
     * and block lists of the structure.
     */
    private static ListTag list(Tag... tags) {
        ListTag list = new ListTag();
        list.addAll(List.of(tags));
        return list;
    }

    /** Both sides started with JEI and EMI, and the arm's screen open in schematic mode on a one-plank schematic. */
    private static CannonScreen openCannonScreenWithMaterials(GameHost host) throws IOException {
        // Structure NBT of size 1×1×1 with oak planks as palette entry 0, and one block at 0,0,0
        // whose "state" points to palette index 0.
        CompoundTag structure = new CompoundTag();
        structure.put("size", list(IntTag.valueOf(1), IntTag.valueOf(1), IntTag.valueOf(1)));
        structure.put("palette", list(NbtUtils.writeBlockState(Blocks.OAK_PLANKS.defaultBlockState())));
        CompoundTag block = new CompoundTag();
        block.put("pos", list(IntTag.valueOf(0), IntTag.valueOf(0), IntTag.valueOf(0)));
        block.putInt("state", 0);
        structure.put("blocks", list(block));
        // Creates the schematics folder if it is absent; writeCompressed writes the tag as
        // compressed NBT.
        Files.createDirectories(SCHEMATIC.getParent());
        try (OutputStream out = Files.newOutputStream(SCHEMATIC)) {
            NbtIo.writeCompressed(structure, out);
        }
        // The host passed in already carries its reportLoaded ids, so the plugins for those mods
        // are registered when it starts.
        host.start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        ItemStack schematic = new ItemStack(AllItems.SCHEMATIC.get());
        schematic.set(AllDataComponents.SCHEMATIC_FILE, SCHEMATIC.getFileName().toString());
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        arm.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(CannonMode.SCHEMATIC));
        arm.set(PortableBuildingCannon.STORED_SCHEMATIC.get(), StoredItemStack.of(schematic));
        host.hold(InteractionHand.MAIN_HAND, arm);
        // The open request goes to the server, and five ticks pass before the client's current
        // screen is read and cast; any other screen type fails the cast.
        PacketDistributor.sendToServer(new OpenConfigPayload(InteractionHand.MAIN_HAND));
        host.tick(5);
        return (CannonScreen) Minecraft.getInstance().screen;
    }

    @Test
    @SuppressWarnings("unchecked")
    void jeiKeepsOutOfTheOpenMaterialsPanelAndClicksItsHoveredStack() throws IOException {
        GameHost host = new GameHost().reportLoaded("jei");
        CannonScreen screen = openCannonScreenWithMaterials(host);
        // The first JEI container handler must target CannonScreen; its provider is then cast to
        // the typed handler.
        PluginHost.Registered<IGuiContainerHandler<?>> registered = host.plugins().jeiContainerHandlers.getFirst();
        assertEquals(CannonScreen.class, registered.target());
        IGuiContainerHandler<CannonScreen> handler = (IGuiContainerHandler<CannonScreen>) registered.provider();
        Rect2i panel = screen.getMaterialsPanelArea();
        // The first extra area must match the materials panel rectangle, compared coordinate by
        // coordinate.
        Rect2i area = handler.getGuiExtraAreas(screen).getFirst();
        assertEquals(List.of(panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight()),
                List.of(area.getX(), area.getY(), area.getWidth(), area.getHeight()));
        // A point at offset (15, 41) inside the panel must give the oak planks stack from the
        // schematic, while the point (1, 1) outside the panel gives nothing.
        IClickableIngredient<?> clicked = handler.getClickableIngredientUnderMouse(screen, panel.getX() + 15, panel.getY() + 41).orElseThrow();
        assertTrue(((ItemStack) clicked.getTypedIngredient().getIngredient()).is(Items.OAK_PLANKS));
        assertTrue(handler.getClickableIngredientUnderMouse(screen, 1, 1).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    void emiKeepsOutOfTheOpenMaterialsPanelAndReadsItsHoveredStack() throws IOException {
        GameHost host = new GameHost().reportLoaded("emi");
        CannonScreen screen = openCannonScreenWithMaterials(host);
        PluginHost plugins = host.plugins();
        assertEquals(CannonScreen.class, plugins.emiExclusionAreas.getFirst().target());
        assertEquals(CannonScreen.class, plugins.emiStackProviders.getFirst().target());
        List<Bounds> excluded = new ArrayList<>();
        ((EmiExclusionArea<CannonScreen>) plugins.emiExclusionAreas.getFirst().provider()).addExclusionArea(screen, excluded::add);
        Rect2i panel = screen.getMaterialsPanelArea();
        assertEquals(List.of(new Bounds(panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight())), excluded);
        EmiStackProvider<CannonScreen> provider = (EmiStackProvider<CannonScreen>) plugins.emiStackProviders.getFirst().provider();
        // Uses the same in-panel offset and outside point as the JEI test, here through the EMI
        // stack provider.
        assertTrue(provider.getStackAt(screen, panel.getX() + 15, panel.getY() + 41).getStack().getItemStack().is(Items.OAK_PLANKS));
        assertTrue(provider.getStackAt(screen, 1, 1).isEmpty());
    }
    @Test
    void jadeAndTheOneProbeTakeTheCrateProviders() {
        // Only the common class is started, with jade and theoneprobe reported as loaded. Each
        // recorded list must target exactly one crate class.
        PluginHost plugins = new GameHost().reportLoaded("jade", "theoneprobe").start(PortableBuildingCannon.class).plugins();
        assertEquals(List.of(BuildingPackageBlockEntity.class), plugins.jadeDataProviders.stream().map(PluginHost.Registered::target).toList());
        assertEquals(List.of(BuildingPackageBlock.class), plugins.jadeComponents.stream().map(PluginHost.Registered::target).toList());
        assertEquals(List.of(BuildingPackageBlock.class), plugins.jadeIcons.stream().map(PluginHost.Registered::target).toList());
        // The Jade config must hold exactly one option, machine_crate_probe, registered as
        // enabled.
        assertEquals(Map.of(PortableBuildingCannon.id("machine_crate_probe"), true), plugins.jadeConfig);
        // Exactly one The One Probe element factory id and exactly one display override are
        // registered.
        assertEquals(List.of(PortableBuildingCannon.id("the_one_probe_machine_crate_preview")), List.copyOf(plugins.probeElementFactories.keySet()));
        assertEquals(1, plugins.probeDisplayOverrides.size());
    }

    @Test
    void aPlacedFilledCrateShowsItsNameAndBlockCountInJadeAndTheOneProbe() {
        GameHost host = new GameHost().reportLoaded("jade", "theoneprobe").start(PortableBuildingCannon.class);
        ItemStack crate = MixinPolicyTest.filledCrate(host);
        BlockPos pos = new BlockPos(4, 64, 4);
        BlockState state = PortableBuildingCannon.COPPER_BUILDING_PACKAGE_BLOCK.get().defaultBlockState();
        host.placeBlock(pos, state);
        // setPlacedBy is called directly with the filled crate stack, as the game does after a
        // player places a block; placeBlock before it only sets the block state.
        state.getBlock().setPlacedBy(host.level(), pos, state, host.player(), crate);
        // The expected line is "Blocks: <count> / <capacity>", built from the stack's packed block
        // count and the crate's capacity.
        String blocks = "Blocks: " + PackedStructure.blockCount(crate) + " / " + BuildingPackageItem.capacity(crate);

        List<String> jade = host.plugins().jadeTooltip(host.level(), pos).texts();
        // Jade must show exactly two lines, the crate name and then the block count. The One Probe
        // only needs to contain both lines, and its last entry must be an IElement.
        assertEquals(List.of(crate.getHoverName().getString(), blocks), jade);
        PluginHost.ProbeInfo probe = host.plugins().probe(host.player(), host.level(), pos);
        assertTrue(probe.texts().containsAll(List.of(crate.getHoverName().getString(), blocks)), probe.texts().toString());
        assertInstanceOf(mcjty.theoneprobe.api.IElement.class, probe.entries.getLast());
    }
}
