/*
 * Maps a Create contraption to one of four transport config switches and returns that switch's
 * value. isPackageBlock recognizes blocks whose item form is a Building Package.
 */
package it.crist.portablebuildingcannon.item;

import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.mounted.MountedContraption;
import com.simibubi.create.content.trains.entity.CarriageContraption;

import it.crist.portablebuildingcannon.PortableBuildingCannonConfig;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Centralizes movable-contraption eligibility. Config values are read on every check.
 */
public final class PackageContraptionPolicy {
    private PackageContraptionPolicy() {
    }

    public static boolean isPackageBlock(BlockState state) {
        return state.getBlock().asItem() instanceof BuildingPackageItem;
    }

    /**
     * The first match decides, in this order: aeronautics, train carriage, mounted cart, then
     * everything else. So a carriage whose class name contains "aeronautic" follows the
     * aeronautics setting. Without a type id, the namespace and path are empty, so only the class
     * name and instanceof checks can match.
     */
    public static boolean mayMove(Contraption contraption) {
        String className = contraption.getClass().getName().toLowerCase(Locale.ROOT);
        ResourceLocation typeId = contraption.getType().holder.unwrapKey().map(key -> key.location()).orElse(null);
        String namespace = typeId == null ? "" : typeId.getNamespace().toLowerCase(Locale.ROOT);
        String path = typeId == null ? "" : typeId.getPath().toLowerCase(Locale.ROOT);

        // Aeronautics contraptions are matched by type id or by class name.
        if (isAeronautics(namespace, path, className)) {
            return PortableBuildingCannonConfig.allowAeronauticsTransport();
        }
        if (contraption instanceof CarriageContraption || path.equals("carriage")) {
            return PortableBuildingCannonConfig.allowTrainTransport();
        }
        if (contraption instanceof MountedContraption || path.equals("mounted")) {
            return PortableBuildingCannonConfig.allowCartAssemblerTransport();
        }
        return PortableBuildingCannonConfig.allowOtherContraptionTransport();
    }

    /**
     * Substring tests on lowercased text, so any namespace, path or class name containing
     * "aeronautic" counts.
     */
    private static boolean isAeronautics(String namespace, String path, String className) {
        return namespace.contains("aeronautic") || path.contains("aeronautic")
            || className.contains("aeronautic");
    }
}
