/*
 * Builds a small structure file by hand and checks the build plan that CannonSchematic.load makes
 * from it. The structure holds a three-segment east-facing belt whose middle segment is
 * brass-cased, an oak door, a plank and an item frame entity. The file is written compressed under
 * schematics/, and a Create schematic item is pointed at it by file name. The assertions fix three
 * things: the belt collapses to fewer targets, the plank comes before both door halves, and the
 * frame becomes a separate entity target.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.kinetics.belt.BeltBlock;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity.CasingType;
import com.simibubi.create.content.kinetics.belt.BeltPart;

import it.crist.portablebuildingcannon.item.CannonSchematic;
import it.crist.portablebuildingcannon.item.CannonSchematic.SchematicTarget;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class SchematicRulesTest {
    /**
     * Each block() call appends one palette entry, even for a state already present, so block i
     * always refers to palette entry i; the first belt segment is state 0 and the lower door half
     * state 3.
     */
    private final ListTag palette = new ListTag();
    private final ListTag blocks = new ListTag();

    /**
     * Returns the block tag so the caller can attach an "nbt" compound, as the belt segments do.
     */
    private CompoundTag block(int x, int y, int z, BlockState state) {
        palette.add(NbtUtils.writeBlockState(state));
        CompoundTag block = new CompoundTag();
        block.put("pos", NbtUtils.writeBlockPos(new BlockPos(x, y, z)));
        block.putInt("state", palette.size() - 1);
        blocks.add(block);
        return block;
    }

    @Test
    void beltsAreLaidFromTheirLastSegmentDoorsComeLastAndFramesAreActionsOfTheirOwn() throws IOException {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        BlockState belt = AllBlocks.BELT.get().defaultBlockState().setValue(BeltBlock.HORIZONTAL_FACING, Direction.EAST);
        BeltPart[] parts = {BeltPart.START, BeltPart.MIDDLE, BeltPart.END};
        // x 0, 1 and 2 become START, MIDDLE and END. Every segment names the origin as controller
        // with length 3, and only x 1 is BRASS, which comes back as the middle entry of the casing
        // list in BeltData.
        for (int x = 0; x < 3; x++) {
            CompoundTag data = new CompoundTag();
            data.putString("id", "create:belt");
            data.put("Controller", NbtUtils.writeBlockPos(BlockPos.ZERO));
            data.putInt("Length", 3);
            data.putString("Casing", x == 1 ? "BRASS" : "NONE");
            block(x, 0, 0, belt.setValue(BeltBlock.PART, parts[x])).put("nbt", data);
        }
        BlockState door = Blocks.OAK_DOOR.defaultBlockState();
        block(0, 0, 1, door);
        block(0, 1, 1, door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER));
        block(1, 1, 1, Blocks.OAK_PLANKS.defaultBlockState());
        // An item frame showing dirt, hung on the plank.
        ItemFrame frame = EntityType.ITEM_FRAME.create(host.level());
        frame.setPosition(new BlockPos(2, 1, 1));
        frame.setItem(new ItemStack(Items.DIRT));
        CompoundTag entity = new CompoundTag();
        entity.put("pos", new ListTag());
        // 6 is the NBT type id for double tags, so this fetches the list just put; 2.5, 1.5, 1.5
        // is the centre of block (2, 1, 1).
        List.of(2.5, 1.5, 1.5).forEach(value -> entity.getList("pos", 6).add(DoubleTag.valueOf(value)));
        entity.put("nbt", frame.saveWithoutId(new CompoundTag()));
        // saveWithoutId leaves out the entity id, so it is written back here so the entity can be
        // recreated from the tag.
        entity.getCompound("nbt").putString("id", "minecraft:item_frame");
        CompoundTag structure = new CompoundTag();
        // A 3 x 2 x 2 size covers x 0 to 2, y 0 to 1 and z 0 to 1, which holds every block written
        // above.
        structure.put("size", NbtUtils.writeBlockPos(new BlockPos(3, 2, 2)));
        structure.put("palette", palette);
        structure.put("blocks", blocks);
        structure.put("entities", new ListTag());
        // 10 is the NBT type id for compound tags.
        structure.getList("entities", 10).add(entity);
        Path file = Path.of("schematics", "builder_arm_rules_belt.nbt");
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            NbtIo.writeCompressed(structure, out);
        }
        file.toFile().deleteOnExit();
        ItemStack schematic = new ItemStack(AllItems.SCHEMATIC.get());
        // The item stores only the bare file name, not the schematics/ path.
        schematic.set(AllDataComponents.SCHEMATIC_FILE, file.getFileName().toString());
        // With Rotation.NONE, schematic (x, y, z) lands at (10 + x, 61 + y, z); the asserts below
        // look up the START at (10, 61, 0) and the END at (12, 61, 0).
        CannonSchematic.LoadResult loaded = CannonSchematic.load(host.level(), schematic, new BlockPos(10, 61, 0), Rotation.NONE);
        assertTrue(loaded.success(), () -> String.valueOf(loaded.problem()));
        // The footprint counts all six written blocks: three belt segments, two door halves and
        // the plank.
        assertEquals(6, loaded.plan().footprint().size());
        List<SchematicTarget> targets = loaded.plan().targets();
        // Five targets remain: the START turned shaft, the END, the plank and the two door halves,
        // because the MIDDLE segment gets no target of its own.
        assertEquals(5, targets.size());
        // An east-facing belt is laid from its END; its START becomes the shaft that carries it.
        SchematicTarget start = targets.stream().filter(t -> t.position().equals(new BlockPos(10, 61, 0))).findFirst().orElseThrow();
        assertTrue(AllBlocks.SHAFT.has(start.state()));
        assertEquals(Set.of(AllItems.BELT_CONNECTOR.get(), AllBlocks.SHAFT.get().asItem()),
                Set.copyOf(start.requirements().stream().map(r -> r.stack.getItem()).toList()));
        SchematicTarget end = targets.stream().filter(t -> t.position().equals(new BlockPos(12, 61, 0))).findFirst().orElseThrow();
        // The END target carries the whole belt, its length and the casing of every segment in
        // START to END order.
        assertEquals(new CannonSchematic.BeltData(3, List.of(CasingType.NONE, CasingType.BRASS, CasingType.NONE)), end.beltData());
        assertFalse(targets.stream().anyMatch(t -> t.position().equals(new BlockPos(11, 61, 0))));
        // The door halves are the last two targets and the plank sits at index 2, so the two belt
        // targets take indices 0 and 1.
        assertEquals(List.of(Blocks.OAK_DOOR, Blocks.OAK_DOOR), targets.subList(3, 5).stream().map(t -> t.state().getBlock()).toList());
        assertTrue(targets.get(2).state().is(Blocks.OAK_PLANKS));
        // The frame is an action of its own that takes a frame and the shown item, and carries no UUID.
        CannonSchematic.SchematicEntityTarget hung = loaded.plan().entityTargets().getFirst();
        assertEquals(List.of(Items.ITEM_FRAME, Items.DIRT), hung.requirements().stream().map(r -> r.stack.getItem()).toList());
        assertFalse(hung.entityData().hasUUID("UUID"));
    }
}
