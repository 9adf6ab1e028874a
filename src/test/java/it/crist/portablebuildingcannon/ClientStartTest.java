/*
 * Checks that starting the mod together with its client class wires up the client side: key
 * mappings, menu screens, entity renderers, the tooltip factory and the cannon's client item
 * extensions. It also checks how input behaves while the arm is held, and that every model and
 * texture file the game looks up is present. Most tests go through startHolding, which starts a
 * GameHost, puts a configured cannon in the main hand and ticks once before any key or use input
 * is simulated. Sent packets are read back from NetworkRegistry.sent() and narrowed by type with
 * sent, so assertions see only the payloads of interest, in send order. The resource test walks
 * model parent chains from a queue and collects every mod texture they name before checking that
 * each file exists.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.simibubi.create.foundation.gui.AllIcons;

import it.crist.portablebuildingcannon.client.CannonClientExtensions;
import it.crist.portablebuildingcannon.client.PortableBuildingCannonClient;
import it.crist.portablebuildingcannon.data.BuildingPackageTooltip;
import it.crist.portablebuildingcannon.data.CannonMode;
import it.crist.portablebuildingcannon.data.CannonSettings;
import it.crist.portablebuildingcannon.network.CannonUsePayload;
import it.crist.portablebuildingcannon.network.ExchangeModePayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.ClientHost;
import standin.GameHost;

class ClientStartTest {
    /**
     * Starts both the common and client mod classes and sets the cannon's SETTINGS component to
     * the defaults with only the mode replaced. The single tick runs with the item already held,
     * before the test acts.
     */
    private static GameHost startHolding(CannonMode mode) {
        GameHost host = new GameHost().start(PortableBuildingCannon.class, PortableBuildingCannonClient.class);
        ItemStack cannon = new ItemStack(PortableBuildingCannon.CANNON.get());
        cannon.set(PortableBuildingCannon.SETTINGS.get(), CannonSettings.DEFAULT.withMode(mode));
        host.hold(InteractionHand.MAIN_HAND, cannon);
        host.tick();
        return host;
    }

    /**
     * Keeps only the recorded payloads that are instances of type, cast to it, in the order
     * NetworkRegistry.sent() lists them. For example, sent(CannonUsePayload.class) drops any
     * ExchangeModePayload entries.
     */
    private static <T> List<T> sent(Class<T> type) {
        return NetworkRegistry.sent().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void startRegistersKeysScreensRenderersTooltipAndItemExtensions() {
        ClientHost client = startHolding(CannonMode.SURFACE).client();
        List<String> keys = Arrays.stream(client.minecraft().options.keyMappings).map(KeyMapping::getName).toList();
        // containsAll rather than equality, because the options array also holds the game's own
        // key mappings; the supplier prints every name if one is missing.
        assertTrue(keys.containsAll(List.of("key.portable_building_cannon.toggle_materials",
                "key.portable_building_cannon.toggle_exchange_scope", "key.portable_building_cannon.toggle_hollow",
                "key.portable_building_cannon.open_upgrades")), keys::toString);
        // Exact set equality, so an extra or a missing menu screen registration fails, as it does
        // for the renderers and tooltip factories below.
        assertEquals(Set.of(PortableBuildingCannon.CANNON_MENU.get(), PortableBuildingCannon.RELOCATION_NAME_MENU.get(),
                PortableBuildingCannon.PORTABLE_SCHEMATIC_TABLE_MENU.get()), client.menuScreens().screens().keySet());
        assertEquals(Set.of(PortableBuildingCannon.BLOCK_PROJECTILE.get(), PortableBuildingCannon.PACKAGE_PROJECTILE.get()),
                client.entityRenderers().renderers().keySet());
        assertEquals(Set.of(BuildingPackageTooltip.class), client.tooltipFactories().factories().keySet());
        // IClientItemExtensions.of returns the extensions attached to the cannon item, which must
        // be the mod's own class.
        assertInstanceOf(CannonClientExtensions.class, IClientItemExtensions.of(PortableBuildingCannon.CANNON.get()));
    }

    @Test
    void xInReplaceModeFlipsTheExchangeScopeAndShowsTheBadge() {
        GameHost host = startHolding(CannonMode.REPLACE);
        // The default scope is read rather than hard-coded, so the test only requires that the
        // value flips, whichever it starts as.
        boolean matchingOnly = CannonSettings.DEFAULT.exchangeMatchingOnly();
        host.client().pressKey(GLFW.GLFW_KEY_X);
        host.client().releaseKey(GLFW.GLFW_KEY_X);
        host.tick();
        // Exactly one ExchangeModePayload for the main hand, so a single press and release sends a
        // single request.
        assertEquals(List.of(new ExchangeModePayload(InteractionHand.MAIN_HAND)), sent(ExchangeModePayload.class));
        // The held stack's settings are read only after a further tick, once the payload sent on
        // the previous tick has been handled.
        host.tick();
        CannonSettings settings = host.player().getMainHandItem().get(PortableBuildingCannon.SETTINGS.get());
        assertNotEquals(matchingOnly, settings.exchangeMatchingOnly());
        // The expected badge follows the new value: matching-only expects I_FOLLOW_MATERIAL,
        // anything else I_REPLACE_ANY; the render recorder must have drawn that icon's texture.
        AllIcons badge = settings.exchangeMatchingOnly() ? AllIcons.I_FOLLOW_MATERIAL : AllIcons.I_REPLACE_ANY;
        assertTrue(host.render().recordedTextures().contains(badge.location));
    }

    @Test
    void useIsSentAsAHoldAndTheVanillaUseIsCancelled() {
        GameHost host = startHolding(CannonMode.SURFACE);
        List<Boolean> cancelled = new ArrayList<>();
        // Registered at LOWEST priority with receiveCanceled set to true, so the listener runs
        // after the other listeners and still receives the event when it was cancelled; it records
        // the cancel flag each time the event fires.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, InputEvent.InteractionKeyMappingTriggered.class,
                event -> cancelled.add(event.isCanceled()));
        host.client().sneak(true);
        host.client().pressUse();
        host.tick();
        // The press is sent while sneaking, and the expected payload for the main hand has both
        // flags true.
        CannonUsePayload press = new CannonUsePayload(InteractionHand.MAIN_HAND, true, true);
        assertEquals(List.of(press), sent(CannonUsePayload.class));
        // Exactly one trigger event fired and it was cancelled, so the game's own use action does
        // not go ahead.
        assertEquals(List.of(true), cancelled);
        host.client().releaseUse();
        host.tick();
        // Releasing use appends a second payload with both flags false after the press; no other
        // CannonUsePayload is sent in between.
        assertEquals(List.of(press, new CannonUsePayload(InteractionHand.MAIN_HAND, false, false)), sent(CannonUsePayload.class));
        host.tick(); // the server ends the hold, so the next game starts with none open
    }

    @Test
    void everyModelAndTextureTheGameLooksUpIsShippedWithParentsThatExist() throws Exception {
        GameHost host = CannonScreenTest.arm(CannonSettings.DEFAULT, ItemStack.EMPTY);
        // Seeds the queue with three models that no registry id names, then adds one item model
        // per mod item, named after the item's path.
        Deque<String> models = new ArrayDeque<>(List.of("item/portable_building_cannon/cog",
                "item/portable_building_cannon/cannon", "item/portable_building_cannon/muzzle_flash"));
        BuiltInRegistries.ITEM.keySet().stream().filter(ClientStartTest::ours).forEach(id -> models.add("item/" + id.getPath()));
        for (ResourceLocation block : BuiltInRegistries.BLOCK.keySet().stream().filter(ClientStartTest::ours).toList()) {
            // Each mod block's blockstate file must use a "variants" object; the model reference
            // of every variant is queued.
            for (JsonElement variant : json("blockstates/" + block.getPath()).getAsJsonObject("variants").asMap().values()) {
                models.add(modPath(variant.getAsJsonObject().get("model")));
            }
        }
        // Only textures in the mod's namespace are kept, copied into a mutable list because
        // texture paths found in the models are appended below.
        List<String> textures = new ArrayList<>(host.render().recordedTextures().stream().filter(ClientStartTest::ours)
                .map(ResourceLocation::getPath).toList());
        // The drawn frames must have used exactly one mod texture directly.
        assertEquals(List.of("textures/gui/fire_charge_icon.png"), textures);
        // pop takes from the head and add appends to the tail, so models are visited level by
        // level. Duplicates are not filtered, so a parent shared by several models is read again
        // for each one.
        while (!models.isEmpty()) {
            JsonObject model = json("models/" + models.pop());
            // modPath returns null for a minecraft or create parent, so only parents in the mod's
            // own namespace are followed further.
            if (model.has("parent") && modPath(model.get("parent")) != null) {
                models.add(modPath(model.get("parent")));
            }
            // Models without a textures object add nothing. A mod texture reference with path
            // item/x becomes the file path textures/item/x.png.
            for (JsonElement texture : model.has("textures") ? model.getAsJsonObject("textures").asMap().values() : List.<JsonElement>of()) {
                if (modPath(texture) != null) textures.add("textures/" + modPath(texture) + ".png");
            }
        }
        for (String texture : textures) {
            // Each collected path must exist under the create_builder_arm assets folder on the
            // test classpath; a failure names the missing texture.
            assertNotNull(ClientStartTest.class.getResource("/assets/create_builder_arm/" + texture), texture);
        }
    }

    private static boolean ours(ResourceLocation id) {
        return id.getNamespace().equals(PortableBuildingCannon.MOD_ID);
    }

    /** The path a reference names in the mod's resources, null for the game's or Create's; any other namespace fails. */
    private static String modPath(JsonElement reference) {
        // A reference without a namespace parses into the minecraft namespace, so it yields null
        // like any other game reference.
        ResourceLocation id = ResourceLocation.parse(reference.getAsString());
        assertTrue(Set.of("minecraft", "create", PortableBuildingCannon.MOD_ID).contains(id.getNamespace()), id::toString);
        return ours(id) ? id.getPath() : null;
    }

    /**
     * Loads assets/create_builder_arm/<path>.json from the test classpath. A missing file fails
     * the assertion with the path as its message instead of throwing a NullPointerException.
     * try-with-resources closes the stream after parsing.
     */
    private static JsonObject json(String path) throws Exception {
        try (InputStream stream = ClientStartTest.class.getResourceAsStream("/assets/create_builder_arm/" + path + ".json")) {
            assertNotNull(stream, path);
            return JsonParser.parseReader(new InputStreamReader(stream)).getAsJsonObject();
        }
    }
}
