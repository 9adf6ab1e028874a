// Stand-in for Minecraft's game-test server: runs the registered @GameTest methods in the host's level.
package standin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;

/**
 * Each test gets its own area, a row of them 16 blocks apart far from the player. Its template,
 * namespace:class.template (the method's name when the test names none), is read from
 * data/namespace/structure/class.template.nbt on the classpath; the area it covers is cleared
 * and its blocks placed. A test passes once it calls succeed(); it fails when its template is
 * missing, when it throws, or when it has not succeeded within its timeout while the level ticks.
 */
public final class GameTestRunner {
    /**
     * Each test runs alone in its own area along one row, whereas Minecraft's game-test runner
     * lays tests out in a grid and runs several of them together as a batch.
     */
    private static final BlockPos FIRST_AREA = new BlockPos(4096, 64, 4096);
    private static final int AREA_SPACING = 16;

    /** One test's outcome: its name (namespace:class.method), its template and, when it failed, why. */
    public record Result(String name, ResourceLocation template, boolean passed, String message) {
        @Override
        public String toString() {
            return name + " in " + template + (passed ? ": passed" : ": FAILED: " + message);
        }
    }

    private GameTestRunner() {
    }

    public static List<Result> run(ServerLevel level, List<Class<?>> testClasses) {
        List<Result> results = new ArrayList<>();
        for (Class<?> testClass : testClasses) {
            GameTestHolder holder = testClass.getAnnotation(GameTestHolder.class);
            String namespace = holder == null ? "minecraft" : holder.value();
            String prefix = testClass.getSimpleName().toLowerCase(Locale.ROOT) + ".";
            List<Method> methods = Arrays.stream(testClass.getDeclaredMethods())
                    .filter(method -> method.isAnnotationPresent(GameTest.class))
                    .sorted(Comparator.comparing(Method::getName)).toList();
            for (Method method : methods) {
                BlockPos origin = FIRST_AREA.offset(AREA_SPACING * results.size(), 0, 0);
                String name = namespace + ":" + prefix + method.getName().toLowerCase(Locale.ROOT);
                String template = method.getAnnotation(GameTest.class).template();
                ResourceLocation templateId = ResourceLocation.fromNamespaceAndPath(namespace,
                        prefix + (template.isEmpty() ? method.getName().toLowerCase(Locale.ROOT) : template));
                results.add(runOne(new GameTestInfo(name, level, origin), templateId, method));
            }
        }
        return results;
    }

    private static Result runOne(GameTestInfo info, ResourceLocation template, Method method) {
        try {
            placeTemplate(info.getLevel(), info.getStructureBlockPos(), template);
            Object instance = Modifier.isStatic(method.getModifiers()) ? null
                    : method.getDeclaringClass().getDeclaredConstructor().newInstance();
            method.invoke(instance, new GameTestHelper(info));
        } catch (InvocationTargetException exception) {
            info.fail(exception.getCause());
        } catch (ReflectiveOperationException | IOException exception) {
            info.fail(exception);
        }
        int timeout = method.getAnnotation(GameTest.class).timeoutTicks();
        // The whole test finishes inside this call and only this level is ticked; Minecraft's
        // runner instead advances tests as the server ticks.
        for (int tick = 0; tick < timeout && !info.isDone(); tick++) {
            info.getLevel().tick();
        }
        info.fail(new GameTestAssertException("Did not succeed within " + timeout + " ticks"));
        return new Result(info.getTestName(), template, info.hasSucceeded(), info.hasSucceeded() ? "" : describe(info.getError()));
    }

    /** Clears the area the template covers (its size), then places each of its blocks from its palette. */
    private static void placeTemplate(ServerLevel level, BlockPos origin, ResourceLocation template) throws IOException {
        String path = "data/" + template.getNamespace() + "/structure/" + template.getPath() + ".nbt";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        CompoundTag structure;
        try (InputStream stream = (loader == null ? GameTestRunner.class.getClassLoader() : loader).getResourceAsStream(path)) {
            if (stream == null) {
                throw new FileNotFoundException("Missing test structure: " + template);
            }
            structure = NbtIo.readCompressed(stream, NbtAccounter.unlimitedHeap());
        }
        ListTag size = structure.getList("size", Tag.TAG_INT);
        for (BlockPos pos : BlockPos.betweenClosed(origin, origin.offset(size.getInt(0) - 1, size.getInt(1) - 1, size.getInt(2) - 1))) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        ListTag palette = structure.getList("palette", Tag.TAG_COMPOUND);
        // Only block states are placed. A block's "nbt" data and the template's entities are
        // ignored, whereas Minecraft's structure templates also load block entity data and spawn
        // the entities.
        for (Tag entry : structure.getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) entry;
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            level.setBlock(origin.offset(pos.getInt(0), pos.getInt(1), pos.getInt(2)),
                    NbtUtils.readBlockState(level.registryAccess().lookupOrThrow(Registries.BLOCK),
                            palette.getCompound(block.getInt("state"))), 3);
        }
    }

    private static String describe(Throwable error) {
        if (error instanceof GameTestAssertException) {
            return error.getMessage();
        }
        StackTraceElement[] trace = error.getStackTrace();
        return error + (trace.length > 0 ? " at " + trace[0] : "");
    }
}
