/*
 * Drives the arm through network payloads: it sends a use press and ticks once so the server sees
 * it. It keeps ticking up to 400 more times while the server reports the player busy, then sends
 * the release and ticks once more so it is handled.
 */
package it.crist.portablebuildingcannon;

import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.server.CannonServerEvents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.GameHost;

/** Drives the held arm as the client does: a use press held until the job it started ends, then released. */
final class ArmInput {
    private ArmInput() {
    }

    static void use(GameHost host, InteractionHand hand, boolean secondary) {
        PacketDistributor.sendToServer(new CannonUsePayload(hand, secondary, true));
        host.tick();
        // The 400-tick cap keeps a job that never ends from hanging a test; the release is sent
        // either way.
        for (int i = 0; i < 400 && CannonServerEvents.isBusy(host.player()); i++) {
            host.tick();
        }
        PacketDistributor.sendToServer(new CannonUsePayload(hand, secondary, false));
        host.tick();
    }

    static void press(GameHost host, BlockPos pos, Direction face, boolean secondary) {
        host.aimAt(pos, face);
        use(host, InteractionHand.MAIN_HAND, secondary);
    }
}
