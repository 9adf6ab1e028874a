// Stand-in for the plugin loaders of JEI, EMI, Jade and The One Probe: only what this mod uses.
package standin;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiExclusionArea;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.EmiStackProvider;
import io.netty.buffer.Unpooled;
import mcjty.theoneprobe.api.IBlockDisplayOverride;
import mcjty.theoneprobe.api.IElementFactory;
import mcjty.theoneprobe.api.IItemStyle;
import mcjty.theoneprobe.api.ILayoutStyle;
import mcjty.theoneprobe.api.IProbeInfo;
import mcjty.theoneprobe.api.ITheOneProbe;
import mcjty.theoneprobe.api.ProbeMode;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.InterModComms;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.JadeIds;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import snownee.jade.api.ui.IElement;
import snownee.jade.api.ui.IElementHelper;

/**
 * Plays the part of each installed host mod: finds the mods' plugins as that mod does (annotated
 * classes, or The One Probe's "getTheOneProbe" message) and hands them registrations that record
 * what they register. Jade's tooltip and The One Probe's info can then be built for a block.
 */
public final class PluginHost {
    /** A provider registered for a target class. */
    public record Registered<T>(Class<?> target, T provider) {
    }

    public final List<Registered<IGuiContainerHandler<?>>> jeiContainerHandlers = new ArrayList<>();
    public final List<Registered<EmiExclusionArea<?>>> emiExclusionAreas = new ArrayList<>();
    public final List<Registered<EmiStackProvider<?>>> emiStackProviders = new ArrayList<>();
    public final List<Registered<IServerDataProvider<BlockAccessor>>> jadeDataProviders = new ArrayList<>();
    public final List<Registered<IBlockComponentProvider>> jadeComponents = new ArrayList<>();
    public final List<Registered<IBlockComponentProvider>> jadeIcons = new ArrayList<>();
    public final Map<ResourceLocation, Boolean> jadeConfig = new LinkedHashMap<>();
    public final Map<ResourceLocation, IElementFactory> probeElementFactories = new LinkedHashMap<>();
    public final List<IBlockDisplayOverride> probeDisplayOverrides = new ArrayList<>();

    /** Hands the plugins of the given mods to each loaded host mod; JEI and EMI only run on the client. */
    static PluginHost load(Set<String> loaded, Dist dist, Collection<Class<?>> modClasses, List<InterModComms.IMCMessage> probeMessages) {
        PluginHost host = new PluginHost();
        List<String> classNames = classNames(modClasses);
        if (loaded.contains("jade")) {
            List<IWailaPlugin> plugins = instances(classNames, WailaPlugin.class, IWailaPlugin.class);
            plugins.forEach(plugin -> plugin.register(host.jadeCommon()));
            if (dist == Dist.CLIENT) {
                plugins.forEach(plugin -> plugin.registerClient(host.jadeClient()));
            }
        }
        if (loaded.contains("theoneprobe")) {
            for (InterModComms.IMCMessage message : probeMessages) {
                if (message.method().equals("getTheOneProbe")) {
                    Function<ITheOneProbe, Void> function = message.<Function<ITheOneProbe, Void>>getMessageSupplier().get();
                    function.apply(host.probe());
                }
            }
        }
        if (dist == Dist.CLIENT && loaded.contains("jei")) {
            for (IModPlugin plugin : instances(classNames, JeiPlugin.class, IModPlugin.class)) {
                // Only these two JEI calls are made here. JEI itself also calls a plugin's other
                // register methods, such as those for categories, recipes and catalysts, before
                // its runtime is available.
                plugin.registerGuiHandlers(host.jeiRegistration());
                plugin.onRuntimeAvailable(() -> INGREDIENTS);
            }
        }
        if (dist == Dist.CLIENT && loaded.contains("emi")) {
            instances(classNames, EmiEntrypoint.class, EmiPlugin.class).forEach(plugin -> plugin.register(host.emiRegistry()));
        }
        return host;
    }

    // ---- finding plugins: the classes in the mods' jars or class folders ----

    private static List<String> classNames(Collection<Class<?>> modClasses) {
        Set<Path> roots = new LinkedHashSet<>();
        for (Class<?> modClass : modClasses) {
            try {
                roots.add(Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI()));
            } catch (URISyntaxException exception) {
                throw new IllegalStateException(exception);
            }
        }
        List<String> names = new ArrayList<>();
        for (Path root : roots) {
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        files.map(file -> root.relativize(file).toString().replace('\\', '/')).forEach(name -> addClassName(names, name));
                    }
                } else {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        jar.stream().forEach(entry -> addClassName(names, entry.getName()));
                    }
                }
            } catch (IOException exception) {
                throw new IllegalStateException("Cannot scan " + root, exception);
            }
        }
        return names;
    }

    private static void addClassName(List<String> names, String file) {
        if (file.endsWith(".class") && !file.endsWith("module-info.class")) {
            names.add(file.substring(0, file.length() - ".class".length()).replace('/', '.'));
        }
    }

    private static <T> List<T> instances(List<String> classNames, Class<? extends Annotation> annotation, Class<T> type) {
        List<T> plugins = new ArrayList<>();
        for (String name : classNames) {
            if (MixinHost.isMixinClass(name)) {
                continue;
            }
            Class<?> found;
            try {
                found = Class.forName(name, false, PluginHost.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError unloadable) {
                continue;
            }
            if (found.isAnnotationPresent(annotation)) {
                try {
                    plugins.add(type.cast(found.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Cannot construct plugin " + name, exception);
                }
            }
        }
        return plugins;
    }

    // ---- the registrations handed to the plugins ----

    private IGuiHandlerRegistration jeiRegistration() {
        return new IGuiHandlerRegistration() {
            @Override
            public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> handler) {
                jeiContainerHandlers.add(new Registered<>(guiClass, handler));
            }
        };
    }

    /** JEI's ingredient manager: any non-empty ingredient is a valid one. */
    private static final IIngredientManager INGREDIENTS = new IIngredientManager() {
        @Override
        public <V> Optional<ITypedIngredient<V>> createTypedIngredient(IIngredientType<V> type, V ingredient) {
            boolean empty = ingredient == null || ingredient instanceof ItemStack stack && stack.isEmpty();
            return empty ? Optional.empty() : Optional.of(() -> ingredient);
        }
    };

    private EmiRegistry emiRegistry() {
        return new EmiRegistry() {
            @Override
            public <T extends Screen> void addExclusionArea(Class<T> clazz, EmiExclusionArea<T> area) {
                emiExclusionAreas.add(new Registered<>(clazz, area));
            }

            @Override
            public <T extends Screen> void addStackProvider(Class<T> clazz, EmiStackProvider<T> provider) {
                emiStackProviders.add(new Registered<>(clazz, provider));
            }
        };
    }

    private IWailaCommonRegistration jadeCommon() {
        return (provider, blockEntityClass) -> jadeDataProviders.add(new Registered<>(blockEntityClass, provider));
    }

    private IWailaClientRegistration jadeClient() {
        return new IWailaClientRegistration() {
            @Override
            public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
                jadeComponents.add(new Registered<>(blockClass, provider));
                jadeConfig.putIfAbsent(provider.getUid(), true);
            }

            @Override
            public void registerBlockIcon(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
                jadeIcons.add(new Registered<>(blockClass, provider));
                jadeConfig.putIfAbsent(provider.getUid(), true);
            }

            @Override
            public void addConfig(ResourceLocation key, boolean defaultValue) {
                if (jadeConfig.putIfAbsent(key, defaultValue) != null) {
                    throw new IllegalArgumentException("Duplicate config key: " + key);
                }
            }
        };
    }

    private ITheOneProbe probe() {
        return new ITheOneProbe() {
            @Override
            public void registerElementFactory(IElementFactory factory) {
                probeElementFactories.put(factory.getId(), factory);
            }

            @Override
            public void registerBlockDisplayOverride(IBlockDisplayOverride override) {
                probeDisplayOverrides.add(override);
            }
        };
    }

    // ---- Jade: the tooltip for the block the player looks at ----

    /** The lines of a Jade tooltip, each tagged (or untagged), plus the icon. */
    public static final class JadeTooltip implements ITooltip {
        /** A line's content is a Component or an IElement; tag may be null. */
        public record Line(ResourceLocation tag, Object content) {
        }

        public final List<Line> lines = new ArrayList<>();
        public IElement icon;

        @Override
        public void add(Component component, ResourceLocation tag) {
            lines.add(new Line(tag, component));
        }

        @Override
        public void add(IElement element) {
            lines.add(new Line(null, element));
        }

        @Override
        public void replace(ResourceLocation tag, Component component) {
            lines.replaceAll(line -> tag.equals(line.tag()) ? new Line(tag, component) : line);
        }

        public List<String> texts() {
            return lines.stream().filter(line -> line.content() instanceof Component).map(line -> ((Component) line.content()).getString()).toList();
        }
    }

    private record JadeAccessor(Level getLevel, BlockPos pos, BlockState state, BlockEntity getBlockEntity, CompoundTag getServerData)
            implements BlockAccessor {
        @Override
        public ItemStack getPickedResult() {
            return state.getBlock().getCloneItemStack(getLevel, pos, state);
        }
    }

    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };

    /** The server's data providers fill the data, then the client's providers build the tooltip and icon. */
    public JadeTooltip jadeTooltip(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        JadeAccessor accessor = new JadeAccessor(level, pos, state, blockEntity, new CompoundTag());
        // Jade fills server data on the server and sends it to the client. Here the providers fill
        // it in this same call, from the level that was passed in.
        for (Registered<IServerDataProvider<BlockAccessor>> data : jadeDataProviders) {
            if (data.target().isInstance(blockEntity)) {
                data.provider().appendServerData(accessor.getServerData(), accessor);
            }
        }
        JadeTooltip tooltip = new JadeTooltip();
        tooltip.add(state.getBlock().getName(), JadeIds.CORE_OBJECT_NAME);
        tooltip.icon = IElementHelper.get().item(accessor.getPickedResult());
        for (Registered<IBlockComponentProvider> icon : jadeIcons) {
            if (icon.target().isInstance(state.getBlock())) {
                IElement replaced = icon.provider().getIcon(accessor, CONFIG, tooltip.icon);
                tooltip.icon = replaced == null ? tooltip.icon : replaced;
            }
        }
        // Every matching provider runs in registration order, and jadeConfig and CONFIG are never
        // consulted. Jade orders providers by their priority and skips any that are turned off in
        // its config.
        for (Registered<IBlockComponentProvider> component : jadeComponents) {
            if (component.target().isInstance(state.getBlock())) {
                component.provider().appendTooltip(tooltip, accessor, CONFIG);
            }
        }
        return tooltip;
    }

    // ---- The One Probe: the info for the block the player probes ----

    /** A probe panel's entries in order: texts, item stacks, elements and nested panels. */
    public final class ProbeInfo implements IProbeInfo {
        public final List<Object> entries = new ArrayList<>();
        private final Level level;

        private ProbeInfo(Level level) {
            this.level = level;
        }

        @Override
        public ILayoutStyle defaultLayoutStyle() {
            return new ILayoutStyle();
        }

        @Override
        public IItemStyle defaultItemStyle() {
            return new IItemStyle();
        }

        @Override
        public IProbeInfo horizontal(ILayoutStyle style) {
            ProbeInfo panel = new ProbeInfo(level);
            entries.add(panel);
            return panel;
        }

        @Override
        public IProbeInfo vertical(ILayoutStyle style) {
            // A vertical panel is recorded just like a horizontal one, and the layout style is
            // dropped. The One Probe lays out their entries in a column or a row.
            return horizontal(style);
        }

        @Override
        public IProbeInfo item(ItemStack stack, IItemStyle style) {
            entries.add(stack.copy());
            return this;
        }

        @Override
        public IProbeInfo mcText(Component text) {
            entries.add(text);
            return this;
        }

        /** The element reaches the client as its bytes, rebuilt there by the factory with its id. */
        @Override
        public IProbeInfo element(mcjty.theoneprobe.api.IElement element) {
            IElementFactory factory = probeElementFactories.get(element.getID());
            if (factory == null) {
                throw new IllegalStateException("No element factory for " + element.getID());
            }
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
            element.toBytes(buffer);
            entries.add(factory.createElement(buffer));
            return this;
        }

        /** Every text in the panel and its nested panels, in order. */
        public List<String> texts() {
            List<String> texts = new ArrayList<>();
            for (Object entry : entries) {
                if (entry instanceof Component text) {
                    texts.add(text.getString());
                } else if (entry instanceof ProbeInfo panel) {
                    texts.addAll(panel.texts());
                }
            }
            return texts;
        }
    }

    /** The first display override that takes the block replaces the standard info (the block's name). */
    public ProbeInfo probe(Player player, Level level, BlockPos pos) {
        ProbeInfo info = new ProbeInfo(level);
        BlockState state = level.getBlockState(pos);
        for (IBlockDisplayOverride override : probeDisplayOverrides) {
            // The mode is always NORMAL here, whereas The One Probe can pass other modes, such as
            // EXTENDED, depending on the player.
            if (override.overrideStandardInfo(ProbeMode.NORMAL, info, player, level, state, () -> pos)) {
                return info;
            }
        }
        // Only the block's name stands in for the standard info. The One Probe's default display
        // also shows the block's item and its mod name.
        info.mcText(state.getBlock().getName());
        return info;
    }
}
