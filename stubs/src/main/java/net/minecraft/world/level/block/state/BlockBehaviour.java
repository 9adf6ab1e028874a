// Stand-in for Minecraft's BlockBehaviour: only what this mod uses.
package net.minecraft.world.level.block.state;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;

/** The per-block behaviour a state asks its block for; blocks override what differs. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final SoundType soundType;
    protected final float explosionResistance;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.soundType = properties.soundType;
        this.explosionResistance = properties.explosionResistance;
    }

    public Properties properties() {
        return properties;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public float defaultDestroyTime() {
        return properties.destroyTime;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return properties.isAir ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    /**
     * Stand-in for the block's loot table: one of the block's own item, nothing for blocks
     * without an item or with noLootTable().
     */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        if (properties.noLootTable) {
            return List.of();
        }
        // The builder is ignored, so nothing in it, such as the tool used, changes the drop as it
        // can with a loot table.
        ItemStack stack = new ItemStack(state.getBlock());
        return stack.isEmpty() ? List.of() : List.of(stack);
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        ItemStack held = context.getItemInHand();
        return properties.replaceable && (held.isEmpty() || held.getItem() != state.getBlock().asItem());
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    /** Turns every direction property, and X/Z axis properties, the way the rotation says. */
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Minecraft's default rotate returns the state unchanged, and only block classes that
        // override it turn properties; this stub turns them for every block.
        BlockState rotated = state;
        for (Property<?> property : state.getProperties()) {
            if (property instanceof DirectionProperty directions) {
                Direction turned = rotation.rotate(state.getValue(directions));
                if (directions.getPossibleValues().contains(turned)) {
                    rotated = rotated.setValue(directions, turned);
                }
            } else if ((property == BlockStateProperties.AXIS || property == BlockStateProperties.HORIZONTAL_AXIS)
                    && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)) {
                @SuppressWarnings("unchecked")
                Property<Direction.Axis> axis = (Property<Direction.Axis>) property;
                Direction.Axis value = state.getValue(axis);
                if (value != Direction.Axis.Y) {
                    rotated = rotated.setValue(axis, value == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
                }
            }
        }
        return rotated;
    }

    /** Mirrors every direction property. */
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Likewise, Minecraft's default mirror returns the state unchanged, while this stub flips
        // direction properties for every block.
        BlockState mirrored = state;
        for (Property<?> property : state.getProperties()) {
            if (property instanceof DirectionProperty directions) {
                Direction flipped = mirror.mirror(state.getValue(directions));
                if (directions.getPossibleValues().contains(flipped)) {
                    mirrored = mirrored.setValue(directions, flipped);
                }
            }
        }
        return mirrored;
    }

    /** A right click on the block with nothing the held item did first; most blocks do nothing. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /**
     * Empty here; Minecraft's default removes the block entity at pos when a state that has one is
     * replaced by a different block.
     */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        boolean requiresCorrectToolForDrops;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean replaceable;
        boolean isAir;
        boolean noLootTable;
        boolean liquid;
        java.util.function.ToIntFunction<BlockState> lightEmission = state -> 0;

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** Copies every setting of another block. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties source = block.properties;
            Properties copy = new Properties();
            copy.destroyTime = source.destroyTime;
            copy.explosionResistance = source.explosionResistance;
            copy.soundType = source.soundType;
            copy.requiresCorrectToolForDrops = source.requiresCorrectToolForDrops;
            copy.hasCollision = source.hasCollision;
            copy.canOcclude = source.canOcclude;
            copy.replaceable = source.replaceable;
            copy.isAir = source.isAir;
            copy.noLootTable = source.noLootTable;
            copy.liquid = source.liquid;
            copy.lightEmission = source.lightEmission;
            return copy;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties noLootTable() {
            this.noLootTable = true;
            return this;
        }

        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        public Properties lightLevel(java.util.function.ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public boolean hasCollision() {
            return hasCollision;
        }
    }
}
