// Stand-in for Minecraft's HangingEntity: only what this mod uses.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;

/** An entity attached to the block behind it (pos minus its facing). */
public abstract class HangingEntity extends Entity {
    protected BlockPos pos = BlockPos.ZERO;
    protected Direction direction = Direction.SOUTH;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public BlockPos getPos() {
        return pos;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        if (direction.getAxis().isHorizontal()) {
            setYRot(direction.get2DDataValue() * 90);
        }
        setPosition(pos);
    }

    /** As in the game, the entity sits flush against the face of the block it hangs on. */
    public void setPosition(BlockPos pos) {
        this.pos = pos;
        double inset = 0.46875;
        setPos(pos.getX() + 0.5 - direction.getStepX() * inset, pos.getY() + 0.5 - direction.getStepY() * inset,
                pos.getZ() + 0.5 - direction.getStepZ() * inset);
    }

    /** True while the supporting block is not air. */
    public boolean survives() {
        // The game's check is stricter: the wall must be solid across the whole width and no other
        // hanging entity may overlap, while this stub only rejects air.
        return !level().getBlockState(pos.relative(direction.getOpposite())).isAir();
    }

    @Override
    public BlockPos blockPosition() {
        return pos;
    }

    @Override
    public float rotate(Rotation rotation) {
        setDirection(rotation.rotate(direction));
        return super.rotate(rotation);
    }

    @Override
    public float mirror(Mirror mirror) {
        setDirection(mirror.mirror(direction));
        return super.mirror(mirror);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("TileX", pos.getX());
        tag.putInt("TileY", pos.getY());
        tag.putInt("TileZ", pos.getZ());
        tag.putByte("Facing", (byte) direction.ordinal());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ"));
        direction = Direction.values()[Math.floorMod(tag.getByte("Facing"), Direction.values().length)];
    }
}
