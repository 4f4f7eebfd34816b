/*
 * Runs a fully connected network with two hidden layers: input to hidden1 to hidden2 to output,
 * with ReLU on the hidden layers and an independent sigmoid on each output. The hidden and input
 * sizes come from NetworkConfiguration, while the output size is fixed at construction. The
 * instance registers itself as a listener on the TrainingConfiguration singleton and rebuilds its
 * weights only when the total input size changes. predict and forwardPassWithState compute the
 * same forward pass, and the second also keeps every activation. Export, loading and weight
 * statistics are handed to NetworkDataManager, and results are copied into the nested subclasses.
 */
package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.config.TrainingConfiguration;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Implementing Consumer lets the instance be passed to addChangeListener, with accept serving as
 * the callback.
 */
public class NeuralNetwork implements Consumer<TrainingConfiguration> {
    /**
     * Fixed for the object's lifetime, unlike the input and hidden sizes, which follow the
     * configuration.
     */
    private final int outputSize;
    private final NetworkConfiguration networkConfig;
    private final NetworkDataManager dataManager;
    
    // Neural network weights and biases
    public float[][] weights1, weights2, weights3;
    /**
     * Weight matrices are indexed [source unit][target unit], so weights1 has one row per input.
     * initializeNetwork replaces these public arrays with new ones, so anyone holding an earlier
     * reference keeps the old arrays.
     */
    public float[] biases1, biases2, biases3;
    
    // Activations captured during a forward pass
    public static class NetworkState {
        /**
         * The constructor allocates zero-filled arrays, so a state returned for a rejected input
         * holds only zeros. input and output are later replaced, while hidden1 and hidden2 are
         * filled in place.
         */
        public float[] input;
        public float[] hidden1;
        public float[] hidden2;
        public float[] output;
        
        public NetworkState(int inputSize, int hidden1Size, int hidden2Size, int outputSize) {
            this.input = new float[inputSize];
            this.hidden1 = new float[hidden1Size];
            this.hidden2 = new float[hidden2Size];
            this.output = new float[outputSize];
        }
    }
    
    // Feature group sizes
    public static final int PLAYER_FEATURES = 80;
    public static final int STATS_FEATURES = 22;
    public static final int ENVIRONMENT_FEATURES = 38;
    public static final int COMBAT_FEATURES = 40;
    
    /**
     * networkConfig must be created before the listener is registered, because accept reads it.
     * Registration leaves a reference to this object in the singleton.
     */
    public NeuralNetwork(int outputSize) {
        this.outputSize = outputSize;
        this.networkConfig = new NetworkConfiguration();
        this.dataManager = new NetworkDataManager();
        
        // Register as configuration observer
        TrainingConfiguration.getInstance().addChangeListener(this);
        
        // Initialize network
        initializeNetwork();
    }

    /**
     * Observer method triggered when TrainingConfiguration changes
     * Reinitializes the network only when the input size changes
     */
    @Override
    public void accept(TrainingConfiguration newConfig) {
        ReinforceMC.LOGGER.info("Neural network architecture update triggered");

        // Store old input size to detect changes
        int oldInputSize = networkConfig.getTotalInputSize();

        // Recalculate architecture (this will update internal input size)
        networkConfig.updateInputSizes();
        networkConfig.updateArchitecture();

        // Check if input size actually changed
        int newInputSize = networkConfig.getTotalInputSize();

        if (oldInputSize != newInputSize) {
            ReinforceMC.LOGGER.warn("CRITICAL: Input size changed from {} to {} - reinitializing network", oldInputSize, newInputSize);
            reinitializeNetwork();
        } else {
            ReinforceMC.LOGGER.info("Input size unchanged ({}), preserving weights", newInputSize);
        }
    }
    
    /**
     * Complete reinitialization of the network with fresh weights
     */
    public void reinitializeNetwork() {
        ReinforceMC.LOGGER.warn("Completely reinitializing neural network due to architecture change");
        initializeNetwork();
    }
    
    /**
     * Initialize network with current architecture
     */
    public void initializeNetwork() {
        // Every call allocates fresh arrays at the current sizes and hands them to the
        // configuration to fill. With input 200 and hidden1 128, for instance, weights1 becomes
        // 200 by 128.
        int totalInputSize = networkConfig.getTotalInputSize();
        int hiddenLayer1Size = networkConfig.getHiddenLayer1Size();
        int hiddenLayer2Size = networkConfig.getHiddenLayer2Size();
        
        // Initialize matrices
        weights1 = new float[totalInputSize][hiddenLayer1Size];
        biases1 = new float[hiddenLayer1Size];
        weights2 = new float[hiddenLayer1Size][hiddenLayer2Size];
        biases2 = new float[hiddenLayer2Size];
        weights3 = new float[hiddenLayer2Size][outputSize];
        biases3 = new float[outputSize];
        
        // Initialize weights using configuration
        networkConfig.initializeNetworkWeights(weights1, biases1, weights2, biases2, weights3, biases3);
    }
    
    /**
     * Failure never throws to the caller. A length mismatch or any exception during the pass
     * returns a zero vector of outputSize.
     */
    public float[] predict(float[] input) {
        int totalInputSize = networkConfig.getTotalInputSize();
        int hiddenLayer1Size = networkConfig.getHiddenLayer1Size();
        int hiddenLayer2Size = networkConfig.getHiddenLayer2Size();
        
        if (input.length != totalInputSize) {
            ReinforceMC.LOGGER.error("Input size mismatch: expected {}, got {}", totalInputSize, input.length);
            return new float[outputSize];
        }
        
        // The try also covers normalization. The caller's array is passed to normalizeInput
        // directly, while forwardPassWithState passes a clone.
        try {
            // Normalize input using configuration
            input = networkConfig.normalizeInput(input);

            // Forward pass with ReLU activations
            float[] hidden1 = new float[hiddenLayer1Size];

            // Each unit j is relu(biases1[j] + sum over i of input[i] * weights1[i][j]), reading
            // one column of the matrix per unit.
            for (int j = 0; j < hiddenLayer1Size; j++) {
                float sum = biases1[j];
                for (int i = 0; i < totalInputSize; i++) {
                    sum += input[i] * weights1[i][j];
                }
                hidden1[j] = relu(sum);
            }

            float[] hidden2 = new float[hiddenLayer2Size];

            for (int j = 0; j < hiddenLayer2Size; j++) {
                float sum = biases2[j];
                for (int i = 0; i < hiddenLayer1Size; i++) {
                    sum += hidden1[i] * weights2[i][j];
                }
                hidden2[j] = relu(sum);
            }

            float[] output = new float[outputSize];
            // The output layer has no ReLU, so raw sums may be negative before the sigmoid.
            for (int j = 0; j < outputSize; j++) {
                float sum = biases3[j];
                for (int i = 0; i < hiddenLayer2Size; i++) {
                    sum += hidden2[i] * weights3[i][j];
                }
                output[j] = sum;
            }

            // Apply sigmoid to outputs
            return sigmoid(output);
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error during neural network prediction: ", e);
            return new float[outputSize];
        }
    }
    
    /**
     * This is the same computation as predict, but a length mismatch returns the zero-filled state
     * with nothing logged. There is no try/catch, so exceptions from normalization or indexing
     * reach the caller. On mismatch the output stays at zeros rather than sigmoid(0) = 0.5.
     */
    public NetworkState forwardPassWithState(float[] input) {
        int totalInputSize = networkConfig.getTotalInputSize();
        int hiddenLayer1Size = networkConfig.getHiddenLayer1Size();
        int hiddenLayer2Size = networkConfig.getHiddenLayer2Size();
        
        NetworkState state = new NetworkState(totalInputSize, hiddenLayer1Size, hiddenLayer2Size, outputSize);
        
        if (input.length != totalInputSize) {
            return state;
        }
        
        // Use configuration for input normalization
        state.input = networkConfig.normalizeInput(input.clone());
        
        // Layer 1
        for (int j = 0; j < hiddenLayer1Size; j++) {
            float sum = biases1[j];
            for (int i = 0; i < totalInputSize; i++) {
                sum += state.input[i] * weights1[i][j];
            }
            state.hidden1[j] = relu(sum);
        }
        
        // Layer 2
        for (int j = 0; j < hiddenLayer2Size; j++) {
            float sum = biases2[j];
            for (int i = 0; i < hiddenLayer1Size; i++) {
                sum += state.hidden1[i] * weights2[i][j];
            }
            state.hidden2[j] = relu(sum);
        }
        
        // Output layer
        float[] rawOutput = new float[outputSize];
        for (int j = 0; j < outputSize; j++) {
            float sum = biases3[j];
            for (int i = 0; i < hiddenLayer2Size; i++) {
                sum += state.hidden2[i] * weights3[i][j];
            }
            rawOutput[j] = sum;
        }
        
        // Apply sigmoid activation to output
        state.output = sigmoid(rawOutput);

        return state;
    }

    
    /**
     * Returns the largest entry. Because the search starts at 0, an empty array or one with only
     * negative entries gives 0. For example, [0.2, 0.7, 0.4] gives 0.7.
     */
    public float calculateValue(float[] actionProbabilities) {
        float maxProb = 0;
        for (float prob : actionProbabilities) {
            if (prob > maxProb) {
                maxProb = prob;
            }
        }
        return maxProb;
    }
    
    // Activation functions
    public float relu(float x) {
        return Math.max(0, x);
    }
    
    /**
     * At exactly 0 the derivative is taken as 0, matching relu(0) = 0.
     */
    public float reluDerivative(float x) {
        return x > 0 ? 1 : 0;
    }
    
    /**
     * Each output is squashed on its own into the range 0 to 1, so the values do not sum to 1. For
     * example, raw 0 gives 0.5 and raw 2 gives about 0.881.
     */
    private float[] sigmoid(float[] input) {
        float[] output = new float[input.length];
        for (int i = 0; i < input.length; i++) {
            // The sum is computed in double. For a very negative input such as -1000, exp(1000)
            // becomes Infinity and the result is 0 rather than NaN.
            output[i] = (float)(1.0 / (1.0 + Math.exp(-input[i])));
        }
        return output;
    }
    
    /**
     * Subtracting the maximum keeps every exponent at or below 0, so exp cannot overflow. For [1,
     * 2, 3]: max 3, exps 0.135, 0.368, 1, sum 1.503, result about 0.090, 0.245, 0.665.
     */
    private float[] softmax(float[] input) {
        float[] output = new float[input.length];
        float max = Float.NEGATIVE_INFINITY;
        
        // Find maximum for numerical stability
        for (float value : input) {
            if (value > max) {
                max = value;
            }
        }
        
        // Compute exp(x_i - max) and sum
        float sum = 0;
        for (int i = 0; i < input.length; i++) {
            output[i] = (float) Math.exp(input[i] - max);
            sum += output[i];
        }
        
        // Normalize by sum
        if (sum > 0) {
            // An empty input gives a sum of 0, and the fill below then touches nothing, so an
            // empty array is returned. A NaN sum also fails the test and yields the uniform
            // fallback.
            for (int i = 0; i < output.length; i++) {
                output[i] /= sum;
            }
        } else {
            // Fallback: uniform distribution
            Arrays.fill(output, 1.0f / output.length);
        }
        
        return output;
    }
    
    // Configuration access methods
    public int getOutputSize() {
        return outputSize;
    }
    
    public int getTotalInputSize() {
        return networkConfig.getTotalInputSize();
    }
    
    /**
     * These getters read the configuration on each call, so they show the latest update.
     */
    public int getScreenshotFeatures() {
        return networkConfig.getScreenshotFeatures();
    }
    
    public int getMobFeatures() {
        return networkConfig.getMobFeatures();
    }

    // =============================================================================================
    // DATA MANAGEMENT METHODS - Delegated to NetworkDataManager
    // =============================================================================================
    
    /**
     * Export network data for serialization
     */
    public NetworkData exportData() {
        // Copy into the deprecated NetworkData type
        NetworkDataManager.NetworkData rawData = dataManager.exportData(weights1, biases1, weights2, biases2, weights3, biases3, outputSize);
        // The manager returns its own NetworkData type. Its fields are copied into the nested
        // subclass so callers keep receiving NeuralNetwork.NetworkData.
        NetworkData compatibleData = new NetworkData();
        copyNetworkData(rawData, compatibleData);
        return compatibleData;
    }
    
    /**
     * Load network data from serialized form
     */
    public void loadFromData(NetworkData data) {
        // The manager receives the live arrays. A false result only logs a warning and does not
        // throw.
        boolean success = dataManager.loadFromData(data, weights1, biases1, weights2, biases2, weights3, biases3, outputSize);
        if (!success) {
            ReinforceMC.LOGGER.warn("Failed to load network data, keeping current weights");
        }
    }
    
    /**
     * Calculate current sum of all weights in the network
     */
    public float calculateCurrentWeightsSum() {
        return dataManager.calculateCurrentWeightsSum(weights1, biases1, weights2, biases2, weights3, biases3);
    }
    
    /**
     * Update weight monitoring
     */
    public void updateWeightMonitoring() {
        dataManager.updateWeightMonitoring(weights1, biases1, weights2, biases2, weights3, biases3);
    }
    
    /**
     * Get weight statistics for display purposes
     */
    public WeightStats getWeightStats() {
        // Copy into the deprecated WeightStats type
        NetworkDataManager.WeightStats rawStats = dataManager.getWeightStats(weights1, biases1, weights2, biases2, weights3, biases3);
        // Same conversion as exportData, applied to the statistics type.
        WeightStats compatibleStats = new WeightStats();
        copyWeightStats(rawStats, compatibleStats);
        return compatibleStats;
    }
    
    /**
     * Utility method to clone a 2D float array
     */
    public float[][] cloneMatrix(float[][] matrix) {
        return dataManager.cloneMatrix(matrix);
    }
    
    // =============================================================================================
    // COMPATIBILITY CLASSES
    // =============================================================================================
    
    /**
     * Serializable data structure for neural network parameters
     */
    @Deprecated
    public static class NetworkData extends NetworkDataManager.NetworkData {
    }
    
    /**
     * Weight statistics structure
     */
    @Deprecated
    public static class WeightStats extends NetworkDataManager.WeightStats {
    }
    
    // =============================================================================================
    // CONVERSION HELPERS
    // =============================================================================================
    
    private void copyNetworkData(NetworkDataManager.NetworkData source, NetworkData target) {
        // Plain assignments copy array references, so the returned object shares the arrays the
        // manager produced. Each matrix is carried as a flat array plus its row and column counts.
        target.outputSize = source.outputSize;
        target.biases1 = source.biases1;
        target.biases2 = source.biases2;
        target.biases3 = source.biases3;
        target.weights1Flat = source.weights1Flat;
        target.weights1Rows = source.weights1Rows;
        target.weights1Cols = source.weights1Cols;
        target.weights2Flat = source.weights2Flat;
        target.weights2Rows = source.weights2Rows;
        target.weights2Cols = source.weights2Cols;
        target.weights3Flat = source.weights3Flat;
        target.weights3Rows = source.weights3Rows;
        target.weights3Cols = source.weights3Cols;
    }
    
    private void copyWeightStats(NetworkDataManager.WeightStats source, WeightStats target) {
        // Only scalar fields, so the target holds independent values.
        target.currentWeightsSum = source.currentWeightsSum;
        target.totalWeightChange = source.totalWeightChange;
        target.updateCount = source.updateCount;
        target.averageChangePerUpdate = source.averageChangePerUpdate;
    }
}
