package example;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.GameHost;

/** Starts both sides of the mod in the stand-in host, gives the player a loaded builder arm and runs a few ticks. */
public final class StartExample {
    private StartExample() {
    }

    public static void main(String[] args) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        ItemStack arm = new ItemStack(PortableBuildingCannon.CANNON.get());
        CannonFueling.setAmmo(arm, new ItemStack(Items.GUNPOWDER, 5));
        host.hold(InteractionHand.MAIN_HAND, arm);
        host.tick(20);
        ItemStack held = host.player().getMainHandItem();
        System.out.println("Started " + PortableBuildingCannon.MOD_ID + ": " + host.payloads().size() + " payloads, held "
                + held.getHoverName().getString() + " with " + CannonFueling.powder(held) + " powder units after 20 ticks");
        System.out.println("Client holds " + host.client().player().getMainHandItem().getHoverName().getString()
                + " with " + host.client().minecraft().options.keyMappings.length + " key mappings");
        System.out.println("Game tests: " + host.runGameTests());
    }
}
