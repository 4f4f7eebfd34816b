/*
 * Checks NamingConventions: full-word method names pass validation, suggestStandardizedName keeps
 * "loadModel" but turns a perform prefix into execute, and getter and setter names come out
 * camel-cased from snake_case and camelCase input.
 */
package ai.elvania.reinforcemc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NamingConventionsTest {
    @Test
    void fullWordsAreNoAbbreviations() {
        assertTrue(NamingConventions.validateMethodName("getPerformanceMetrics").isValid());
        assertTrue(NamingConventions.validateMethodName("createImplementation").isValid());
    }

    @Test
    void camelCaseNamesKeepTheirWordBoundaries() {
        assertEquals("loadModel", NamingConventions.suggestStandardizedName("loadModel"));
        assertEquals("executeJump", NamingConventions.suggestStandardizedName("performJump"));
        assertEquals("getLearningRate", NamingConventions.generateGetterName("learning_rate"));
        assertEquals("setLearningRate", NamingConventions.generateSetterName("learningRate"));
    }
}
