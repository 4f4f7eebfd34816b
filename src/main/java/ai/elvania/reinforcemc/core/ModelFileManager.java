/*
 * Stores and restores a reinforcement-learning model as one Java-serialized ModelData object per
 * name, as "<name>.pt" in a models directory. Saves copy any existing file to ".pt.backup", write
 * a complete ".pt.tmp" file, then move it over the model file. Loads read through a class filter,
 * check the version and network sizes, and on success push the saved batch size into the shared
 * TrainingConfiguration singleton. saveModel and loadModel both read the mutable currentModelName,
 * which saveModelAs and loadModelFrom swap temporarily. lastSaveStep and shouldSave together
 * throttle periodic saves.
 */
package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.config.TrainingConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class ModelFileManager {
    private final Path modelsDir;
    private String currentModelName;
    /**
     * Training step count at the last successful saveModel, or as set by updateLastSaveStep or
     * reset by setCurrentModelName; shouldSave measures the gap from it.
     */
    private int lastSaveStep = 0;
    private static final int SAVE_STEP_INTERVAL = 100; // Save every 100 steps
    /**
     * Allows classes in ai.elvania.reinforcemc and its subpackages, plus java.lang and java.util
     * classes (not their subpackages), and rejects every other class with "!*". A rejected class
     * makes readObject throw InvalidClassException.
     */
    private static final String MODEL_CLASS_FILTER = "ai.elvania.reinforcemc.**;java.lang.*;java.util.*;!*";
    
    /**
     * A file written with a different serialVersionUID fails to read with InvalidClassException.
     * trainerData and actionManagerData are typed Object, so their runtime classes must be
     * serializable on save and must pass MODEL_CLASS_FILTER on load.
     */
    public static class ModelData implements Serializable {
        private static final long serialVersionUID = 4L;
        
        public String version;
        public long timestamp;
        public String modelName;
        public int trainingSteps;
        public float averageReward;

        public float epsilon;
        public float maxReward;
        /**
         * Deserialization does not run this initializer, so a stream without a batchSize field
         * leaves 0 here; loadModel maps any non-positive value back to 32.
         */
        public int batchSize = 32;
        public NeuralNetwork.NetworkData networkData;
        public Object trainerData;
        public Object actionManagerData;
    }
    
    /**
     * Plain holder, never serialized; getModelMetadata fills it from a ModelData plus the file
     * size.
     */
    public static class ModelMetadata {
        public String name;
        public String version;
        public long timestamp;
        public int trainingSteps;
        public float averageReward;

        public float epsilon;
        public float maxReward;
        public long fileSize;
    }
    
    /**
     * A failure to create the directory is only logged; later file operations then fail and report
     * through their own handlers.
     */
    public ModelFileManager(String modelName) {
        this.modelsDir = Paths.get(ReinforceMC.getConfigManager().getModelsDirectory());
        this.currentModelName = modelName;
        
        try {
            Files.createDirectories(modelsDir);
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to create models directory: ", e);
        }
    }
    
    /**
     * Normalizes before checking, so a name that climbs out is rejected: "../x.pt" throws
     * IOException, while "a/../b.pt" passes. The returned path is the unnormalized
     * modelsDir.resolve(fileName), which is relative whenever modelsDir is relative.
     */
    private Path resolveModelFile(String fileName) throws IOException {
        Path base = modelsDir.toAbsolutePath().normalize();
        Path resolved = base.resolve(fileName).normalize();
        if (!resolved.startsWith(base) || resolved.equals(base)) {
            throw new IOException("Model path outside models directory: " + fileName);
        }
        return modelsDir.resolve(fileName);
    }
    
    /**
     * The filter is installed before any readObject call, because ObjectInputStream does not
     * accept a filter once objects have been read. On success the caller owns the stream, and
     * closing it also closes the file stream.
     */
    private static ObjectInputStream openModelStream(Path path) throws IOException {
        InputStream in = Files.newInputStream(path);
        try {
            ObjectInputStream ois = new ObjectInputStream(in);
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(MODEL_CLASS_FILTER));
            return ois;
        } catch (IOException e) {
            // An empty or truncated file fails on the header, before any caller can close the stream
            in.close();
            throw e;
        }
    }
    
    /**
     * Deletes only the ".pt" file for the current name; any ".pt.backup" or ".pt.tmp" file stays.
     */
    public void clearDefaultModel() {
        try {
            Path defaultModelPath = resolveModelFile(currentModelName + ".pt");
            if (Files.exists(defaultModelPath)) {
                Files.delete(defaultModelPath);
                ReinforceMC.LOGGER.info("Cleared existing default model");
            }
        } catch (IOException e) {
            ReinforceMC.LOGGER.warn("Failed to clear default model: ", e);
        }
    }
    
    /**
     * Returns null on every failure: missing file, rejected path, incompatible model or read
     * error. The network is only queried for its sizes here, and the caller receives the network
     * data to apply itself.
     */
    public ModelData loadModel(NeuralNetwork neuralNetwork) {
        try {
            Path modelPath = resolveModelFile(currentModelName + ".pt");
            
            if (!Files.exists(modelPath)) {
                ReinforceMC.LOGGER.info("No existing model found, starting fresh training");
                return null;
            }
            
            ReinforceMC.LOGGER.info("Loading model from: {}", modelPath);
            
            try (ObjectInputStream ois = openModelStream(modelPath)) {
                // If the root object is some other allowed class, this cast throws
                // ClassCastException, which the outer catch turns into null.
                ModelData modelData = (ModelData) ois.readObject();
                
                // Validate model compatibility
                if (!validateModelCompatibility(modelData, neuralNetwork)) {
                    ReinforceMC.LOGGER.warn("Model incompatible, starting fresh training");
                    return null;
                }
                
                // Restore the saved batch size into the training configuration
                TrainingConfiguration trainingConfig = TrainingConfiguration.getInstance();
                // Example: a file whose stream has no batchSize field reads back as 0, which
                // becomes 32 here.
                int savedBatchSize = modelData.batchSize > 0 ? modelData.batchSize : 32;
                
                ReinforceMC.LOGGER.info("BATCH SIZE SYNC: Restoring batch size from model: {} -> TrainingConfiguration", savedBatchSize);
                // The global configuration changes only after compatibility passes, so a rejected
                // model leaves the batch size untouched. The repair call below may still adjust
                // the value that was logged.
                trainingConfig.setBatchSize(savedBatchSize);
                
                // Log the restored batch size
                trainingConfig.getBatchSizeLogger().logModelLoad(savedBatchSize);
                
                // Run comprehensive validation and repair
                trainingConfig.validateAndRepairConfiguration();
                
                ReinforceMC.LOGGER.info("Successfully loaded model: {} training steps, {} avg reward, {} epsilon, batchSize={}", 
                    modelData.trainingSteps, modelData.averageReward, modelData.epsilon, savedBatchSize);
                
                return modelData;
                
            } catch (ClassNotFoundException | InvalidClassException e) {
                ReinforceMC.LOGGER.warn("Model file format incompatible, starting fresh: {}", e.getMessage());
                return null;
            } catch (IOException e) {
                ReinforceMC.LOGGER.warn("Failed to read model file, starting fresh: {}", e.getMessage());
                return null;
            }
            
        } catch (Exception e) {
            ReinforceMC.LOGGER.warn("Unexpected error loading model, starting fresh: ", e);
            return null;
        }
    }
    
    /**
     * Steps run in order: back up the old file, repair the configuration and read the batch size,
     * fill ModelData, export each component, write the temp file, then move it into place. It
     * returns true and updates lastSaveStep only after the move succeeds, so any earlier failure
     * leaves the previous ".pt" file as it was.
     */
    public boolean saveModel(NeuralNetwork neuralNetwork, NeuralNetworkTrainer trainer, 
                         ActionSelectionManager actionManager) {
        
        ReinforceMC.LOGGER.info("SAVE DEBUG: Starting model save process - modelName={}", currentModelName);
        
        try {
            Path modelPath = resolveModelFile(currentModelName + ".pt");
            Path tempPath = resolveModelFile(currentModelName + ".pt.tmp");
            
            ReinforceMC.LOGGER.info("SAVE DEBUG: Paths - modelPath={}, tempPath={}, modelsDir exists={}", 
                modelPath, tempPath, Files.exists(modelsDir));
            
            // Create backup if model exists
            if (Files.exists(modelPath)) {
                Path backupPath = resolveModelFile(currentModelName + ".pt.backup");
                Files.copy(modelPath, backupPath, StandardCopyOption.REPLACE_EXISTING);
                ReinforceMC.LOGGER.info("SAVE DEBUG: Created backup at {}", backupPath);
            }
            
            TrainingConfiguration trainingConfig = TrainingConfiguration.getInstance();
            
            // Ensure batch size synchronization before save
            ReinforceMC.LOGGER.info("BATCH SIZE PRE-SAVE: Validating configuration before save...");
            // Repair and sync run before the batch size is read, so the stored value is the one
            // the configuration holds after repair.
            trainingConfig.validateAndRepairConfiguration();
            trainingConfig.forceBatchSizeSync();
            
            // Get current batch size and validate it
            int currentBatchSize = trainingConfig.getBatchSize();
            ReinforceMC.LOGGER.info("BATCH SIZE DIAGNOSTIC: Pre-validated batch size from TrainingConfiguration = {}", currentBatchSize);
            
            if (currentBatchSize <= 0) {
                ReinforceMC.LOGGER.error("CRITICAL ERROR: Batch size still corrupted after validation: {}", currentBatchSize);
                ReinforceMC.LOGGER.error("EMERGENCY: Force-setting batch size to 32 for this save operation");
                currentBatchSize = 32;
                trainingConfig.setBatchSize(currentBatchSize);
            }
            
            // Create model data with explicit batch size
            ModelData modelData = new ModelData();
            modelData.version = "2.0";
            modelData.timestamp = System.currentTimeMillis();
            modelData.modelName = currentModelName;
            modelData.trainingSteps = actionManager.getTrainingSteps();
            modelData.averageReward = actionManager.getAverageReward();
            modelData.epsilon = actionManager.getCurrentEpsilon();
            modelData.maxReward = actionManager.getMaxRewardAchieved();
            modelData.batchSize = currentBatchSize; // Store current batch size
            
            ReinforceMC.LOGGER.info("SAVE DEBUG: Model data created - steps={}, avgReward={}, epsilon={}, batchSize={}", 
                modelData.trainingSteps, modelData.averageReward, modelData.epsilon, modelData.batchSize);
            
            // Final validation before save
            if (modelData.batchSize <= 0) {
                ReinforceMC.LOGGER.error("CRITICAL ERROR: Batch size corruption detected during save preparation!");
                ReinforceMC.LOGGER.error("CORRUPTION DATA: modelData.batchSize = {}, TrainingConfiguration.getBatchSize() = {}", 
                    modelData.batchSize, currentBatchSize);
                ReinforceMC.LOGGER.error("RECOVERY: Forcing batch size to 32 and re-syncing configuration");
                
                modelData.batchSize = 32;
                trainingConfig.setBatchSize(32);
                
                Thread.dumpStack();
            } else {
                ReinforceMC.LOGGER.info("BATCH SIZE VALIDATION: Save data integrity check passed - batchSize = {}", modelData.batchSize);
            }
            
            // Export component data
            ReinforceMC.LOGGER.info("SAVE DEBUG: Exporting neural network data...");
            // Any exported object that is not serializable makes writeObject fail, and this method
            // then returns false.
            modelData.networkData = neuralNetwork.exportData();
            
            ReinforceMC.LOGGER.info("SAVE DEBUG: Exporting trainer data...");
            modelData.trainerData = trainer.exportData();
            
            ReinforceMC.LOGGER.info("SAVE DEBUG: Exporting action manager data...");
            modelData.actionManagerData = actionManager.exportData();
            
            ReinforceMC.LOGGER.info("SAVE DEBUG: All component data exported successfully");
            
            // Write to temporary file
            ReinforceMC.LOGGER.info("SAVE DEBUG: Writing to temporary file {}", tempPath);
            
            // The stream is closed by the try block before the size check and the move, so the
            // temp file is complete when it replaces the model file.
            try (ObjectOutputStream oos = new ObjectOutputStream(Files.newOutputStream(tempPath))) {
                oos.writeObject(modelData);
                oos.flush();
            }
            
            long tempFileSize = Files.size(tempPath);
            ReinforceMC.LOGGER.info("SAVE DEBUG: Temporary file written successfully, size = {} bytes", tempFileSize);
            
            // Replace the model file with the temporary file
            ReinforceMC.LOGGER.info("SAVE DEBUG: Moving temp file to final location...");
            // The model file is replaced only by a fully written temp file. An exception before
            // this point can leave a ".pt.tmp" file behind, which getAvailableModels ignores.
            Files.move(tempPath, modelPath, StandardCopyOption.REPLACE_EXISTING);
            
            long finalFileSize = Files.size(modelPath);
            ReinforceMC.LOGGER.info("SAVE DEBUG: File moved successfully, final size = {} bytes", finalFileSize);
            
            // Records the step count after the write, read again from actionManager rather than
            // taken from modelData.
            lastSaveStep = actionManager.getTrainingSteps();
            
            ReinforceMC.LOGGER.info("SAVE SUCCESS: Model saved at {} - {} steps, {} avg reward, {} bytes", 
                modelPath, modelData.trainingSteps, modelData.averageReward, finalFileSize);
            return true;
            
        } catch (Exception e) {
            // Every failure is swallowed here; the result tells callers whether the save happened.
            ReinforceMC.LOGGER.error("SAVE ERROR: Failed to save model - {}: ", e.getClass().getSimpleName(), e);
            
            // Additional debugging
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * currentModelName is restored in finally whatever happens. saveModel still updates
     * lastSaveStep, so after a save under another name the next periodic save of the current model
     * is counted from this point.
     */
    public void saveModelAs(String modelName, NeuralNetwork neuralNetwork, NeuralNetworkTrainer trainer, 
                           ActionSelectionManager actionManager) {
        String originalName = currentModelName;
        try {
            currentModelName = modelName;
            if (saveModel(neuralNetwork, trainer, actionManager)) {
                ReinforceMC.LOGGER.info("Saved model as: {}", modelName);
            }
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to save model as {}: ", modelName, e);
        } finally {
            currentModelName = originalName;
        }
    }
    
    public ModelData loadModelFrom(String modelName, NeuralNetwork neuralNetwork) {
        String originalName = currentModelName;
        try {
            // Missing files are caught here, before the name swap, so such a call only logs a
            // warning and leaves currentModelName unchanged.
            Path modelPath = resolveModelFile(modelName + ".pt");
            if (!Files.exists(modelPath)) {
                ReinforceMC.LOGGER.warn("Model file not found: {}", modelPath);
                return null;
            }
            
            // loadModel reads currentModelName, so the name is swapped in. The finally block
            // restores it only after a failed load: a loaded model is saved under its own name. A
            // successful load also changes the global batch size.
            currentModelName = modelName;
            ModelData result = loadModel(neuralNetwork);
            if (result != null) {
                ReinforceMC.LOGGER.info("Loaded model from: {}", modelName);
                originalName = modelName;
            }
            return result;
            
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to load model from {}: ", modelName, e);
            return null;
        } finally {
            currentModelName = originalName;
        }
    }
    
    /**
     * Version must be exactly "1.0" or "2.0". Example: a network with 10 outputs and a file whose
     * outputSize is 12 returns false, so loadModel returns null before touching the batch size.
     */
    private boolean validateModelCompatibility(ModelData modelData, NeuralNetwork neuralNetwork) {
        // Accept v1.0 and v2.0
        if (!"1.0".equals(modelData.version) && !"2.0".equals(modelData.version)) {
            ReinforceMC.LOGGER.warn("Incompatible model version: {}", modelData.version);
            return false;
        }
        
        if (modelData.networkData == null) {
            ReinforceMC.LOGGER.warn("Model contains no network data");
            return false;
        }
        
        // Check that the number of actions matches the current network
        int expectedActions = neuralNetwork.getOutputSize();
        // The number of actions must match exactly. The hidden layer sizes are not checked here.
        if (modelData.networkData.outputSize != expectedActions) {
            ReinforceMC.LOGGER.warn("Model action count mismatch: expected {}, got {}", 
                expectedActions, modelData.networkData.outputSize);
            return false;
        }
        // So must the input size: the network would keep its weights, and the model's file would
        // be overwritten with them under the model's name.
        if (modelData.networkData.weights1Rows != neuralNetwork.getTotalInputSize()) {
            ReinforceMC.LOGGER.warn("Model input size mismatch: expected {}, got {}",
                neuralNetwork.getTotalInputSize(), modelData.networkData.weights1Rows);
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns false for a missing file and for a name rejected by resolveModelFile. Only the ".pt"
     * file is deleted, so a ".pt.backup" for that name remains on disk.
     */
    public boolean deleteModel(String modelName) {
        try {
            Path modelPath = resolveModelFile(modelName + ".pt");
            if (!Files.exists(modelPath)) {
                return false;
            }
            
            Files.delete(modelPath);
            ReinforceMC.LOGGER.info("Deleted model: {}", modelName);
            return true;
            
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to delete model {}: ", modelName, e);
            return false;
        }
    }
    
    /**
     * Lists only the top level of the directory. The ".pt" suffix test excludes ".pt.tmp" and
     * ".pt.backup" files, and lastIndexOf strips the suffix: "run.pt" gives "run". Any directory
     * entry whose name ends in ".pt" is listed whether or not it can be read, and on a listing
     * error the partial list is returned.
     */
    public List<String> getAvailableModels() {
        List<String> models = new ArrayList<>();
        try {
            if (!Files.exists(modelsDir)) {
                return models;
            }
            
            try (Stream<Path> files = Files.list(modelsDir)) {
                files
                    .filter(path -> path.toString().endsWith(".pt"))
                    .forEach(path -> {
                        String fileName = path.getFileName().toString();
                        String modelName = fileName.substring(0, fileName.lastIndexOf(".pt"));
                        models.add(modelName);
                    });
            }
                
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to list models: ", e);
        }
        
        return models;
    }
    
    /**
     * Deserializes the whole model, network data included, just to read its header fields. The
     * name comes from inside the file, so it can differ from the file name if a file was copied or
     * renamed. Every failure returns null.
     */
    public ModelMetadata getModelMetadata(String modelName) {
        try {
            Path modelPath = resolveModelFile(modelName + ".pt");
            if (!Files.exists(modelPath)) {
                return null;
            }
            
            try (ObjectInputStream ois = openModelStream(modelPath)) {
                ModelData modelData = (ModelData) ois.readObject();
                
                ModelMetadata metadata = new ModelMetadata();
                metadata.name = modelData.modelName;
                metadata.version = modelData.version;
                metadata.timestamp = modelData.timestamp;
                metadata.trainingSteps = modelData.trainingSteps;
                metadata.averageReward = modelData.averageReward;
                metadata.epsilon = modelData.epsilon;
                metadata.maxReward = modelData.maxReward;
                metadata.fileSize = Files.size(modelPath);
                
                return metadata;
            }
            
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to read model metadata for {}: ", modelName, e);
            return null;
        }
    }
    
    /**
     * Example: with lastSaveStep 200, 299 steps gives a gap of 99 and false, while 300 gives true.
     * The log below fires on every call under 1000 steps, then only on multiples of 25, and its
     * "interval" value is the gap, not SAVE_STEP_INTERVAL.
     */
    public boolean shouldSave(int currentTrainingSteps) {
        boolean shouldSave = (currentTrainingSteps - lastSaveStep) >= SAVE_STEP_INTERVAL;
        
        if (currentTrainingSteps < 1000 || currentTrainingSteps % 25 == 0) {
            ReinforceMC.LOGGER.info("DIAGNOSTIC: shouldSave() - currentSteps={}, lastSaveStep={}, interval={}, shouldSave={}", 
                currentTrainingSteps, lastSaveStep, currentTrainingSteps - lastSaveStep, shouldSave);
        }
        
        return shouldSave;
    }
    
    /**
     * saveModelSnapshot never touches lastSaveStep, so callers that save through it must record
     * the step here, or shouldSave keeps returning true.
     */
    public void updateLastSaveStep(int currentTrainingSteps) {
        this.lastSaveStep = currentTrainingSteps;
    }
    
    public int getLastSaveStep() {
        return lastSaveStep;
    }
    
    /**
     * Writes under the snapshot's own modelName, not currentModelName; a null modelName becomes
     * the file "null.pt" through string concatenation. The batch size is logged before the write,
     * so it is logged even when the save then fails, and failures are only logged, with no result
     * returned.
     */
    public void saveModelSnapshot(ModelData modelSnapshot) {
        try {
            // Log the batch size being saved
            TrainingConfiguration config = TrainingConfiguration.getInstance();
            config.getBatchSizeLogger().logModelSave(modelSnapshot.trainingSteps, modelSnapshot.batchSize);
            
            Path modelPath = resolveModelFile(modelSnapshot.modelName + ".pt");
            Path tempPath = resolveModelFile(modelSnapshot.modelName + ".pt.tmp");
            
            // Create backup if current model exists
            if (Files.exists(modelPath)) {
                Path backupPath = resolveModelFile(modelSnapshot.modelName + ".pt.backup");
                Files.copy(modelPath, backupPath, StandardCopyOption.REPLACE_EXISTING);
            }
            
            // Write to temporary file first
            try (ObjectOutputStream oos = new ObjectOutputStream(Files.newOutputStream(tempPath))) {
                oos.writeObject(modelSnapshot);
                oos.flush();
            }
            
            // Replace the model file with the temporary file
            Files.move(tempPath, modelPath, StandardCopyOption.REPLACE_EXISTING);
            
            ReinforceMC.LOGGER.info("Successfully saved model snapshot: {} steps, {} avg reward, {} bytes", 
                modelSnapshot.trainingSteps, modelSnapshot.averageReward, Files.size(modelPath));
            
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to save model snapshot: ", e);
        }
    }
    
    /**
     * Resetting to 0 makes shouldSave return true as soon as the step count reaches
     * SAVE_STEP_INTERVAL.
     */
    public void setCurrentModelName(String modelName) {
        this.currentModelName = modelName;
        this.lastSaveStep = 0; // Reset to allow immediate saving for new model
        
        // Run validation when switching models to catch any corruption
        TrainingConfiguration.getInstance().validateAndRepairConfiguration();
        
        ReinforceMC.LOGGER.info("Current model name updated to: {}", modelName);
    }
    
    public String getCurrentModelName() {
        return currentModelName;
    }
}
