package ai.elvania.reinforcemc.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Utility class for enforcing consistent naming conventions throughout the ReinforceMC codebase.
 * Provides validation methods and helpers for standardized method naming patterns.
 */
public class NamingConventions {
    
    // Naming pattern validation
    private static final Pattern CAMEL_CASE_PATTERN = Pattern.compile("^[a-z][a-zA-Z0-9]*$");
    /**
     * A trailing or repeated underscore still matches, as in "MAX_" or "A__B"; a leading digit or
     * underscore does not.
     */
    private static final Pattern CONSTANT_PATTERN = Pattern.compile("^[A-Z][A-Z0-9_]*$");
    private static final Pattern CLASS_NAME_PATTERN = Pattern.compile("^[A-Z][a-zA-Z0-9]*$");
    /**
     * Each dot-separated segment must start with a lowercase letter. "ai.elvania.reinforcemc"
     * matches; an empty segment or any uppercase letter fails.
     */
    private static final Pattern PACKAGE_NAME_PATTERN = Pattern.compile("^[a-z][a-z0-9]*(\\.[a-z][a-z0-9]*)*$");
    
    /**
     * Enumeration of standard method types with their recommended prefixes
     */
    public enum MethodType {
        GETTER("get", "Accessor method for retrieving values"),
        SETTER("set", "Mutator method for setting values"),
        BOOLEAN_GETTER("is", "Boolean accessor method"),
        UPDATER("update", "Method for updating existing state"),
        HANDLER("handle", "Event or error handling method"),
        PROCESSOR("process", "Data processing method"),
        EXECUTOR("execute", "Action execution method"),
        INITIALIZER("init", "Initialization method"),
        FINALIZER("cleanup", "Cleanup/finalization method"),
        VALIDATOR("validate", "Validation method"),
        CALCULATOR("calculate", "Calculation method"),
        FORMATTER("format", "Formatting method"),
        CONVERTER("convert", "Type conversion method"),
        BUILDER("build", "Object construction method"),
        FACTORY("create", "Factory method for object creation"),
        /**
         * An empty prefix means getStandardizedMethodName adds no verb and
         * getNamingConventionSummary leaves this type out.
         */
        UTILITY("", "Utility method with descriptive name");
        
        private final String prefix;
        private final String description;
        
        MethodType(String prefix, String description) {
            this.prefix = prefix;
            this.description = description;
        }
        
        public String getPrefix() {
            return prefix;
        }
        
        public String getDescription() {
            return description;
        }
    }
    
    /**
     * Standard suffixes for method variants
     */
    private static final Set<String> STANDARD_SUFFIXES = new HashSet<>();
    
    /**
     * Standard method name replacements for common cases
     */
    private static final Map<String, String> STANDARD_REPLACEMENTS = new HashMap<>();

    /**
     * Common domain-specific patterns
     */
    private static final Map<String, List<String>> DOMAIN_PATTERNS = new HashMap<>();
    
    /**
     * Validation result for naming convention checks
     */
    public static class ValidationResult {
        private final boolean isValid;
        private final List<String> issues;
        private final List<String> suggestions;
        
        /**
         * Both lists are copied here and again in the getters, so a result cannot be changed after
         * it is built.
         */
        public ValidationResult(boolean isValid, List<String> issues, List<String> suggestions) {
            this.isValid = isValid;
            this.issues = new ArrayList<>(issues);
            this.suggestions = new ArrayList<>(suggestions);
        }
        
        public boolean isValid() {
            return isValid;
        }
        
        public List<String> getIssues() {
            return new ArrayList<>(issues);
        }
        
        public List<String> getSuggestions() {
            return new ArrayList<>(suggestions);
        }
        
        public String getFormattedReport() {
            StringBuilder report = new StringBuilder();
            report.append("Validation: ").append(isValid ? "PASSED" : "FAILED").append("\n");
            
            if (!issues.isEmpty()) {
                report.append("Issues:\n");
                for (String issue : issues) {
                    report.append("  - ").append(issue).append("\n");
                }
            }
            
            if (!suggestions.isEmpty()) {
                report.append("Suggestions:\n");
                for (String suggestion : suggestions) {
                    report.append("  + ").append(suggestion).append("\n");
                }
            }
            
            return report.toString();
        }
    }
    
    static {
        // Initialize standard suffixes
        STANDARD_SUFFIXES.add("Async");
        STANDARD_SUFFIXES.add("Safely");
        STANDARD_SUFFIXES.add("AndWait");
        STANDARD_SUFFIXES.add("IfPresent");
        STANDARD_SUFFIXES.add("OrDefault");
        STANDARD_SUFFIXES.add("FromCache");
        STANDARD_SUFFIXES.add("ToFormat");
        STANDARD_SUFFIXES.add("WithValidation");
        
        // Initialize standard replacements for common inconsistencies
        STANDARD_REPLACEMENTS.put("doAction", "executeAction");
        // Keys are exact, case-sensitive full names checked before any normalisation. "do_action"
        // misses this table and ends up as "action" through the do-prefix rule.
        STANDARD_REPLACEMENTS.put("performAction", "executeAction");
        STANDARD_REPLACEMENTS.put("runAction", "executeAction");
        
        STANDARD_REPLACEMENTS.put("trainModel", "trainNeuralNetwork");
        STANDARD_REPLACEMENTS.put("trainNN", "trainNeuralNetwork");
        STANDARD_REPLACEMENTS.put("doTraining", "executeTraining");
        
        STANDARD_REPLACEMENTS.put("getStats", "getStatistics");
        STANDARD_REPLACEMENTS.put("fetchStats", "getStatistics");
        STANDARD_REPLACEMENTS.put("retrieveStats", "getStatistics");
        
        STANDARD_REPLACEMENTS.put("getConfig", "getConfiguration");
        STANDARD_REPLACEMENTS.put("setConfig", "setConfiguration");
        STANDARD_REPLACEMENTS.put("loadConfig", "loadConfiguration");
        STANDARD_REPLACEMENTS.put("saveConfig", "saveConfiguration");
        
        STANDARD_REPLACEMENTS.put("getParams", "getParameters");
        STANDARD_REPLACEMENTS.put("setParams", "setParameters");
        STANDARD_REPLACEMENTS.put("updateParams", "updateParameters");
        
        STANDARD_REPLACEMENTS.put("checkPerf", "checkPerformance");
        STANDARD_REPLACEMENTS.put("monitorPerf", "monitorPerformance");
        STANDARD_REPLACEMENTS.put("getPerf", "getPerformance");
        
        STANDARD_REPLACEMENTS.put("onError", "handleError");
        STANDARD_REPLACEMENTS.put("processError", "handleError");
        STANDARD_REPLACEMENTS.put("dealWithError", "handleError");
        
        STANDARD_REPLACEMENTS.put("runAsync", "executeAsync");
        STANDARD_REPLACEMENTS.put("doAsync", "executeAsync");
        STANDARD_REPLACEMENTS.put("performAsync", "executeAsync");
        
        // Neural Network related patterns
        List<String> nnPatterns = new ArrayList<>();
        nnPatterns.add("trainNeuralNetwork");
        nnPatterns.add("updateNeuralNetwork");
        nnPatterns.add("resetNeuralNetwork");
        nnPatterns.add("saveNeuralNetwork");
        nnPatterns.add("loadNeuralNetwork");
        // Domain keys are lowercase with underscores. getDomainPatterns lowercases its argument,
        // so "Neural_Network" finds this list but "neuralNetwork" does not.
        DOMAIN_PATTERNS.put("neural_network", nnPatterns);
        
        // Action related patterns
        List<String> actionPatterns = new ArrayList<>();
        actionPatterns.add("executeAction");
        actionPatterns.add("simulateInput");
        actionPatterns.add("scheduleAction");
        actionPatterns.add("cancelAction");
        actionPatterns.add("validateAction");
        DOMAIN_PATTERNS.put("action", actionPatterns);
        
        // Performance related patterns
        List<String> perfPatterns = new ArrayList<>();
        perfPatterns.add("updateStatistics");
        perfPatterns.add("getPerformanceMetrics");
        perfPatterns.add("resetStatistics");
        perfPatterns.add("formatPerformanceData");
        perfPatterns.add("calculateAverages");
        DOMAIN_PATTERNS.put("performance", perfPatterns);
        
        // Configuration related patterns
        List<String> configPatterns = new ArrayList<>();
        configPatterns.add("loadConfiguration");
        configPatterns.add("saveConfiguration");
        configPatterns.add("validateConfiguration");
        configPatterns.add("resetToDefaults");
        configPatterns.add("applyConfiguration");
        DOMAIN_PATTERNS.put("configuration", configPatterns);
    }
    
    /**
     * Validates if a method name follows camelCase convention
     */
    public static boolean isValidCamelCase(String methodName) {
        if (methodName == null || methodName.isEmpty()) {
            return false;
        }
        return CAMEL_CASE_PATTERN.matcher(methodName).matches();
    }
    
    /**
     * Validates if a constant name follows UPPER_SNAKE_CASE convention
     */
    public static boolean isValidConstantName(String constantName) {
        if (constantName == null || constantName.isEmpty()) {
            return false;
        }
        return CONSTANT_PATTERN.matcher(constantName).matches();
    }
    
    /**
     * Validates if a class name follows PascalCase convention
     */
    public static boolean isValidClassName(String className) {
        if (className == null || className.isEmpty()) {
            return false;
        }
        return CLASS_NAME_PATTERN.matcher(className).matches();
    }
    
    /**
     * Generates a standardized method name based on method type and target
     */
    public static String getStandardizedMethodName(MethodType type, String objectName, String purpose) {
        // The type must be non-null. Each name part passes through capitalize, which keeps
        // everything after the first letter: GETTER with "learning_rate" gives "getLearningRate".
        StringBuilder standardName = new StringBuilder();
        
        if (!type.getPrefix().isEmpty()) {
            standardName.append(type.getPrefix());
        }
        
        if (objectName != null && !objectName.isEmpty()) {
            standardName.append(capitalize(toCamelCase(objectName)));
        }
        
        if (purpose != null && !purpose.isEmpty()) {
            standardName.append(capitalize(toCamelCase(purpose)));
        }
        
        return standardName.toString();
    }
    
    /**
     * Suggests a standardized name for a given method name
     */
    public static String suggestStandardizedName(String currentName) {
        if (currentName == null || currentName.isEmpty()) {
            return currentName;
        }
        
        // Check for direct replacements first
        String replacement = STANDARD_REPLACEMENTS.get(currentName);
        // A table hit is returned as is, without the normalisation and verb rules below.
        if (replacement != null) {
            return replacement;
        }
        
        // Apply transformations based on patterns
        String suggested = currentName;
        
        // Normalize to camelCase
        suggested = toCamelCase(suggested);
        
        // Apply common verb transformations
        suggested = applyCommonTransformations(suggested);
        
        // Names outside the table go through toCamelCase first, which keeps inner capitals.
        // "loadModel" comes back as "loadModel", "do_save" as "save" and "perform-jump" as
        // "executeJump".
        return suggested;
    }
    
    /**
     * Gets domain-specific naming patterns
     */
    public static List<String> getDomainPatterns(String domain) {
        // A null domain throws NullPointerException. A known domain returns the stored list
        // itself, so changes a caller makes to it persist. An unknown domain gets a new empty
        // list.
        return DOMAIN_PATTERNS.getOrDefault(domain.toLowerCase(), new ArrayList<>());
    }
    
    /**
     * Validates method naming according to project conventions
     */
    public static ValidationResult validateMethodName(String methodName) {
        List<String> issues = new ArrayList<>();
        List<String> suggestions = new ArrayList<>();
        
        if (methodName == null || methodName.isEmpty()) {
            issues.add("Method name cannot be null or empty");
            return new ValidationResult(false, issues, suggestions);
        }
        
        // Check camelCase convention
        if (!isValidCamelCase(methodName)) {
            issues.add("Method name should follow camelCase convention");
            suggestions.add("Convert to camelCase: " + toCamelCase(methodName));
        }
        
        // Check for standard patterns
        String suggested = suggestStandardizedName(methodName);
        // A suggestion alone never fails validation. Only entries in issues set isValid to false.
        if (!suggested.equals(methodName)) {
            suggestions.add("Consider standardized name: " + suggested);
        }
        
        // Check for common issues
        if (methodName.length() < 3) {
            // Names of 3 to 40 characters pass this check; "go" and a 41-character name each add
            // an issue.
            issues.add("Method name is too short, should be more descriptive");
        } else if (methodName.length() > 40) {
            issues.add("Method name is too long, consider breaking into smaller methods");
        }
        
        // Check for abbreviations that should be expanded
        if (containsCommonAbbreviations(methodName)) {
            issues.add("Consider expanding abbreviations for better readability");
            suggestions.add("Expand abbreviations: " + expandAbbreviations(methodName));
        }
        
        // The result is valid only when the camelCase, length and abbreviation checks all add no
        // issue.
        boolean isValid = issues.isEmpty();
        return new ValidationResult(isValid, issues, suggestions);
    }
    
    /**
     * Converts a string to camelCase
     */
    public static String toCamelCase(String input) {
        // Null and empty inputs are returned unchanged.
        if (input == null || input.isEmpty()) {
            return input;
        }
        
        // Split by common delimiters
        String[] parts = input.split("[_\\-\\s]+");
        // Splitting only happens at '_', '-' and whitespace; a part in capitals only is lowercased
        // and a camelCase part keeps its inner capitals. "MAX_BATCH_SIZE" gives "maxBatchSize",
        // and "getStats" stays "getStats". A leading delimiter leaves an empty first part, so
        // "_foo" gives "Foo".
        StringBuilder result = new StringBuilder();
        
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (!part.isEmpty()) {
                if (part.equals(part.toUpperCase())) {
                    part = part.toLowerCase();
                }
                if (i == 0) {
                    result.append(part.substring(0, 1).toLowerCase()).append(part.substring(1));
                } else {
                    result.append(capitalize(part));
                }
            }
        }
        
        return result.toString();
    }
    
    /**
     * Capitalizes the first letter of a string and keeps the rest
     */
    public static String capitalize(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        // The rest of the string is kept, so "learningRate" becomes "LearningRate".
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }
    
    /**
     * Applies common transformations to method names
     */
    private static String applyCommonTransformations(String methodName) {
        // This runs after toCamelCase, so the name is in its camelCase form here.
        String result = methodName;
        
        // Fix common prefixes
        if (result.startsWith("do") && result.length() > 2 && Character.isUpperCase(result.charAt(2))) {
            // The prefix is stripped only when a capital follows, so "download" is kept and
            // "doSave" becomes "save".
            result = result.substring(2);
            result = result.substring(0, 1).toLowerCase() + result.substring(1);
        }
        
        // Apply verb transformations
        result = result.replaceAll("^perform([A-Z])", "execute$1");
        result = result.replaceAll("^run([A-Z])", "execute$1");
        
        return result;
    }
    
    /**
     * Checks if method name contains common abbreviations
     */
    private static boolean containsCommonAbbreviations(String methodName) {
        // Matching is case-sensitive and counts an abbreviation only where no lowercase letter
        // follows it, so "getStatsCount" is flagged but "getstats" and "getPerformance" are not.
        String[] abbreviations = {"Cfg", "Perf", "Stats", "Params", "Impl", "Mgr", "Svc"};
        
        for (String abbr : abbreviations) {
            if (methodName.matches(".*" + abbr + "(?![a-z]).*")) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Expands common abbreviations in method names
     */
    private static String expandAbbreviations(String methodName) {
        String result = methodName;
        
        // Each replace rewrites every occurrence in the whole string, one abbreviation at a time
        // in this order; Perf and Impl only where no lowercase letter follows, as in the full words.
        result = result.replace("Cfg", "Configuration");
        result = result.replaceAll("Perf(?![a-z])", "Performance");
        result = result.replace("Stats", "Statistics");
        result = result.replace("Params", "Parameters");
        result = result.replaceAll("Impl(?![a-z])", "Implementation");
        result = result.replace("Mgr", "Manager");
        result = result.replace("Svc", "Service");
        
        return result;
    }
    
    /**
     * Generates appropriate getter name for a field
     */
    public static String generateGetterName(String fieldName) {
        return getStandardizedMethodName(MethodType.GETTER, fieldName, null);
    }
    
    /**
     * Generates appropriate setter name for a field
     */
    public static String generateSetterName(String fieldName) {
        return getStandardizedMethodName(MethodType.SETTER, fieldName, null);
    }
    
    /**
     * Generates appropriate boolean getter name for a field
     */
    public static String generateBooleanGetterName(String fieldName) {
        return getStandardizedMethodName(MethodType.BOOLEAN_GETTER, fieldName, null);
    }
    
    /**
     * Validates and logs naming convention violations
     */
    public static void validateAndLogMethodNaming(String className, String methodName) {
        ValidationResult result = validateMethodName(methodName);
        
        if (!result.isValid()) {
            // No throwable is passed and the severity is LOW, so the violation is logged only at
            // debug level and counted under CONFIGURATION. The report carries embedded newlines.
            ErrorHandler.getInstance().handleLowPriorityError(
                ErrorHandler.ErrorCategory.CONFIGURATION,
                String.format("Naming convention violation in %s.%s: %s", 
                    className, methodName, result.getFormattedReport()),
                null
            );
        }
    }
    
    /**
     * Gets naming convention guidelines as a formatted string
     */
    public static String getNamingConventionSummary() {
        StringBuilder summary = new StringBuilder();
        
        summary.append("ReinforceMC Naming Conventions:\n");
        summary.append("- Method names: camelCase (e.g., executeAction, updateParameters)\n");
        summary.append("- Class names: PascalCase (e.g., NeuralNetwork, ActionExecutor)\n");
        summary.append("- Constants: UPPER_SNAKE_CASE (e.g., MAX_BATCH_SIZE, DEFAULT_LEARNING_RATE)\n");
        summary.append("- Package names: lowercase.separated (e.g., ai.elvania.reinforcemc)\n");
        
        summary.append("\nMethod Type Prefixes:\n");
        for (MethodType type : MethodType.values()) {
            // Only types with a non-empty prefix are listed, which leaves out UTILITY.
            if (!type.getPrefix().isEmpty()) {
                summary.append(String.format("- %s: %s (%s)\n", 
                    type.name(), type.getPrefix(), type.getDescription()));
            }
        }
        
        return summary.toString();
    }
}
