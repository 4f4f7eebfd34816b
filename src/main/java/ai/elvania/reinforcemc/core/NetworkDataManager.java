/*
 * Converts a three-layer network's weight matrices and bias vectors to and from a serializable
 * snapshot, and tracks how the network's total absolute weight changes over time. exportData
 * copies the caller's arrays into a NetworkData, with each matrix flattened row by row.
 * loadFromData checks the snapshot's shapes, rebuilds the matrices and copies them into the
 * caller's existing arrays. The three tracking fields are shared state: updateWeightMonitoring
 * updates them, loadFromData also calls it, and getWeightStats reads them back.
 */
package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;

import java.io.Serializable;

public class NetworkDataManager {
    
    // Отслеживание изменений весов
    private float lastWeightsSum = 0.0f;
    private long weightsUpdateCount = 0;
    private float totalWeightChange = 0.0f;
    
    /**
     * Each matrix is kept as a row-major flat array plus its row and column counts, which
     * reconstructMatrix needs to restore the shape.
     */
    public static class NetworkData implements Serializable {
        private static final long serialVersionUID = 2L;
        public int outputSize;
        public float[] biases1;
        public float[] biases2;
        public float[] biases3;
        
        public float[] weights1Flat;
        public int weights1Rows;
        public int weights1Cols;
        
        public float[] weights2Flat;
        public int weights2Rows;
        public int weights2Cols;
        
        public float[] weights3Flat;
        public int weights3Rows;
        public int weights3Cols;
    }
    
    /**
     * Snapshot of the tracking state: the sum is recomputed from the arrays passed to
     * getWeightStats, and the other fields are copied from this manager.
     */
    public static class WeightStats {
        public float currentWeightsSum;
        public float totalWeightChange;
        public long updateCount;
        public float averageChangePerUpdate;
    }
    
    /**
     * Biases are cloned and matrices are flattened into new arrays, so later training does not
     * alter the snapshot. Every matrix needs at least one row, because its column count is taken
     * from row 0.
     */
    public NetworkData exportData(float[][] weights1, float[] biases1, 
                                float[][] weights2, float[] biases2, 
                                float[][] weights3, float[] biases3, 
                                int outputSize) {
        NetworkData data = new NetworkData();
        data.outputSize = outputSize;
        data.biases1 = biases1.clone();
        data.biases2 = biases2.clone();
        data.biases3 = biases3.clone();
        
        data.weights1Flat = flattenMatrix(weights1);
        data.weights1Rows = weights1.length;
        data.weights1Cols = weights1[0].length;
        
        data.weights2Flat = flattenMatrix(weights2);
        data.weights2Rows = weights2.length;
        data.weights2Cols = weights2[0].length;
        
        data.weights3Flat = flattenMatrix(weights3);
        data.weights3Rows = weights3.length;
        data.weights3Cols = weights3[0].length;
        
        return data;
    }
    
    public boolean loadFromData(NetworkData data, float[][] weights1, float[] biases1,
                              float[][] weights2, float[] biases2,
                              float[][] weights3, float[] biases3,
                              int outputSize) {
        // The output size and every matrix's shape must match exactly: a model saved under another
        // input or hidden layer configuration is not loaded. Each flat array's length is checked
        // when its matrix is rebuilt.
        if (data == null || data.outputSize != outputSize
                || data.weights1Rows != weights1.length || data.weights1Cols != weights1[0].length
                || data.weights2Rows != weights2.length || data.weights2Cols != weights2[0].length
                || data.weights3Rows != weights3.length || data.weights3Cols != weights3[0].length) {
            ReinforceMC.LOGGER.warn("Cannot load network data: incompatible structure");
            return false;
        }
        
        // Восстанавливаем матрицы весов
        float[][] newWeights1 = reconstructMatrix(data.weights1Flat, data.weights1Rows, data.weights1Cols);
        float[][] newWeights2 = reconstructMatrix(data.weights2Flat, data.weights2Rows, data.weights2Cols);
        float[][] newWeights3 = reconstructMatrix(data.weights3Flat, data.weights3Rows, data.weights3Cols);
        
        if (newWeights1 == null || newWeights2 == null || newWeights3 == null) {
            ReinforceMC.LOGGER.error("Failed to reconstruct weight matrices");
            return false;
        }
        
        // Копируем веса
        copyMatrix(newWeights1, weights1);
        copyMatrix(newWeights2, weights2);
        copyMatrix(newWeights3, weights3);
        
        // Копируем смещения
        System.arraycopy(data.biases1, 0, biases1, 0, data.biases1.length);
        System.arraycopy(data.biases2, 0, biases2, 0, data.biases2.length);
        System.arraycopy(data.biases3, 0, biases3, 0, data.biases3.length);
        
        // Обновляем мониторинг
        updateWeightMonitoring(weights1, biases1, weights2, biases2, weights3, biases3);
        
        ReinforceMC.LOGGER.info("Neural network weights loaded from saved data (weights sum: {})", 
            calculateCurrentWeightsSum(weights1, biases1, weights2, biases2, weights3, biases3));
        return true;
    }
    
    /**
     * Вычисляет сумму всех весов сети
     */
    public float calculateCurrentWeightsSum(float[][] weights1, float[] biases1,
                                          float[][] weights2, float[] biases2,
                                          float[][] weights3, float[] biases3) {
        float sum = 0.0f;
        
        // Суммируем веса первого слоя
        for (int i = 0; i < weights1.length; i++) {
            for (int j = 0; j < weights1[i].length; j++) {
                sum += Math.abs(weights1[i][j]);
            }
        }
        
        // Суммируем веса второго слоя
        for (int i = 0; i < weights2.length; i++) {
            for (int j = 0; j < weights2[i].length; j++) {
                sum += Math.abs(weights2[i][j]);
            }
        }
        
        // Суммируем веса третьего слоя
        for (int i = 0; i < weights3.length; i++) {
            for (int j = 0; j < weights3[i].length; j++) {
                sum += Math.abs(weights3[i][j]);
            }
        }
        
        // Суммируем смещения
        for (float bias : biases1) sum += Math.abs(bias);
        for (float bias : biases2) sum += Math.abs(bias);
        for (float bias : biases3) sum += Math.abs(bias);
        
        return sum;
    }
    
    /**
     * Обновляет мониторинг изменений весов
     */
    public void updateWeightMonitoring(float[][] weights1, float[] biases1,
                                      float[][] weights2, float[] biases2,
                                      float[][] weights3, float[] biases3) {
        float currentSum = calculateCurrentWeightsSum(weights1, biases1, weights2, biases2, weights3, biases3);
        
        // The first call only sets the baseline. Later calls add the change in the total sum, not
        // the sum of per-weight changes, so changes that cancel out are not counted.
        if (weightsUpdateCount > 0) {
            float weightChange = Math.abs(currentSum - lastWeightsSum);
            totalWeightChange += weightChange;
            
            // Логируем значительные изменения весов
            if (weightChange > 0.01f && weightsUpdateCount % 100 == 0) {
                ReinforceMC.LOGGER.info("Weight change detected: {} (total change: {}, updates: {})", 
                    weightChange, totalWeightChange, weightsUpdateCount);
            }
        }
        
        lastWeightsSum = currentSum;
        weightsUpdateCount++;
    }
    
    /**
     * Получает статистику по весам сети
     */
    public WeightStats getWeightStats(float[][] weights1, float[] biases1,
                                    float[][] weights2, float[] biases2,
                                    float[][] weights3, float[] biases3) {
        WeightStats stats = new WeightStats();
        stats.currentWeightsSum = calculateCurrentWeightsSum(weights1, biases1, weights2, biases2, weights3, biases3);
        stats.totalWeightChange = totalWeightChange;
        stats.updateCount = weightsUpdateCount;
        // The count includes the baseline call, which adds no change. Calls with sums 1.0, 1.2 and
        // 1.6 give a total of 0.6 over 3 updates, an average of 0.2.
        stats.averageChangePerUpdate = weightsUpdateCount > 0 ? totalWeightChange / weightsUpdateCount : 0.0f;
        return stats;
    }
    
    // Вспомогательные методы
    private float[] flattenMatrix(float[][] matrix) {
        if (matrix == null) return null;
        
        int rows = matrix.length;
        int cols = matrix[0].length;
        float[] flat = new float[rows * cols];
        
        int index = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                flat[index++] = matrix[i][j];
            }
        }
        return flat;
    }
    
    /**
     * Returns null when the flat array is missing or its length is not rows * cols, for example 6
     * elements for a 2x4 matrix; loadFromData treats null as a failed load.
     */
    private float[][] reconstructMatrix(float[] flat, int rows, int cols) {
        if (flat == null) return null;
        if (flat.length != rows * cols) {
            ReinforceMC.LOGGER.error("Matrix reconstruction error: Expected {} elements, got {}", 
                                   rows * cols, flat.length);
            return null;
        }
        
        float[][] matrix = new float[rows][cols];
        int index = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                matrix[i][j] = flat[index++];
            }
        }
        return matrix;
    }
    
    /**
     * Copies each source row over the start of the matching destination row. The destination needs
     * as many rows and rows at least as long, which the shape check in loadFromData ensures.
     */
    private void copyMatrix(float[][] source, float[][] destination) {
        for (int i = 0; i < source.length; i++) {
            System.arraycopy(source[i], 0, destination[i], 0, source[i].length);
        }
    }
    
    /**
     * Deep copy: each row is cloned separately, so rows of differing lengths are kept and the
     * clone shares no row array with the original.
     */
    public float[][] cloneMatrix(float[][] matrix) {
        if (matrix == null) return null;
        
        float[][] clone = new float[matrix.length][];
        for (int i = 0; i < matrix.length; i++) {
            clone[i] = matrix[i].clone();
        }
        return clone;
    }
}
