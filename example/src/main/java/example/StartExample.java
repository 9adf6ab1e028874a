/*
 * Writes a server config into a fresh temporary run directory, boots the common and client mod
 * classes on a GameHost rooted there, and prints the maximum radius read back from that file. It
 * then puts a builder arm loaded with five gunpowder in the main hand and advances twenty ticks.
 * Finally it reports the payload count, the held item's name and powder units, the client's held
 * item and key mapping count, and the game test results.
 */
package example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import it.crist.portablebuildingcannon.PortableBuildingCannon;
import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;
import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.server.CannonFueling;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import standin.GameHost;

/** Starts both sides of the mod in the stand-in host with an edited server config, gives the player a loaded builder arm and runs a few ticks. */
public final class StartExample {
    private StartExample() {
    }

    public static void main(String[] args) throws IOException {
        Path run = Files.createTempDirectory("run");
        // The file is written before start, so it already sits in the run directory's serverconfig
        // folder when the mod is booted there.
        Path serverConfig = Files.createDirectories(run.resolve("serverconfig")).resolve("portable_building_cannon-server.toml");
        Files.writeString(serverConfig, "[building]\nmaximumWandRadius = 20\n");
        GameHost host = new GameHost().runDirectory(run).start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        System.out.println("Read " + serverConfig + ": maximum radius " + PortableBuildingCannonConfig.maxRadius());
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
