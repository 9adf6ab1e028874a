/*
 * Checks that clicking the menu's mode buttons in a fixed sequence arms the cannon's gun mode, and
 * that blocks fired in that mode act as projectiles. armedGun builds the shared setup: a fuelled
 * arm with a selected block, three of that block in the inventory, and the menu clicks. fire
 * brackets one shot with a press and a release payload and then lets the game run. The honey test
 * checks damage and slowness on a mob. The TNT test checks that one item is spent and that the
 * aimed wall block is gone.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.StoredItemStack;
import it.crist.portablebuildingcannon.item.SecretGunMode;
import it.crist.portablebuildingcannon.menu.CannonMenu;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.OpenConfigPayload;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.GameHost;

class SecretGunModeTest {
    /** A plain mob to shoot at. */
    private static final class Target extends Mob {
        Target(EntityType<Target> type, Level level) {
            super(type, level);
        }

        @Override
        protected void defineSynchedData(SynchedEntityData.Builder builder) {
        }

        @Override
        protected void readAdditionalSaveData(CompoundTag tag) {
        }

        @Override
        protected void addAdditionalSaveData(CompoundTag tag) {
        }
    }

    /** A game whose player holds a fuelled arm firing the given block, armed through the menu's mode sequence. */
    private static GameHost armedGun(Block ammunition) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        // Ten gunpowder is fuel; the ammunition itself is taken from the player's inventory, as
        // the TNT count below shows.
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 10));
        arm.set(PortableBuildingCannon.SELECTED_BLOCK.get(), StoredItemStack.of(new ItemStack(ammunition.asItem())));
        host.hold(InteractionHand.MAIN_HAND, arm);
        host.give(new ItemStack(ammunition.asItem(), 3));
        // The config screen opens on the server, so one tick is needed before the player's
        // container menu is a CannonMenu.
        PacketDistributor.sendToServer(new OpenConfigPayload(InteractionHand.MAIN_HAND));
        host.tick();
        CannonMenu menu = assertInstanceOf(CannonMenu.class, host.player().containerMenu);
        // The button id is the mode's ordinal; the sequence clicks SURFACE, REPLACE and RELOCATION
        // twice each, and the isActive check below confirms that this arms the gun.
        for (CannonMode mode : new CannonMode[]{CannonMode.SURFACE, CannonMode.SURFACE, CannonMode.REPLACE,
                CannonMode.REPLACE, CannonMode.RELOCATION, CannonMode.RELOCATION}) {
            menu.clickMenuButton(host.player(), mode.ordinal());
        }
        host.player().closeContainer();
        assertTrue(SecretGunMode.isActive(host.player().getMainHandItem()));
        return host;
    }

    private static void fire(GameHost host) {
        // The third flag is true for the press and false for the release; the 40 ticks after the
        // release give the projectile time to fly and land.
        PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, true));
        host.tick();
        PacketDistributor.sendToServer(new CannonUsePayload(InteractionHand.MAIN_HAND, false, false));
        host.tick(40);
    }

    @Test
    void aFiredHoneyBlockHurtsAndSlowsTheMobItHits() {
        GameHost host = armedGun(Blocks.HONEY_BLOCK);
        // The EntityType is built on the spot for this mob, with a 0.6 wide, 1.95 tall box.
        Target target = new Target(EntityType.Builder.<Target>of(Target::new, MobCategory.MONSTER).sized(0.6f, 1.95f)
                .build("target"), host.level());
        // The mob stands six blocks south of the player's spot, on the line through the aimed
        // block (0, 61, 6).
        target.setPos(0.5, 60.0, 6.5);
        host.level().addFreshEntity(target);
        host.aimAt(new BlockPos(0, 61, 6), Direction.NORTH);
        host.player().setPos(0.5, 60.0, 0.5);
        float health = target.getHealth();
        fire(host);
        assertTrue(target.getHealth() < health);
        assertTrue(target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
    }

    @Test
    void theModeSequenceArmsTheGunAndAFiredTntBlockBlastsTheWall() {
        GameHost host = armedGun(Blocks.TNT);

        // A 5 x 5 stone wall at z 8, spanning x -2 to 2 and y 60 to 64, with the aimed block (0,
        // 62, 8) in its middle.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 60, 8), new BlockPos(2, 64, 8))) {
            host.placeBlock(pos, Blocks.STONE.defaultBlockState());
        }
        host.aimAt(new BlockPos(0, 62, 8), Direction.NORTH);
        host.player().setPos(0.5, 60.5, 0.5);
        fire(host);
        // Three TNT were given and one was fired, leaving two.
        assertEquals(2, host.player().getInventory().countItem(Blocks.TNT.asItem()));
        assertTrue(host.level().getBlockState(new BlockPos(0, 62, 8)).isAir());
    }
}
