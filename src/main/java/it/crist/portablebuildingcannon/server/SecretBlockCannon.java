/*
 * Fires one block projectile from the cannon held in the given hand while its secret gun mode is
 * on and the cannon item is not on cooldown. The cannon's selected material must be a block item
 * other than a building package. Outside instabuild mode a matching inventory stack is needed as
 * ammunition. That stack loses one item only after the projectile has spawned. A successful shot
 * starts the cooldown, plays two sounds at the muzzle and sends a placement pulse to the client.
 * muzzlePosition computes the spawn point beside the chosen arm.
 */
package it.crist.portablebuildingcannon.server;

import com.simibubi.create.AllSoundEvents;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.entity.BlockProjectile;
import it.crist.portablebuildingcannon.item.BuildingPackageItem;
import it.crist.portablebuildingcannon.item.PortableBuildingCannonItem;
import it.crist.portablebuildingcannon.item.SecretGunMode;
import it.crist.portablebuildingcannon.network.PlacementPulsePayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** Fires a single block projectile from the cannon while its secret gun mode is active. */
public final class SecretBlockCannon {
    /**
     * Cooldown length in ticks applied to the cannon item after each successful shot.
     */
    public static final int FIRE_INTERVAL_TICKS = 8;
    private static final float VELOCITY = 2.4f;
    private static final float INACCURACY = 0.2f;

    private SecretBlockCannon() {}

    public static boolean fire(ServerPlayer player, InteractionHand hand) {
        ItemStack tool = player.getItemInHand(hand);
        // The cooldown is tracked on the cannon item, so it applies to every cannon stack the
        // player holds.
        if (!SecretGunMode.isActive(tool) || player.getCooldowns().isOnCooldown(PortableBuildingCannon.CANNON.get())) {
            return false;
        }
        ItemStack filter = PortableBuildingCannonItem.selectedMaterial(tool);
        if (!(filter.getItem() instanceof BlockItem) || filter.getItem() instanceof BuildingPackageItem) return false;

        Inventory inventory = player.getInventory();
        // In instabuild mode the slot is -1 and no ammunition is looked up or consumed.
        int ammunitionSlot = player.getAbilities().instabuild ? -1 : findAmmunition(inventory, filter);
        if (!player.getAbilities().instabuild && ammunitionSlot < 0) return false;

        ServerLevel level = player.serverLevel();
        BlockProjectile projectile = new BlockProjectile(level, player);
        // The projectile carries a new single item of the material, built from the item alone.
        projectile.setItem(new ItemStack(filter.getItem()));
        Vec3 muzzle = muzzlePosition(player, hand);
        projectile.setPos(muzzle.x, muzzle.y, muzzle.z);
        projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0f, VELOCITY, INACCURACY);
        // Spawning comes before consuming ammunition, so a rejected spawn costs nothing.
        if (!level.addFreshEntity(projectile)) return false;

        if (ammunitionSlot >= 0) {
            inventory.getItem(ammunitionSlot).shrink(1);
            inventory.setChanged();
        }
        // The cooldown and the client pulse are applied only when the player has a network
        // connection.
        if (player.connection != null) {
            player.getCooldowns().addCooldown(PortableBuildingCannon.CANNON.get(), FIRE_INTERVAL_TICKS);
        }
        BlockPos soundPosition = BlockPos.containing(muzzle);
        level.playSound(null, soundPosition, AllSoundEvents.WORLDSHAPER_PLACE.getMainEvent(), SoundSource.PLAYERS,
                0.78f, 0.55f + level.random.nextFloat() * 0.05f);
        level.playSound(null, soundPosition, SoundEvents.IRON_GOLEM_ATTACK, SoundSource.PLAYERS,
                0.32f, 0.72f + level.random.nextFloat() * 0.06f);
        if (player.connection != null) PacketDistributor.sendToPlayer(player, new PlacementPulsePayload(hand));
        return true;
    }

    public static Vec3 muzzlePosition(ServerPlayer player, InteractionHand hand) {
        Vec3 look = player.getLookAngle().normalize();
        // Look crossed with up points to the player's right: looking south (0,0,1) gives (-1,0,0).
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        // Looking straight up or down leaves no usable cross product; derive the side vector from yaw.
        if (right.lengthSqr() < 1.0e-6) {
            double yaw = player.getYRot() * Mth.DEG_TO_RAD;
            // At yaw 0 this gives (-1,0,0), matching the cross product for a player facing south.
            right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        } else {
            right = right.normalize();
        }
        // The offhand uses the arm opposite the main arm.
        boolean rightArm = hand == InteractionHand.MAIN_HAND
                ? player.getMainArm() == HumanoidArm.RIGHT
                : player.getMainArm() != HumanoidArm.RIGHT;
        double side = rightArm ? 0.34 : -0.34;
        // The muzzle is 0.72 blocks ahead of the eyes, 0.34 blocks toward the chosen arm and 0.30
        // blocks lower.
        return player.getEyePosition().add(look.scale(0.72)).add(right.scale(side)).add(0, -0.30, 0);
    }

    private static int findAmmunition(Inventory inventory, ItemStack filter) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack candidate = inventory.getItem(slot);
            // Returns the first slot in index order holding the material's item without a packed
            // structure component, or -1 if none does.
            if (candidate.is(filter.getItem()) && !candidate.has(PortableBuildingCannon.PACKED_STRUCTURE.get())) {
                return slot;
            }
        }
        return -1;
    }
}
