// Stand-in for Minecraft's game-test server: runs the registered @GameTest methods in the host's level.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.gametest.GameTestHolder;

/**
 * Each test gets its own empty area (templates are not loaded: every area starts as air), a row
 * of them 16 blocks apart far from the player. A test passes once it calls succeed(); it fails
 * when it throws, or when it has not succeeded within its timeout while the level ticks.
 */
public final class GameTestRunner {
    private static final BlockPos FIRST_AREA = new BlockPos(4096, 64, 4096);
    private static final int AREA_SPACING = 16;

    /** One test's outcome: its name (namespace:class.method) and, when it failed, why. */
    public record Result(String name, boolean passed, String message) {
        @Override
        public String toString() {
            return name + (passed ? ": passed" : ": FAILED: " + message);
        }
    }

    private GameTestRunner() {
    }

    public static List<Result> run(ServerLevel level, List<Class<?>> testClasses) {
        List<Result> results = new ArrayList<>();
        for (Class<?> testClass : testClasses) {
            GameTestHolder holder = testClass.getAnnotation(GameTestHolder.class);
            String prefix = (holder == null ? "minecraft" : holder.value()) + ":"
                    + testClass.getSimpleName().toLowerCase(Locale.ROOT) + ".";
            List<Method> methods = Arrays.stream(testClass.getDeclaredMethods())
                    .filter(method -> method.isAnnotationPresent(GameTest.class))
                    .sorted(Comparator.comparing(Method::getName)).toList();
            for (Method method : methods) {
                BlockPos origin = FIRST_AREA.offset(AREA_SPACING * results.size(), 0, 0);
                String name = prefix + method.getName().toLowerCase(Locale.ROOT);
                results.add(runOne(new GameTestInfo(name, level, origin), method));
            }
        }
        return results;
    }

    private static Result runOne(GameTestInfo info, Method method) {
        try {
            Object instance = Modifier.isStatic(method.getModifiers()) ? null
                    : method.getDeclaringClass().getDeclaredConstructor().newInstance();
            method.invoke(instance, new GameTestHelper(info));
        } catch (InvocationTargetException exception) {
            info.fail(exception.getCause());
        } catch (ReflectiveOperationException exception) {
            info.fail(exception);
        }
        int timeout = method.getAnnotation(GameTest.class).timeoutTicks();
        for (int tick = 0; tick < timeout && !info.isDone(); tick++) {
            info.getLevel().tick();
        }
        info.fail(new GameTestAssertException("Did not succeed within " + timeout + " ticks"));
        return new Result(info.getTestName(), info.hasSucceeded(), info.hasSucceeded() ? "" : describe(info.getError()));
    }

    private static String describe(Throwable error) {
        if (error instanceof GameTestAssertException) {
            return error.getMessage();
        }
        StackTraceElement[] trace = error.getStackTrace();
        return error + (trace.length > 0 ? " at " + trace[0] : "");
    }
}
