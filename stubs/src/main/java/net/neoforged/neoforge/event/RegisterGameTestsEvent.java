// Stand-in for NeoForge's RegisterGameTestsEvent: only what this mod uses.
package net.neoforged.neoforge.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private final List<Class<?>> testClasses = new ArrayList<>();
    private final List<Method> testMethods = new ArrayList<>();

    /**
     * This stub keeps the class itself; NeoForge registers each method the class declares instead.
     */
    public void register(Class<?> testClass) {
        testClasses.add(testClass);
    }

    public void register(Method testMethod) {
        testMethods.add(testMethod);
    }

    public List<Class<?>> getTestClasses() {
        return Collections.unmodifiableList(testClasses);
    }

    public List<Method> getTestMethods() {
        return Collections.unmodifiableList(testMethods);
    }
}
