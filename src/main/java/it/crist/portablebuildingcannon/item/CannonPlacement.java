/*
 * Decides whether the cannon tool may write a block at one exact position, and computes the state
 * to write. stateFor requires a block-item material that passes canAffect and a target that is
 * replaceable without a block entity, or exchangeable in REPLACE mode. It then asks the block for
 * its placement state through a context pinned to that position, and rejects states that cannot
 * survive, are obstructed, or keep the same block. canAffect combines world bounds, loaded chunk,
 * world border, the optional targeting range and the player's interaction rights.
 */
package it.crist.portablebuildingcannon.item;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonUpgrades;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/** Determines whether the tool currently permits writing one exact source block. */
public final class CannonPlacement {
	private CannonPlacement() {
	}

	/**
	 * Returns the state to write, or null if the configured mode cannot
	 * legitimately place this material at this position.
	 */
	public static BlockState stateFor(
			Level level,
			Player player,
			ItemStack tool,
			ItemStack material,
			BlockPos position,
			Direction face,
			InteractionHand hand,
			CannonMode mode,
			BlockState reference) {
		// SURFACE mode skips the targeting-range check, and all other modes enforce it.
		boolean enforceDistance = mode != CannonMode.SURFACE;
		if (!(material.getItem() instanceof BlockItem blockItem)
				|| !canAffect(level, player, tool, position, face, enforceDistance)) {
			return null;
		}
		BlockState existing = level.getBlockState(position);
		BlockPlaceContext context = exactPlacementContext(
				level, player, material, position, face, hand);
		// REPLACE defers to ExchangeBlockPolicy. Other modes need a replaceable target with no
		// block entity.
		if (mode == CannonMode.REPLACE) {
			if (!ExchangeBlockPolicy.canExchangeAt(level, position)) {
				return null;
			}
		} else if (!existing.canBeReplaced(context) || level.getBlockEntity(position) != null) {
			return null;
		}
		BlockState placement = blockItem.getBlock().getStateForPlacement(context);
		if (placement == null
				|| (mode == CannonMode.REPLACE
						&& !ExchangeBlockPolicy.canUseAsReplacement(level, position, placement))
				|| placement.getBlock() == existing.getBlock()
				|| !placement.canSurvive(level, position)
				|| !level.isUnobstructed(placement, position, CollisionContext.of(player))) {
			return null;
		}
		return placement;
	}

	/**
	 * Verifies world bounds, chunk loading, the world border, the tool's
	 * targeting range and interaction rights before changing a block.
	 */
	public static boolean canAffect(Level level, Player player, ItemStack tool, BlockPos position, Direction face) {
		return canAffect(level, player, tool, position, face, true);
	}

	/**
	 * Applies the same spatial, loaded-chunk and permission checks without the
	 * tool's targeting-range restriction.
	 */
	public static boolean canAffectStructurePart(Level level, Player player, ItemStack tool, BlockPos position, Direction face) {
		return canAffect(level, player, tool, position, face, false);
	}

	private static boolean canAffect(
			Level level,
			Player player,
			ItemStack tool,
			BlockPos position,
			Direction face,
			boolean enforceDistance) {
		int maxDistance = CannonUpgrades.of(tool).targetingRange(tool);
		return level.isInWorldBounds(position)
				&& level.isLoaded(position)
				&& level.getWorldBorder().isWithinBounds(position)
				&& (!enforceDistance
						|| distanceToBlockSqr(player.getEyePosition(), position)
								<= (double) maxDistance * maxDistance)
				&& level.mayInteract(player, position)
				&& player.mayUseItemAt(position, face, tool);
	}

	/** Squared distance from a point to the nearest point of the block's volume. */
	private static double distanceToBlockSqr(Vec3 point, BlockPos position) {
		// Per axis, the gap is 0 when the point lies within the block's span. For example, eye x
		// 10.5 and block x 12 give dx = 1.5.
		double dx = Math.max(Math.max(position.getX() - point.x, 0.0),
				point.x - position.getX() - 1.0);
		double dy = Math.max(Math.max(position.getY() - point.y, 0.0),
				point.y - position.getY() - 1.0);
		double dz = Math.max(Math.max(position.getZ() - point.z, 0.0),
				point.z - position.getZ() - 1.0);
		return dx * dx + dy * dy + dz * dz;
	}

	private static BlockPlaceContext exactPlacementContext(
			Level level,
			Player player,
			ItemStack material,
			BlockPos position,
			Direction face,
			InteractionHand hand) {
		// A synthetic hit at the block centre on the given face.
		BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(position), face, position, false);
		return new BlockPlaceContext(level, player, hand, material, hit) {
			@Override
			public BlockPos getClickedPos() {
				return position;
			}

			@Override
			public boolean canPlace() {
				return true;
			}

			@Override
			public boolean replacingClickedOnBlock() {
				return true;
			}
		};
	}
}
