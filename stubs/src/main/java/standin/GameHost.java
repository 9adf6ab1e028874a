// Stand-in for FML's loader and the game loop: only what this mod uses.
package standin;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import com.simibubi.create.Create;
import com.simibubi.create.content.schematics.packet.SchematicUploadPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.InterModComms;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does what FML and the game loop do for one single-player game, and no more: constructs the
 * mods, posts their registration events, and runs a server level with one player.
 *
 * <pre>
 * GameHost host = new GameHost().reportLoaded("theoneprobe").start(MyMod.class);
 * host.hold(InteractionHand.MAIN_HAND, stack);
 * host.tick(5);
 * </pre>
 */
public final class GameHost {
    /** Registries in the order their RegisterEvent is posted. */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.DATA_COMPONENT_TYPE, Registries.BLOCK, Registries.BLOCK_ENTITY_TYPE,
            Registries.ENTITY_TYPE, Registries.ITEM, Registries.MENU, Registries.CREATIVE_MODE_TAB);

    /** The creative tabs the game builds: the vanilla ones with contents, then Create's. */
    private static final List<ResourceLocation> CREATIVE_TABS = List.of(
            ResourceLocation.withDefaultNamespace("building_blocks"), ResourceLocation.withDefaultNamespace("colored_blocks"),
            ResourceLocation.withDefaultNamespace("natural_blocks"), ResourceLocation.withDefaultNamespace("functional_blocks"),
            ResourceLocation.withDefaultNamespace("redstone_blocks"), ResourceLocation.withDefaultNamespace("tools_and_utilities"),
            ResourceLocation.withDefaultNamespace("combat"), ResourceLocation.withDefaultNamespace("food_and_drinks"),
            ResourceLocation.withDefaultNamespace("ingredients"), ResourceLocation.withDefaultNamespace("spawn_eggs"),
            ResourceLocation.withDefaultNamespace("op_blocks"),
            ResourceLocation.fromNamespaceAndPath("create", "base"), ResourceLocation.fromNamespaceAndPath("create", "palettes"));

    private final Dist dist;
    private final Set<String> reportedLoaded = new LinkedHashSet<>();
    private final Map<String, ModContainer> containers = new LinkedHashMap<>();
    private final List<Object> mods = new ArrayList<>();
    private final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs = new LinkedHashMap<>();
    private final List<Class<?>> gameTestClasses = new ArrayList<>();
    private final Map<String, List<InterModComms.IMCMessage>> imcInbox = new LinkedHashMap<>();
    private Path runDirectory = Path.of("");
    private ServerLevel level;
    private ServerPlayer player;
    private boolean loggedIn;
    private PluginHost plugins;
    private ClientHost client;

    /** A host on the client dist, as single-player runs (both sides in one process). */
    public GameHost() {
        this(Dist.CLIENT);
    }

    public GameHost(Dist dist) {
        this.dist = dist;
    }

    /** Reports other mods (e.g. "theoneprobe") as loaded, before start. */
    public GameHost reportLoaded(String... modIds) {
        reportedLoaded.addAll(Arrays.asList(modIds));
        return this;
    }

    /** Runs the game in this directory instead of the working directory, before start: its serverconfig/ holds the server config files. */
    public GameHost runDirectory(Path directory) {
        runDirectory = directory;
        return this;
    }

    /** Constructs each @Mod class for this dist, posts the registration events, and opens the world. */
    public GameHost start(Class<?>... modClasses) {
        NeoForge.resetEventBus();
        NetworkRegistry.reset();
        Set<String> loaded = new LinkedHashSet<>(reportedLoaded);
        List<Class<?>> toConstruct = new ArrayList<>();
        for (Class<?> modClass : modClasses) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null) {
                throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
            }
            if (Arrays.asList(mod.dist()).contains(dist)) {
                loaded.add(mod.value());
                toConstruct.add(modClass);
            }
        }
        loaded.add(Create.ID);
        ModList.get().setLoaded(loaded);
        bootstrap();
        for (Class<?> modClass : toConstruct) {
            construct(modClass);
        }
        for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) {
            postToMods(RegisterEvent.forKey(key));
        }
        postToMods(new RegisterCapabilitiesEvent());
        // Create's own listener registers its packets; the schematic upload is the one this mod's jobs reach.
        new RegisterPayloadHandlersEvent().registrar("1").playToServer(SchematicUploadPacket.TYPE,
                SchematicUploadPacket.STREAM_CODEC, (packet, context) -> packet.handle((ServerPlayer) context.player()));
        postToMods(new RegisterPayloadHandlersEvent());
        postToMods(new InterModEnqueueEvent());
        for (String target : reportedLoaded) {
            imcInbox.put(target, InterModComms.getMessages(target).toList());
        }
        buildCreativeTabs();
        RegisterGameTestsEvent gameTests = postToMods(new RegisterGameTestsEvent());
        gameTestClasses.addAll(gameTests.getTestClasses());
        for (ModConfig config : configs()) {
            if (config.getSpec() instanceof ModConfigSpec spec) {
                spec.resetToDefaults();
                Path file = runDirectory.resolve("serverconfig").resolve(config.getFileName());
                if (config.getType() == ModConfig.Type.SERVER && Files.exists(file)) {
                    spec.load(readToml(file, spec));
                }
            }
        }
        if (dist == Dist.CLIENT) {
            client = new ClientHost(this::postToMods);
        }
        openWorld();
        plugins = PluginHost.load(loaded, dist, toConstruct, imcMessages("theoneprobe"));
        return this;
    }

    /** The file's value at each of the spec's paths that it sets, as the server reads its config when the world loads. */
    private static Map<String, Object> readToml(Path file, ModConfigSpec spec) {
        CommentedConfig toml = new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR);
        Map<String, Object> raw = new LinkedHashMap<>();
        spec.getValues().forEach((path, value) -> {
            if (toml.contains(value.getPath())) {
                raw.put(path, toml.get(value.getPath()));
            }
        });
        return raw;
    }

    /** Loads the game's own content and Create's, as the game does before any mod is constructed. */
    private static void bootstrap() {
        Objects.requireNonNull(Items.AIR);
        Create.bootstrap();
    }

    /** Posts the event on each mod's own bus in turn, with that mod as the active one. */
    private <E extends Event> E postToMods(E event) {
        for (ModContainer container : containers.values()) {
            ModLoadingContext.get().setActiveContainer(container);
            try {
                container.getEventBus().post(event);
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
        }
        return event;
    }

    private void construct(Class<?> modClass) {
        String modId = modClass.getAnnotation(Mod.class).value();
        // A mod's @Mod classes (e.g. common and client) share its one container and bus.
        ModContainer container = containers.computeIfAbsent(modId, id -> {
            IEventBus bus = BusBuilder.builder().build();
            return new ModContainer(id) {
                @Override
                public IEventBus getEventBus() {
                    return bus;
                }
            };
        });
        IEventBus modBus = container.getEventBus();
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(modClass.getName() + " must have exactly one public constructor");
        }
        Class<?>[] types = constructors[0].getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) {
                args[i] = modBus;
            } else if (types[i] == ModContainer.class) {
                args[i] = container;
            } else if (types[i] == Dist.class) {
                args[i] = dist;
            } else {
                throw new IllegalStateException("Cannot pass a " + types[i].getName() + " to " + modClass.getName());
            }
        }
        ModLoadingContext.get().setActiveContainer(container);
        try {
            mods.add(constructors[0].newInstance(args));
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Constructing " + modId + " failed", exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot construct " + modId, exception);
        } finally {
            ModLoadingContext.get().setActiveContainer(null);
        }
    }

    private void buildCreativeTabs() {
        Set<ResourceLocation> tabs = new LinkedHashSet<>(CREATIVE_TABS);
        tabs.addAll(BuiltInRegistries.CREATIVE_MODE_TAB.keySet());
        for (ResourceLocation id : tabs) {
            ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
            BuildCreativeModeTabContentsEvent event = postToMods(new BuildCreativeModeTabContentsEvent(key));
            creativeTabs.put(key, event.getEntries());
        }
    }

    private void openWorld() {
        level = new ServerLevel(RegistryAccess.BUILT_IN);
        player = new ServerPlayer(level, "Player");
        level.addNewPlayer(player);
        loggedIn = true;
        NetworkRegistry.connect(() -> loggedIn ? player : null, () -> client == null ? null : client.player());
        if (client != null) {
            client.join(level, player);
        }
    }

    /** The client side (null on a dedicated server): its Minecraft, local player, registrations and input. */
    public ClientHost client() {
        return client;
    }

    /** Draws one client frame and returns what its GUI recorded. */
    public GuiGraphics render() {
        return client.render();
    }

    // ---- the world ----

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    public boolean placeBlock(BlockPos pos, BlockState state) {
        return level.setBlock(pos, state, 3);
    }

    /** Adds the stack to the player's inventory as a pickup would; false when it did not all fit. */
    public boolean give(ItemStack stack) {
        return player.getInventory().add(stack);
    }

    public void hold(InteractionHand hand, ItemStack stack) {
        player.setItemInHand(hand, stack);
    }

    /** Puts the player's eyes two blocks out from the centre of the block's face, looking at it. */
    public void aimAt(BlockPos pos, Direction face) {
        double targetX = pos.getX() + 0.5 + face.getStepX() * 0.5;
        double targetY = pos.getY() + 0.5 + face.getStepY() * 0.5;
        double targetZ = pos.getZ() + 0.5 + face.getStepZ() * 0.5;
        double eyeX = targetX + face.getStepX() * 2.0;
        double eyeY = targetY + face.getStepY() * 2.0;
        // Seen from above or below, the player stands three blocks to the south, off the aimed column.
        double eyeZ = targetZ + face.getStepZ() * 2.0 + (face.getAxis().isVertical() ? 3.0 : 0.0);
        player.setPos(eyeX, eyeY - player.getEyeHeight(), eyeZ);
        double dx = targetX - eyeX;
        double dy = targetY - eyeY;
        double dz = targetZ - eyeZ;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = horizontal < 1.0E-7 ? 0.0F : (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(-Math.atan2(dy, horizontal));
        player.setYRot(yaw);
        player.setXRot(pitch);
    }

    /** Runs n game ticks: queued payloads to the server, the player's tick events, the level, payloads to the client, then the client tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            NetworkRegistry.handleServerbound();
            if (loggedIn) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
                player.tick();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            }
            level.tick();
            NetworkRegistry.handleClientbound();
            if (client != null) {
                client.tick();
            }
        }
    }

    public void tick() {
        tick(1);
    }

    /** The player leaves: the connection closes, PlayerLoggedOutEvent goes on the game bus, then the player leaves the level. */
    public void logout() {
        if (!loggedIn) {
            return;
        }
        loggedIn = false;
        player.disconnect();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.discard();
        if (client != null) {
            client.leave();
        }
    }

    // ---- what was registered ----

    public List<Object> mods() {
        return Collections.unmodifiableList(mods);
    }

    public ModContainer container(String modId) {
        return containers.get(modId);
    }

    /** Every payload registered through RegisterPayloadHandlersEvent, with its direction, codec and handler. */
    public Collection<NetworkRegistry.PayloadRegistration<?>> payloads() {
        return NetworkRegistry.registrations();
    }

    /** The stacks each creative tab received, by tab key (every tab the host built, empty ones included). */
    public Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs() {
        return Collections.unmodifiableMap(creativeTabs);
    }

    public List<ItemStack> creativeTab(ResourceKey<CreativeModeTab> key) {
        return creativeTabs.getOrDefault(key, List.of());
    }

    public List<ModConfig> configs() {
        List<ModConfig> configs = new ArrayList<>();
        containers.values().forEach(container -> configs.addAll(container.getConfigs()));
        return configs;
    }

    public List<Class<?>> gameTestClasses() {
        return Collections.unmodifiableList(gameTestClasses);
    }

    /** Runs every registered game test in the level, each in its own area, as the game-test server does. */
    public List<GameTestRunner.Result> runGameTests() {
        return GameTestRunner.run(level, gameTestClasses);
    }

    /** What the mods' JEI, EMI, Jade and The One Probe plugins registered with the host mods reported loaded. */
    public PluginHost plugins() {
        return plugins;
    }

    /** The inter-mod messages delivered to a mod the host reported as loaded. */
    public List<InterModComms.IMCMessage> imcMessages(String targetModId) {
        return imcInbox.getOrDefault(targetModId, List.of());
    }
}
