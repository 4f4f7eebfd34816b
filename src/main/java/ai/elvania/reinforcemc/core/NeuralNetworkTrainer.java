/*
 * Trains a three-layer network by policy gradient with an Adam optimizer, on a background thread
 * pool. trainOnBatchAsync checks the pending-task cap and whether the buffer is ready, then
 * submits a task. That task takes the isTraining flag, so only one batch trains at a time.
 * trainOnBatchInternal samples a prioritized batch and computes a one-step advantage for each
 * experience. calculateGradients sums backpropagated gradients into arrays from
 * initializeGradients, and applyGradientsWithAdam applies them under the object lock. The m_/v_
 * moment arrays mirror the network's weight and bias shapes, and exportData and loadFromData copy
 * them together with the step and loss counters.
 */
package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.config.TrainingConfiguration;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class NeuralNetworkTrainer {
	private final NeuralNetwork network;
	private final ExperienceBuffer experienceBuffer;
	private final ExecutorService trainingExecutor;
	private final AtomicBoolean isTraining = new AtomicBoolean(false);
	private final TrainingConfiguration config;
	/**
	 * Counts tasks that have been submitted but have not finished. It goes up just before runAsync
	 * and down in the task's finally block, so queued tasks also count against the cap.
	 */
	private final AtomicInteger pendingTrainingTasks = new AtomicInteger(0);
	/**
	 * Adam first (m_) and second (v_) moment estimates, one element for each weight and bias of
	 * the three layers. initializeAdamParameters sets their shapes.
	 */
	private float[][] m_weights1;
	private float[][] v_weights1;
	private float[] m_biases1;
	private float[] v_biases1;
	private float[][] m_weights2;
	private float[][] v_weights2;
	private float[] m_biases2;
	private float[] v_biases2;
	private float[][] m_weights3;
	private float[][] v_weights3;
	private float[] m_biases3;
	private float[] v_biases3;
	/**
	 * Counts the batches that got past sampling, and serves as Adam's t in bias correction. The
	 * async task compares it before and after a run to tell whether a batch was actually trained.
	 */
	private volatile int optimizerStep = 0;
	/**
	 * An exponential moving average that gives weight 0.01 to each batch's mean loss.
	 */
	private volatile float averageLoss = 0.0f;
	// Statistics
	private volatile long lastTrainingTime = 0;
	private volatile int totalTrainingOperations = 0;

	public NeuralNetworkTrainer(NeuralNetwork network, ExperienceBuffer experienceBuffer) {
		this.network = network;
		this.experienceBuffer = experienceBuffer;
		this.config = TrainingConfiguration.getInstance();
		// The listener only logs. A config change does not resize the moment arrays, so they keep
		// their shapes until applyGradientsWithAdam sees that the input size no longer matches.
		this.config.addChangeListener(this::onConfigurationChanged);
		// The pool size is read once, here. A later change to getMaxConcurrentTraining moves the
		// pending-task cap but not the number of threads.
		this.trainingExecutor = Executors.newFixedThreadPool(config.getMaxConcurrentTraining(),
				r -> {
					Thread t = new Thread(r, "RL-Training-Thread");
					// Daemon threads do not keep the JVM alive, even if shutdown is never called.
					t.setDaemon(true);
					t.setPriority(Thread.NORM_PRIORITY - 1);
					return t;
				});
		// The moments start at zero, which the bias correction in applyGradientsWithAdam is built
		// around.
		initializeAdamParameters();
		ReinforceMC.LOGGER.info("Asynchronous Adam optimizer initialized with {} training threads and config integration",
				config.getMaxConcurrentTraining());
	}

	private void onConfigurationChanged(TrainingConfiguration newConfig) {
		ReinforceMC.LOGGER.info("Training configuration updated: {}", newConfig.getConfigurationSummary());
	}

	/**
	 * The shapes are weights1 [inputs][h1], weights2 [h1][h2] and weights3 [h2][outputs], the same
	 * layout initializeGradients uses. Calling this again throws away every accumulated moment,
	 * not just the first layer's.
	 */
	private void initializeAdamParameters() {
		int hiddenLayer1Size = config.getHiddenLayer1Size();
		int hiddenLayer2Size = config.getHiddenLayer2Size();
		m_weights1 = new float[network.getTotalInputSize()][hiddenLayer1Size];
		v_weights1 = new float[network.getTotalInputSize()][hiddenLayer1Size];
		m_biases1 = new float[hiddenLayer1Size];
		v_biases1 = new float[hiddenLayer1Size];
		m_weights2 = new float[hiddenLayer1Size][hiddenLayer2Size];
		v_weights2 = new float[hiddenLayer1Size][hiddenLayer2Size];
		m_biases2 = new float[hiddenLayer2Size];
		v_biases2 = new float[hiddenLayer2Size];
		m_weights3 = new float[hiddenLayer2Size][network.getOutputSize()];
		v_weights3 = new float[hiddenLayer2Size][network.getOutputSize()];
		m_biases3 = new float[network.getOutputSize()];
		v_biases3 = new float[network.getOutputSize()];
	}

	public CompletableFuture<Void> trainOnBatchAsync() {
		// A skipped attempt still returns an already completed future, so callers can chain on the
		// result without checking whether training ran.
		if (pendingTrainingTasks.get() >= config.getMaxConcurrentTraining()) {
			ReinforceMC.LOGGER.debug("Skipping training - too many pending operations: {}", pendingTrainingTasks.get());
			return CompletableFuture.completedFuture(null);
		}
		// Quick check before submitting to avoid unnecessary async overhead
		int bufferSize = experienceBuffer.getCurrentSize();
		boolean canTrain = experienceBuffer.canTrain();
		// Debug logging to trace training issues (less frequent to reduce log spam)
		if (optimizerStep % 100 == 0) {
			ReinforceMC.LOGGER.info("DEBUG: Training attempt - bufferSize={}, canTrain={}, pendingTasks={}, step={}",
				bufferSize, canTrain, pendingTrainingTasks.get(), optimizerStep);
		}
		if (!experienceBuffer.canTrain()) {
			// Log why we're not training
			if (optimizerStep % 200 == 0) { // Periodic logging every 200 optimizer steps
				ReinforceMC.LOGGER.warn("DEBUG: Training blocked - experience buffer cannot train (size={})", bufferSize);
			}
			return CompletableFuture.completedFuture(null);
		}
		// The counter is raised before submission, so a task waiting in the executor queue already
		// counts toward the cap checked above and in shouldTrain.
		pendingTrainingTasks.incrementAndGet();
		return CompletableFuture.runAsync(() -> {
			boolean acquired = false;
			try {
				// compareAndSet lets one task in. A task that finds the flag already set just
				// logs, and its finally block still lowers the pending count.
				if (isTraining.compareAndSet(false, true)) {
					acquired = true;
					int stepBefore = optimizerStep;
					trainOnBatchInternal();
					// A call that returned before sampling a batch left the step and the weights as they were
					if (optimizerStep == stepBefore) return;
					totalTrainingOperations++;
					lastTrainingTime = System.currentTimeMillis();
					// Log successful training completion
					if (optimizerStep % 50 == 0) { // Periodic successful training logging
						ReinforceMC.LOGGER.info("SUCCESSFUL training step {} completed - weights updated", optimizerStep);
					}
				} else {
					ReinforceMC.LOGGER.debug("Training already in progress, skipping");
				}
			} catch (Exception e) {
				ReinforceMC.LOGGER.error("CRITICAL: Training failed in background thread", e);
			} finally {
				// Only release the flag if this task was the one holding it
				if (acquired) {
					isTraining.set(false);
				}
				pendingTrainingTasks.decrementAndGet();
			}
		}, trainingExecutor).exceptionally(throwable -> {
			ReinforceMC.LOGGER.error("CRITICAL: Async training failed", throwable);
			pendingTrainingTasks.decrementAndGet();
			isTraining.set(false);
			return null;
		});
	}

	@Deprecated
	public void trainOnBatch() {
		ReinforceMC.LOGGER.warn("DEPRECATED: Synchronous trainOnBatch() called - this can block main thread! Use trainOnBatchAsync() instead");
		// The future is discarded, so the caller cannot wait for the training or learn how it
		// went.
		trainOnBatchAsync();
	}

	/**
	 * Runs on a training thread while holding isTraining. Every early return happens before
	 * optimizerStep is incremented, which is the signal the async task uses to skip the success
	 * bookkeeping.
	 */
	private void trainOnBatchInternal() {
		// Fall back to a default batch size when the configured one is invalid
		int configuredBatchSize = config.getBatchSize();
		if (configuredBatchSize <= 0) {
			configuredBatchSize = 32; // Safe default
			ReinforceMC.LOGGER.warn("BATCH SIZE: Invalid batch size from config ({}), using default 32", config.getBatchSize());
		}
		// Pre-validate buffer to prevent empty batches
		int bufferSize = experienceBuffer.getCurrentSize();
		// A fixed floor of 16 that does not depend on the batch size. If the sampled batch comes
		// back smaller than requested, that is only logged at debug level below.
		if (bufferSize < 16) { // Minimum size to prevent sampling from empty buffer
			ReinforceMC.LOGGER.debug("Buffer too small for training: {} < 16", bufferSize);
			return;
		}
		List<ExperienceBuffer.Experience> batch = experienceBuffer.samplePrioritizedBatch(configuredBatchSize);
		if (batch == null) {
			ReinforceMC.LOGGER.debug("Experience buffer returned null batch (buffer size: {})", bufferSize);
			return;
		}
		// Reject empty batches before dividing by the batch size
		if (batch.isEmpty()) {
			ReinforceMC.LOGGER.warn("RACE CONDITION DETECTED: Experience buffer returned empty batch despite pre-validation (buffer size was: {}, requested: {})", bufferSize, configuredBatchSize);
			return;
		}
		// Double-check batch size
		if (batch.size() == 0) {
			ReinforceMC.LOGGER.error("CRITICAL RACE CONDITION: Batch has size=0 but not isEmpty() - preventing batch_size=0.0 logging!");
			return;
		}
		// Safe batch size confirmation
		if (batch.size() != configuredBatchSize) {
			ReinforceMC.LOGGER.debug("BATCH SIZE: Requested batch size {}, got actual size {}", configuredBatchSize, batch.size());
		}
		long startTime = System.nanoTime();
		// The step is incremented before the update, so the first update uses t=1. At t=0, 1 −
		// beta1^0 would be 0, and the bias correction would divide by zero.
		optimizerStep++;
		float totalLoss = 0.0f;
		// Gradients are summed over the batch, not averaged, into these freshly zeroed arrays.
		float[][][] gradients = initializeGradients();
		// Process each experience in the batch
		for (ExperienceBuffer.Experience exp : batch) {
			try {
				// Keeps the input and both hidden activations, which calculateGradients needs for
				// backpropagation.
				NeuralNetwork.NetworkState networkState = network.forwardPassWithState(exp.state);
				float[] actionProbabilities = networkState.output;
				// Calculate one-step temporal-difference advantage
				float advantage = exp.reward;
				if (exp.nextState != null && !exp.done) {
					float[] nextActionProbs = network.predict(exp.nextState);
					float nextValue = network.calculateValue(nextActionProbs);
					advantage = exp.reward + config.getDiscountFactor() * nextValue - network.calculateValue(actionProbabilities);
				}
				// Clamp advantage to prevent exploding gradients
				advantage = Math.max(-10.0f, Math.min(10.0f, advantage));
				// Policy gradient with advantage
				float actionProb = Math.max(actionProbabilities[exp.action], 1e-8f);
				// The probability is floored at 1e-8, so the log stays finite: log(1e-8) ≈ −18.4.
				// Together with the clamp, one experience's loss is at most about 184 in
				// magnitude.
				float loss = -advantage * (float) Math.log(actionProb);
				totalLoss += loss;
				// Calculate gradients using backpropagation
				calculateGradients(networkState, exp.action, advantage, gradients);
			} catch (Exception e) {
				// An experience that throws adds no loss, but the mean below still divides by the
				// full batch size.
				ReinforceMC.LOGGER.error("Error processing experience in training batch", e);
			}
		}
		// Apply gradients with Adam optimizer
		synchronized (this) {
			try {
				// applyGradientsWithAdam is itself synchronized, and the lock is reentrant.
				// Holding this lock is what makes exportData wait until an update has been fully
				// applied.
				applyGradientsWithAdam(gradients);
				// Update running average loss
				averageLoss = averageLoss * 0.99f + (totalLoss / batch.size()) * 0.01f;
				// Update advanced weight monitoring
				network.updateWeightMonitoring();
			} catch (Exception e) {
				ReinforceMC.LOGGER.error("Error applying gradients", e);
			}
		}
		long endTime = System.nanoTime();
		// Converts nanoseconds to milliseconds; for example, 2_500_000 ns becomes 2.5 ms. The
		// timing covers the forward passes, the backprop and the update.
		float trainingTimeMs = (endTime - startTime) / 1_000_000.0f;
		ReinforceMC.LOGGER.debug("ASYNC training completed: loss={}, batch_size={}, step={}, time={}ms",
				totalLoss / batch.size(), batch.size(), optimizerStep, trainingTimeMs);
	}

	/**
	 * Adds this experience's gradients into the shared arrays. For the output layer it uses
	 * advantage × (1 − p) for the taken action and advantage × (−p) for the others. For example,
	 * advantage 2 with p = 0.25 on the target gives 1.5, and p = 0.5 on another output gives −1.0.
	 * For a softmax output this is the direction that raises advantage·log p of the taken action,
	 * which is why applyGradientsWithAdam adds it to the weights.
	 */
	private void calculateGradients(NeuralNetwork.NetworkState state, int targetAction, float advantage, float[][][] gradients) {
		int hiddenLayer1Size = config.getHiddenLayer1Size();
		int hiddenLayer2Size = config.getHiddenLayer2Size();
		// Output layer gradients
		float[] outputGradients = new float[network.getOutputSize()];
		for (int i = 0; i < network.getOutputSize(); i++) {
			if (i == targetAction) {
				outputGradients[i] = advantage * (1.0f - state.output[i]);
			} else {
				outputGradients[i] = advantage * (-state.output[i]);
			}
			// A bias adds to its unit's sum, so its gradient is the unit's own gradient
			gradients[3][2][i] += outputGradients[i];
		}
		// Weight gradients hidden2 -> output
		for (int i = 0; i < hiddenLayer2Size; i++) {
			for (int j = 0; j < network.getOutputSize(); j++) {
				// A weight's gradient is the gradient of the unit it feeds, times the activation
				// that flows through it.
				gradients[2][i][j] += outputGradients[j] * state.hidden2[i];
			}
		}
		// Hidden layer 2 activation gradients
		float[] hidden2Gradients = new float[hiddenLayer2Size];
		for (int i = 0; i < hiddenLayer2Size; i++) {
			float gradient = 0.0f;
			for (int j = 0; j < network.getOutputSize(); j++) {
				// Sends each output gradient back through the current weights3. Multiplying by
				// reluDerivative of the stored activation then zeroes the units that were inactive
				// in the forward pass.
				gradient += outputGradients[j] * network.weights3[i][j];
			}
			hidden2Gradients[i] = gradient * network.reluDerivative(state.hidden2[i]);
			gradients[3][1][i] += hidden2Gradients[i];
		}
		// Weight gradients hidden1 -> hidden2
		for (int i = 0; i < hiddenLayer1Size; i++) {
			for (int j = 0; j < hiddenLayer2Size; j++) {
				gradients[1][i][j] += hidden2Gradients[j] * state.hidden1[i];
			}
		}
		// Hidden layer 1 activation gradients
		float[] hidden1Gradients = new float[hiddenLayer1Size];
		for (int i = 0; i < hiddenLayer1Size; i++) {
			float gradient = 0.0f;
			for (int j = 0; j < hiddenLayer2Size; j++) {
				gradient += hidden2Gradients[j] * network.weights2[i][j];
			}
			// The same backpropagation step one layer down, through weights2 into hidden1.
			hidden1Gradients[i] = gradient * network.reluDerivative(state.hidden1[i]);
			gradients[3][0][i] += hidden1Gradients[i];
		}
		// Weight gradients input -> hidden1
		for (int i = 0; i < network.getTotalInputSize(); i++) {
			for (int j = 0; j < hiddenLayer1Size; j++) {
				gradients[0][i][j] += hidden1Gradients[j] * state.input[i];
			}
		}
	}

	/**
	 * Folds the moment corrections into a step size. At t=1 with lr 0.001, beta1 0.9 and beta2
	 * 0.999, sqrt(1 − 0.999) ≈ 0.0316, and dividing by 0.1 gives alpha ≈ 0.000316.
	 */
	private synchronized void applyGradientsWithAdam(float[][][] gradients) {
		int hiddenLayer1Size = config.getHiddenLayer1Size();
		int hiddenLayer2Size = config.getHiddenLayer2Size();
		float learningRate = config.getLearningRate();
		// Adam optimizer bias correction
		float beta1_t = (float) Math.pow(config.getBeta1(), optimizerStep);
		float beta2_t = (float) Math.pow(config.getBeta2(), optimizerStep);
		float alpha = learningRate * (float) Math.sqrt(1.0 - beta2_t) / (1.0f - beta1_t);
		// After an input-size change the moments follow the network's new shape
		if (m_weights1.length != network.getTotalInputSize()) {
			initializeAdamParameters();
		}
		// Update weights1 (input to hidden1)
		for (int i = 0; i < network.getTotalInputSize(); i++) {
			for (int j = 0; j < hiddenLayer1Size; j++) {
				float grad = gradients[0][i][j];
				// Update biased first moment estimate
				m_weights1[i][j] = config.getBeta1() * m_weights1[i][j] + (1 - config.getBeta1()) * grad;
				// Update biased second raw moment estimate
				v_weights1[i][j] = config.getBeta2() * v_weights1[i][j] + (1 - config.getBeta2()) * grad * grad;
				// Compute bias-corrected moments
				float m_hat = m_weights1[i][j] / (1.0f - beta1_t);
				// A first-step example: g = 0.5 gives m = 0.05 and v = 0.00025. After dividing by
				// 0.1 and 0.001 these become m_hat = 0.5 and v_hat = 0.25, so the weight moves by
				// about alpha × 0.5 / 0.5 = alpha.
				float v_hat = v_weights1[i][j] / (1.0f - beta2_t);
				// Update weights
				network.weights1[i][j] += alpha * m_hat / ((float) Math.sqrt(v_hat) + config.getEpsilonAdam());
			}
		}
		// Update weights2 (hidden1 to hidden2)
		for (int i = 0; i < hiddenLayer1Size; i++) {
			for (int j = 0; j < hiddenLayer2Size; j++) {
				float grad = gradients[1][i][j];
				m_weights2[i][j] = config.getBeta1() * m_weights2[i][j] + (1 - config.getBeta1()) * grad;
				v_weights2[i][j] = config.getBeta2() * v_weights2[i][j] + (1 - config.getBeta2()) * grad * grad;
				float m_hat = m_weights2[i][j] / (1.0f - beta1_t);
				float v_hat = v_weights2[i][j] / (1.0f - beta2_t);
				network.weights2[i][j] += alpha * m_hat / ((float) Math.sqrt(v_hat) + config.getEpsilonAdam());
			}
		}
		// Update weights3 (hidden2 to output)
		for (int i = 0; i < hiddenLayer2Size; i++) {
			for (int j = 0; j < network.getOutputSize(); j++) {
				float grad = gradients[2][i][j];
				m_weights3[i][j] = config.getBeta1() * m_weights3[i][j] + (1 - config.getBeta1()) * grad;
				v_weights3[i][j] = config.getBeta2() * v_weights3[i][j] + (1 - config.getBeta2()) * grad * grad;
				float m_hat = m_weights3[i][j] / (1.0f - beta1_t);
				float v_hat = v_weights3[i][j] / (1.0f - beta2_t);
				network.weights3[i][j] += alpha * m_hat / ((float) Math.sqrt(v_hat) + config.getEpsilonAdam());
			}
		}
		// Update biases1, biases2 and biases3 with their own moments
		float[][] biases = {network.biases1, network.biases2, network.biases3};
		// These local arrays alias the fields and the network's bias arrays, so writing through
		// them updates those fields and the network's biases. Index layer matches
		// gradients[3][layer] from initializeGradients.
		float[][] m_biases = {m_biases1, m_biases2, m_biases3};
		float[][] v_biases = {v_biases1, v_biases2, v_biases3};
		for (int layer = 0; layer < biases.length; layer++) {
			// The loop length comes from the network's own bias arrays, so they must be no longer
			// than the moment and gradient arrays.
			for (int j = 0; j < biases[layer].length; j++) {
				float grad = gradients[3][layer][j];
				m_biases[layer][j] = config.getBeta1() * m_biases[layer][j] + (1 - config.getBeta1()) * grad;
				v_biases[layer][j] = config.getBeta2() * v_biases[layer][j] + (1 - config.getBeta2()) * grad * grad;
				float m_hat = m_biases[layer][j] / (1.0f - beta1_t);
				float v_hat = v_biases[layer][j] / (1.0f - beta2_t);
				biases[layer][j] += alpha * m_hat / ((float) Math.sqrt(v_hat) + config.getEpsilonAdam());
			}
		}
		ReinforceMC.LOGGER.debug("ASYNC weight update applied with Adam optimizer (step={})", optimizerStep);
	}

	/**
	 * Fresh zeroed arrays for each batch, because calculateGradients only adds into them. The
	 * fourth holds the bias gradients of the three layers.
	 */
	private float[][][] initializeGradients() {
		int hiddenLayer1Size = config.getHiddenLayer1Size();
		int hiddenLayer2Size = config.getHiddenLayer2Size();
		// The first three entries mirror weights1, weights2 and weights3. The fourth is a ragged
		// array holding the three bias vectors.
		return new float[][][] {
				new float[network.getTotalInputSize()][hiddenLayer1Size],
				new float[hiddenLayer1Size][hiddenLayer2Size],
				new float[hiddenLayer2Size][network.getOutputSize()],
				{new float[hiddenLayer1Size], new float[hiddenLayer2Size], new float[network.getOutputSize()]}
		};
	}

	// ============= TRAINING CONTROL =============
	public boolean shouldTrain(int trainingSteps) {
		// For example, a frequency of 4 lets steps 0, 4, 8 and so on through. A frequency of 0
		// makes % throw ArithmeticException.
		return trainingSteps % config.getTrainingFrequency() == 0 &&
				experienceBuffer.canTrain() &&
				pendingTrainingTasks.get() < config.getMaxConcurrentTraining();
	}

	// ============= RESOURCE MANAGEMENT =============
	public void shutdown() {
		ReinforceMC.LOGGER.info("Shutting down async training executor...");
		// New submissions are refused from here on. The wait below gives a running batch up to 5
		// seconds before the threads are interrupted.
		trainingExecutor.shutdown();
		try {
			if (!trainingExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
				ReinforceMC.LOGGER.warn("Training executor did not terminate gracefully, forcing shutdown");
				trainingExecutor.shutdownNow();
			}
		} catch (InterruptedException e) {
			ReinforceMC.LOGGER.warn("Interrupted while waiting for training executor shutdown");
			trainingExecutor.shutdownNow();
			// Restores the interrupt status so code further up the caller's stack can still see
			// it.
			Thread.currentThread().interrupt();
		}
	}

	// ============= GETTERS AND ASYNC MONITORING =============
	public float getAverageLoss() {
		return averageLoss;
	}

	public int getOptimizerStep() {
		return optimizerStep;
	}

	/**
	 * True only while a task holds the flag. Tasks still waiting in the executor queue show up in
	 * getPendingTrainingTasks instead.
	 */
	public boolean isCurrentlyTraining() {
		return isTraining.get();
	}

	public int getPendingTrainingTasks() {
		return pendingTrainingTasks.get();
	}

	public long getLastTrainingTime() {
		return lastTrainingTime;
	}

	public int getTotalTrainingOperations() {
		return totalTrainingOperations;
	}

	public static float getDiscountFactor() {
		// Reads the same singleton the constructor stores, so this static method reports the
		// discount the training step uses.
		return TrainingConfiguration.getInstance().getDiscountFactor();
	}

	/**
	 * Deep copies under the lock the Adam update holds, so a batch is never copied half applied
	 * and later training does not change the exported snapshot.
	 */
	public synchronized TrainerData exportData() {
		// Only optimizer state and counters are captured. The network's own weights and biases are
		// not part of this object.
		TrainerData data = new TrainerData();
		data.optimizerStep = optimizerStep;
		data.averageLoss = averageLoss;
		data.totalTrainingOperations = totalTrainingOperations;
		data.m_weights1 = cloneMatrix(m_weights1);
		data.v_weights1 = cloneMatrix(v_weights1);
		data.m_biases1 = m_biases1.clone();
		data.v_biases1 = v_biases1.clone();
		data.m_weights2 = cloneMatrix(m_weights2);
		data.v_weights2 = cloneMatrix(v_weights2);
		data.m_biases2 = m_biases2.clone();
		data.v_biases2 = v_biases2.clone();
		data.m_weights3 = cloneMatrix(m_weights3);
		data.v_weights3 = cloneMatrix(v_weights3);
		data.m_biases3 = m_biases3.clone();
		data.v_biases3 = v_biases3.clone();
		return data;
	}

	/**
	 * A null field in the data leaves the matching current array in place, so partial data keeps
	 * the existing moments. Arrays are copied in, so later changes to data do not reach the
	 * trainer. Shapes are not checked here; only a mismatch in the input dimension triggers
	 * reallocation, and only at the next update.
	 */
	public void loadFromData(TrainerData data) {
		if (data == null) {
			ReinforceMC.LOGGER.warn("Cannot load trainer data: data is null");
			return;
		}
		optimizerStep = data.optimizerStep;
		averageLoss = data.averageLoss;
		totalTrainingOperations = data.totalTrainingOperations;
		if (data.m_weights1 != null) m_weights1 = cloneMatrix(data.m_weights1);
		if (data.v_weights1 != null) v_weights1 = cloneMatrix(data.v_weights1);
		if (data.m_biases1 != null) m_biases1 = data.m_biases1.clone();
		if (data.v_biases1 != null) v_biases1 = data.v_biases1.clone();
		if (data.m_weights2 != null) m_weights2 = cloneMatrix(data.m_weights2);
		if (data.v_weights2 != null) v_weights2 = cloneMatrix(data.v_weights2);
		if (data.m_biases2 != null) m_biases2 = data.m_biases2.clone();
		if (data.v_biases2 != null) v_biases2 = data.v_biases2.clone();
		if (data.m_weights3 != null) m_weights3 = cloneMatrix(data.m_weights3);
		if (data.v_weights3 != null) v_weights3 = cloneMatrix(data.v_weights3);
		if (data.m_biases3 != null) m_biases3 = data.m_biases3.clone();
		if (data.v_biases3 != null) v_biases3 = data.v_biases3.clone();
		ReinforceMC.LOGGER.info("Neural network trainer state loaded from saved data");
	}

	/**
	 * Copies each row, so the result shares no row with the source. A null row stays null, and
	 * ragged shapes are preserved.
	 */
	private float[][] cloneMatrix(float[][] matrix) {
		if (matrix == null) return null;
		float[][] clone = new float[matrix.length][];
		for (int i = 0; i < matrix.length; i++) {
			if (matrix[i] != null) {
				clone[i] = matrix[i].clone();
			}
		}
		return clone;
	}

	/**
	 * A plain serializable carrier with public fields, filled by exportData and read by
	 * loadFromData. Any field may be null, and loadFromData skips the null ones.
	 */
	public static class TrainerData implements Serializable {
		private static final long serialVersionUID = 1L;
		public int optimizerStep;
		public float averageLoss;
		public int totalTrainingOperations;
		public float[][] m_weights1;
		public float[][] v_weights1;
		public float[] m_biases1;
		public float[] v_biases1;
		public float[][] m_weights2;
		public float[][] v_weights2;
		public float[] m_biases2;
		public float[] v_biases2;
		public float[][] m_weights3;
		public float[][] v_weights3;
		public float[] m_biases3;
		public float[] v_biases3;
	}
}
