/*
 * Displays a live training monitor that samples figures from the RL engine into three rolling
 * histories and draws them as line graphs, bars and coloured text. Sampling happens in
 * updatePerformanceData. func_231023_e_ reaches it at most once per 200 ms while auto-update is
 * on, and the Update Now button reaches it at once; each sample appends to lists capped at 50
 * entries. func_230430_a_ stacks four sections at fixed vertical offsets. renderSystemPerformance
 * also measures the time since its previous call, which becomes the frame time the next sample
 * records. Reset Stats clears the histories and resets the engine session, and Back passes the
 * parent screen to func_147108_a.
 */
package ai.elvania.reinforcemc.gui.screens;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.config.TrainingConfiguration;
import ai.elvania.reinforcemc.core.RLEngine;
import ai.elvania.reinforcemc.core.RLEpisodeManager;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;

/**
 * Performance monitor screen with real-time graphs and training statistics.
 * This screen provides detailed insights into RL training performance and system metrics.
 */
public class PerformanceMonitorScreenFixed extends Screen {
    
    private final Screen parent;
    /**
     * Fetched once in the constructor and not reassigned in this class; while it is null, sampling
     * records nothing and the sections show a message or stay blank.
     */
    private RLEngine rlEngine;
    
    // Performance data storage
    private final List<Float> frameTimeHistory = new ArrayList<>();
    /**
     * Each history holds at most MAX_HISTORY_SIZE samples, oldest first, and only
     * updatePerformanceData appends to it; list index order is the left-to-right order on the
     * graphs.
     */
    private final List<Float> stepRateHistory = new ArrayList<>();
    /**
     * Holds the engine's totalReward at each sample, the same figure shown as Episode Reward.
     */
    private final List<Float> rewardHistory = new ArrayList<>();
    
    // Graph settings
    private static final int GRAPH_WIDTH = 280;
    /**
     * The step-rate and reward graphs use half this height (30 pixels), and the section increments
     * in func_230430_a_ depend on that.
     */
    private static final int GRAPH_HEIGHT = 60;
    private static final int MARGIN = 10;
    /**
     * With 50 points across 280 pixels, index i is drawn at i*280/49, so neighbouring points sit 5
     * or 6 pixels apart.
     */
    private static final int MAX_HISTORY_SIZE = 50;
    
    // Update tracking
    private long lastUpdateTime = 0;
    /**
     * The comparison is strictly greater-than. Because lastUpdateTime starts at 0, the first check
     * fires immediately.
     */
    private static final long UPDATE_INTERVAL = 200; // Update every 200ms
    /**
     * Read when the toggle button's label is built and flipped by toggleAutoUpdate; Update Now
     * samples regardless of it.
     */
    private boolean autoUpdate = true;
    
    // Frame timing: the real time between the last two rendered frames, in ms
    private long lastFrameNanos = 0;
    /**
     * Stays 0 until renderSystemPerformance has run twice, since its first call only records
     * lastFrameNanos.
     */
    private float frameTime = 0.0f;
    
    public PerformanceMonitorScreenFixed(Screen parent) {
        super(new TranslationTextComponent("gui.reinforcemc.performance_monitor"));
        this.parent = parent;
        this.rlEngine = ReinforceMC.getRLEngine();
    }
    
    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        
        // Back button
        this.func_230480_a_(new Button(this.field_230708_k_ - 120, this.field_230709_l_ - 30,
                110, 20, new TranslationTextComponent("gui.reinforcemc.back"), 
                (button) -> {
                    this.field_230706_i_.func_147108_a(parent);
                }));
        
        // Performance controls
        this.func_230480_a_(new Button(10, this.field_230709_l_ - 30,
                120, 20, new StringTextComponent("Reset Stats"), 
                (button) -> resetStatistics()));
        
        // The label is built from the current autoUpdate value, so if this method runs again the
        // button shows the existing state instead of resetting it.
        this.func_230480_a_(new Button(140, this.field_230709_l_ - 30,
                120, 20, new StringTextComponent("Auto-Update: " + (autoUpdate ? "ON" : "OFF")), 
                (button) -> toggleAutoUpdate(button)));
        
        // Calls updatePerformanceData directly, bypassing the 200 ms gate and leaving
        // lastUpdateTime unchanged.
        this.func_230480_a_(new Button(270, this.field_230709_l_ - 30,
                120, 20, new StringTextComponent("Update Now"), 
                (button) -> updatePerformanceData()));
    }
    
    /**
     * The histories are cleared even when rlEngine is null; only the session reset needs the
     * engine.
     */
    private void resetStatistics() {
        frameTimeHistory.clear();
        stepRateHistory.clear();
        rewardHistory.clear();
        
        // Reset episode manager stats
        if (rlEngine != null) {
            rlEngine.resetSession();
        }
        
        ReinforceMC.LOGGER.info("Performance statistics reset");
    }
    
    private void toggleAutoUpdate(Button button) {
        autoUpdate = !autoUpdate;
        // Relabels the clicked button so its text tracks the new flag value.
        button.func_238482_a_(new StringTextComponent("Auto-Update: " + (autoUpdate ? "ON" : "OFF")));
    }
    
    @Override
    public void func_231023_e_() {
        super.func_231023_e_();
        
        // Auto-update performance data
        if (autoUpdate) {
            long currentTime = System.currentTimeMillis();
            // With lastUpdateTime at 1000, a call at 1200 does nothing and a call at 1201 samples.
            if (currentTime - lastUpdateTime > UPDATE_INTERVAL) {
                updatePerformanceData();
                lastUpdateTime = currentTime;
            }
        }
    }
    
    private void updatePerformanceData() {
        // Returning here skips the frame-time sample too, so with no engine all three graphs stay
        // empty.
        if (rlEngine == null) {
            return;
        }
        
        // Frame time as measured by the last render
        addToHistory(frameTimeHistory, frameTime);
        
        // Get stats from RL engine
        RLEpisodeManager.TrainingStats stats = rlEngine.getStats();
        // A null stats result adds to the frame-time history only, so the three lists can differ
        // in length.
        if (stats != null) {
            // Step rate
            float stepRate = 0.0f;
            // The guard avoids dividing by zero at session start, and a rate of 0 is still
            // recorded. With sessionDuration in milliseconds, as the factor of 1000 implies, 300
            // steps over 60000 gives 300*1000/60000 = 5.0 steps/sec.
            if (stats.sessionDuration > 0) {
                stepRate = (stats.currentSteps * 1000.0f) / stats.sessionDuration;
            }
            addToHistory(stepRateHistory, stepRate);
            
            // Reward history
            addToHistory(rewardHistory, stats.totalReward);
        }
    }
    
    /**
     * Appends, then trims from the front. After the 51st sample, index 0 (the oldest) is removed,
     * the rest shift down, and the size stays 50.
     */
    private <T> void addToHistory(List<T> history, T value) {
        history.add(value);
        if (history.size() > MAX_HISTORY_SIZE) {
            history.remove(0);
        }
    }
    
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        // Sections are stacked at fixed offsets: 15 pixels for each header, then 115, 100 and 80
        // pixels of content. Changing a section's height means adjusting the matching increment.
        this.func_230446_a_(matrixStack);
        
        // Title
        func_238472_a_(matrixStack, this.field_230712_o_, this.field_230704_d_, 
                this.field_230708_k_ / 2, 10, 0xFFFFFF);
        
        // Section headers and content
        int yPos = 30;
        
        // System Performance
        func_238476_c_(matrixStack, this.field_230712_o_, "§6System Performance", 10, yPos, 0xFFD700);
        // Worked offsets: the headers land at y 30, 160, 275 and 370, with section content
        // starting at 45, 175, 290 and 385.
        yPos += 15;
        renderSystemPerformance(matrixStack, 10, yPos);
        // 115 covers this section: the frame graph ends at y+70, and the half-height step graph
        // starts at y+85 and ends at y+115.
        yPos += 115;
        
        // Training Statistics
        func_238476_c_(matrixStack, this.field_230712_o_, "§6Training Statistics", 10, yPos, 0xFFD700);
        yPos += 15;
        renderTrainingStatistics(matrixStack, 10, yPos);
        // The training content ends with the reward graph, which starts at y+70 and ends at y+100.
        yPos += 100;
        
        // Action Distribution
        func_238476_c_(matrixStack, this.field_230712_o_, "§6Action Distribution", 10, yPos, 0xFFD700);
        yPos += 15;
        renderActionDistribution(matrixStack, 10, yPos);
        yPos += 80;
        
        // Buffer Statistics
        func_238476_c_(matrixStack, this.field_230712_o_, "§6Buffer & Threading", 10, yPos, 0xFFD700);
        yPos += 15;
        renderBufferStatistics(matrixStack, 10, yPos);
        
        // Runs after all the section drawing, so anything the superclass draws sits on top of the
        // graphs.
        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
    }
    
    private void renderSystemPerformance(MatrixStack matrixStack, int x, int y) {
        // Frame time graph
        func_238476_c_(matrixStack, this.field_230712_o_, "Frame Time History (ms):", x, y, 0xFFFFFF);
        // Uses a fixed 0 to 50 ms scale. Frame times above 50 are clamped to the top edge, while
        // the label beside the graph shows the unclamped value.
        renderGraph(matrixStack, x, y + 10, GRAPH_WIDTH, GRAPH_HEIGHT, 
                   frameTimeHistory, 0xFF00FF00, 0, 50);
        
        // Current values
        long now = System.nanoTime();
        // Measures wall time between consecutive calls of this method with System.nanoTime; the
        // first call only seeds lastFrameNanos. The result is stored in the field so
        // updatePerformanceData can sample it.
        if (lastFrameNanos != 0) frameTime = (now - lastFrameNanos) / 1_000_000.0f;
        lastFrameNanos = now;
        float currentFrameTime = frameTime;
        // Taking the max with 1 keeps the division finite when frameTime is 0, which gives 1000
        // FPS. For example, 20 ms gives 50 FPS; the text is green at 30 FPS or more, yellow from
        // 15, and red below that.
        float estimatedFps = 1000.0f / Math.max(1.0f, currentFrameTime);
        String fpsText = String.format("Frame Time: %.1fms (~%.0f FPS)", currentFrameTime, estimatedFps);
        func_238476_c_(matrixStack, this.field_230712_o_, fpsText, x + GRAPH_WIDTH + 10, y + 20, 
                      estimatedFps >= 30 ? 0x00FF00 : estimatedFps >= 15 ? 0xFFFF00 : 0xFF0000);
        
        // Memory usage
        Runtime runtime = Runtime.getRuntime();
        // Each figure is truncated to whole MB before subtracting. Total is the heap the JVM
        // currently holds, not its maximum.
        long totalMemory = runtime.totalMemory() / 1024 / 1024;
        long freeMemory = runtime.freeMemory() / 1024 / 1024;
        long usedMemory = totalMemory - freeMemory;
        String memoryText = String.format("Memory: %dMB / %dMB", usedMemory, totalMemory);
        func_238476_c_(matrixStack, this.field_230712_o_, memoryText, x + GRAPH_WIDTH + 10, y + 35, 0xAAFFAA);
        
        // Step rate graph
        func_238476_c_(matrixStack, this.field_230712_o_, "Training Steps/sec:", x, y + GRAPH_HEIGHT + 15, 0xFFFFFF);
        // A half-height graph on a fixed 0 to 10 steps/sec scale; higher rates are clamped to the
        // top edge.
        renderGraph(matrixStack, x, y + GRAPH_HEIGHT + 25, GRAPH_WIDTH, GRAPH_HEIGHT / 2, 
                   stepRateHistory, 0xFF0088FF, 0, 10);
    }
    
    private void renderTrainingStatistics(MatrixStack matrixStack, int x, int y) {
        if (rlEngine == null) {
            func_238476_c_(matrixStack, this.field_230712_o_, "RL Engine not available", x, y, 0xFF0000);
            return;
        }
        
        // Stats are read again on every frame instead of reusing the last sample, so this text is
        // current while the graphs lag by up to the update interval.
        RLEpisodeManager.TrainingStats stats = rlEngine.getStats();
        if (stats == null) {
            func_238476_c_(matrixStack, this.field_230712_o_, "No training statistics available", x, y, 0xFF0000);
            return;
        }
        
        // Training status
        String statusText = String.format("Status: %s | Running: %s", 
                                        stats.isTraining ? "§aTraining" : "§cStopped",
                                        stats.isRunning ? "§aYes" : "§cNo");
        // The § codes inside the string colour the Training/Stopped and Yes/No parts, overriding
        // the white passed here for those segments.
        func_238476_c_(matrixStack, this.field_230712_o_, statusText, x, y, 0xFFFFFF);
        
        // Episode info
        String episodeText = String.format("Episode Steps: %d/%d | Total Steps: %d", 
                                         stats.episodeSteps, TrainingConfiguration.getInstance().getMaxEpisodeLength(), stats.totalSteps);
        // The maximum episode length is read from the TrainingConfiguration singleton on each
        // frame.
        func_238476_c_(matrixStack, this.field_230712_o_, episodeText, x, y + 15, 0xFFFFFF);
        
        // Reward info
        String rewardText = String.format("Episode Reward: %.2f | Avg Reward: %.3f", 
                                        stats.totalReward, stats.averageReward);
        func_238476_c_(matrixStack, this.field_230712_o_, rewardText, x, y + 30, 0xFFFFFF);
        
        // Learning info
        String learningText = String.format("Epsilon: %.3f | Model Steps: %d", 
                                          stats.currentEpsilon, stats.modelTrainingSteps);
        func_238476_c_(matrixStack, this.field_230712_o_, learningText, x, y + 45, 0xFFFFFF);
        
        // Reward history graph
        func_238476_c_(matrixStack, this.field_230712_o_, "Reward History:", x, y + 60, 0xFFFFFF);
        // Uses a fixed -50 to 50 scale. A reward of 25 plots (25+50)/100*30 = 22 pixels above the
        // bottom of the 30-pixel graph.
        renderGraph(matrixStack, x, y + 70, GRAPH_WIDTH, GRAPH_HEIGHT / 2, 
                   rewardHistory, 0xFFFF8800, -50, 50);
    }
    
    private void renderActionDistribution(MatrixStack matrixStack, int x, int y) {
        if (rlEngine == null) {
            return;
        }
        
        Map<String, Integer> actionStats = rlEngine.getActionDiversityStats();
        // Expects getActionDiversityStats to return a non-null map.
        if (actionStats.isEmpty()) {
            func_238476_c_(matrixStack, this.field_230712_o_, "No action data available", x, y, 0xFF0000);
            return;
        }
        
        // Calculate totals
        int totalActions = actionStats.values().stream().mapToInt(Integer::intValue).sum();
        // Counts that sum to zero return without a message and leave the section blank; this also
        // protects the percentage divisions below.
        if (totalActions == 0) {
            return;
        }
        
        // Show categories
        int lookActions = 0, keyActions = 0, mouseActions = 0;
        
        // Keys starting with LOOK_ count as camera, exactly LMB or RMB as mouse, and every other
        // key as movement, so the three totals add up to totalActions. Example: LOOK_UP 30,
        // LOOK_LEFT 20, LMB 10 and W 40 give 50%, 10% and 40%.
        for (Map.Entry<String, Integer> entry : actionStats.entrySet()) {
            String action = entry.getKey();
            int count = entry.getValue();
            
            if (action.startsWith("LOOK_")) {
                lookActions += count;
            } else if (action.equals("LMB") || action.equals("RMB")) {
                mouseActions += count;
            } else {
                keyActions += count;
            }
        }
        
        // Display percentages with bars
        float lookPercent = (lookActions * 100.0f) / totalActions;
        float keyPercent = (keyActions * 100.0f) / totalActions;
        float mousePercent = (mouseActions * 100.0f) / totalActions;
        
        // Look actions
        String lookText = String.format("Camera: %.1f%% (%d)", lookPercent, lookActions);
        func_238476_c_(matrixStack, this.field_230712_o_, lookText, x, y, 0x00FFFF);
        // The bars sit 200 pixels to the right of the text and take the percentage as a 0 to 1
        // fraction.
        renderProgressBar(matrixStack, x + 200, y, 100, 8, lookPercent / 100.0f, 0x00FFFF);
        
        // Key actions
        String keyText = String.format("Movement: %.1f%% (%d)", keyPercent, keyActions);
        func_238476_c_(matrixStack, this.field_230712_o_, keyText, x, y + 15, 0x00FF00);
        renderProgressBar(matrixStack, x + 200, y + 15, 100, 8, keyPercent / 100.0f, 0x00FF00);
        
        // Mouse actions
        String mouseText = String.format("Mouse: %.1f%% (%d)", mousePercent, mouseActions);
        func_238476_c_(matrixStack, this.field_230712_o_, mouseText, x, y + 30, 0xFF8800);
        renderProgressBar(matrixStack, x + 200, y + 30, 100, 8, mousePercent / 100.0f, 0xFF8800);
        
        // Diversity warning
        if (lookPercent > 70) {
            func_238476_c_(matrixStack, this.field_230712_o_, "§cWarning: Camera movement dominates!", x, y + 50, 0xFF0000);
        } else if (lookPercent < 10) {
            func_238476_c_(matrixStack, this.field_230712_o_, "§cWarning: Too little camera movement!", x, y + 50, 0xFF0000);
        } else {
            func_238476_c_(matrixStack, this.field_230712_o_, "§aAction balance: Good", x, y + 50, 0x00FF00);
        }
    }
    
    private void renderBufferStatistics(MatrixStack matrixStack, int x, int y) {
        if (rlEngine == null) {
            return;
        }
        
        RLEpisodeManager.TrainingStats stats = rlEngine.getStats();
        if (stats == null) {
            return;
        }
        
        // Thread and operation status
        String threadText = String.format("Heavy Operation: %s", 
                                        stats.heavyOperationInProgress ? "§cIn Progress" : "§aIdle");
        // The §c and §a codes colour the state word red or green.
        func_238476_c_(matrixStack, this.field_230712_o_, threadText, x, y, 0xFFFFFF);
        
        // Action availability
        String actionsText = String.format("Available Actions: %d", stats.availableActions);
        func_238476_c_(matrixStack, this.field_230712_o_, actionsText, x, y + 15, 0xFFFFFF);
        
        // Session duration
        String durationText = String.format("Session Duration: %ds", stats.sessionDuration / 1000);
        // Integer division drops the fraction, so 59999 shows as 59s.
        func_238476_c_(matrixStack, this.field_230712_o_, durationText, x, y + 30, 0xFFFFFF);
        
        // Performance indicator
        if (stats.sessionDuration > 0) {
            // Uses the same rate formula as the step-rate graph but reads fresh stats each frame.
            // The text is green at 5 steps/sec or more, yellow from 2 and red below that, and the
            // line is omitted while sessionDuration is 0.
            float avgStepsPerSecond = (stats.currentSteps * 1000.0f) / stats.sessionDuration;
            String performanceText = String.format("Performance: %.1f steps/sec", avgStepsPerSecond);
            int color = avgStepsPerSecond >= 5 ? 0x00FF00 : avgStepsPerSecond >= 2 ? 0xFFFF00 : 0xFF0000;
            func_238476_c_(matrixStack, this.field_230712_o_, performanceText, x, y + 45, color);
        }
    }
    
    private void renderProgressBar(MatrixStack matrixStack, int x, int y, int width, int height, float progress, int color) {
        // Background
        func_238467_a_(matrixStack, x, y, x + width, y + height, 0x80000000);
        
        // Progress
        int fillWidth = (int) (width * Math.max(0, Math.min(1, progress)));
        // progress is clamped to 0..1 before scaling, so 0.37 on a 100-pixel bar fills 37 pixels
        // and 1.4 fills all 100. A fill width of zero skips the fill.
        if (fillWidth > 0) {
            func_238467_a_(matrixStack, x, y, x + fillWidth, y + height, color);
        }
        
        // Border
        func_238467_a_(matrixStack, x, y, x + width, y + 1, 0xFF404040);
        // The four 1-pixel edges are drawn after the fill, so the fill never covers the outline.
        func_238467_a_(matrixStack, x, y + height - 1, x + width, y + height, 0xFF404040);
        func_238467_a_(matrixStack, x, y, x + 1, y + height, 0xFF404040);
        func_238467_a_(matrixStack, x + width - 1, y, x + width, y + height, 0xFF404040);
    }
    
    private <T extends Number> void renderGraph(MatrixStack matrixStack, int x, int y, int width, int height,
                                               List<T> data, int color, float minValue, float maxValue) {
        // Background
        func_238467_a_(matrixStack, x, y, x + width, y + height, 0x80000000);
        
        // Border
        func_238467_a_(matrixStack, x, y, x + width, y + 1, 0xFF404040);
        func_238467_a_(matrixStack, x, y + height - 1, x + width, y + height, 0xFF404040);
        func_238467_a_(matrixStack, x, y, x + 1, y + height, 0xFF404040);
        func_238467_a_(matrixStack, x + width - 1, y, x + width, y + height, 0xFF404040);
        
        // The background and border are drawn before this check, so an empty history still shows
        // an empty box.
        if (data.isEmpty()) {
            return;
        }
        
        // Find min/max for auto-scaling if range is 0
        if (minValue == maxValue) {
            // Auto-scaling to the data's own min and max applies only when the caller passes equal
            // bounds; both streams compare by floatValue.
            minValue = data.stream().min((a, b) -> Float.compare(a.floatValue(), b.floatValue())).map(Number::floatValue).orElse(0.0f);
            maxValue = data.stream().max((a, b) -> Float.compare(a.floatValue(), b.floatValue())).map(Number::floatValue).orElse(1.0f);
        }
        
        float range = maxValue - minValue;
        // Flat data after auto-scaling gives a zero range, which is replaced by 1 to avoid
        // dividing by zero; those points then sit on the bottom edge.
        if (range <= 0) {
            range = 1.0f;
        }
        
        // Draw data points as lines
        for (int i = 1; i < data.size(); i++) {
            float value1 = data.get(i - 1).floatValue();
            float value2 = data.get(i).floatValue();
            
            // Clamp values
            value1 = Math.max(minValue, Math.min(maxValue, value1));
            value2 = Math.max(minValue, Math.min(maxValue, value2));
            
            // x spreads the indices over the full width, putting the last point on the right edge.
            // y counts up from the bottom: a clamped value equal to minValue sits at y+height, and
            // one equal to maxValue sits at y.
            int x1 = x + (i - 1) * width / Math.max(1, data.size() - 1);
            int y1 = y + height - (int) ((value1 - minValue) / range * height);
            int x2 = x + i * width / Math.max(1, data.size() - 1);
            int y2 = y + height - (int) ((value2 - minValue) / range * height);
            
            // Draw line
            drawSimpleLine(matrixStack, x1, y1, x2, y2, color);
        }
        
        // Add current value indicator
        if (!data.isEmpty()) {
            // The label shows the latest raw value, not the clamped one, to the right of the graph
            // near its bottom.
            float currentValue = data.get(data.size() - 1).floatValue();
            String valueText = String.format("%.1f", currentValue);
            func_238476_c_(matrixStack, this.field_230712_o_, valueText, x + width + 5, y + height - 10, color);
        }
    }
    
    private void drawSimpleLine(MatrixStack matrixStack, int x1, int y1, int x2, int y2, int color) {
        // Simple line drawing using pixels
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        // Endpoints that coincide draw a single pixel, which also avoids dividing by zero steps.
        if (steps == 0) {
            func_238467_a_(matrixStack, x1, y1, x1 + 1, y1 + 1, color);
            return;
        }
        
        for (int i = 0; i <= steps; i++) {
            int x = x1 + (x2 - x1) * i / steps;
            int y = y1 + (y2 - y1) * i / steps;
            func_238467_a_(matrixStack, x, y, x + 1, y + 1, color);
        }
    }
    
    @Override
    public boolean func_231177_au__() {
        return false;
    }
}
