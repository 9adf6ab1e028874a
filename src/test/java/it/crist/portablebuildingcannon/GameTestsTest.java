/*
 * Runs the mod's registered game tests through the host's runner. It checks that exactly one test
 * class is registered and that it yields four results, none of them failed, each using the mod's
 * empty template.
 */
package it.crist.portablebuildingcannon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import it.crist.portablebuildingcannon.gametest.PortableBuildingCannonGameTests;

import org.junit.jupiter.api.Test;
import standin.GameHost;
import standin.GameTestRunner;

class GameTestsTest {
    @Test
    void registeredGameTestsAllPass() {
        GameHost host = new GameHost().start(PortableBuildingCannon.class);
        assertEquals(List.of(PortableBuildingCannonGameTests.class), host.gameTestClasses());
        List<GameTestRunner.Result> results = host.runGameTests();
        assertEquals(4, results.size(), results::toString);
        // Failures are joined into a single text so one assertion reports all of them.
        String failures = results.stream().filter(result -> !result.passed())
                .map(GameTestRunner.Result::toString).collect(Collectors.joining("\n"));
        assertTrue(failures.isEmpty(), "game tests failed:\n" + failures);
        for (GameTestRunner.Result result : results) {
            // The result's name is the assertion message, so a mismatch names the game test.
            assertEquals(PortableBuildingCannon.id("portablebuildingcannongametests.empty"), result.template(), result.name());
        }
    }
}
