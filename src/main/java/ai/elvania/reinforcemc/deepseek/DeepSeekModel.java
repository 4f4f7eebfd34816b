package ai.elvania.reinforcemc.deepseek;

/**
 * DeepSeek models offered through OpenRouter. CUSTOM sends the id typed into the screen's custom
 * model field, and since that model may reason, its reasoning is shown like R1's.
 */
public enum DeepSeekModel {
    DEEPSEEK_V3("deepseek/deepseek-chat", "DeepSeek V3", "DeepSeek V3 (без рассуждений)", false),
    DEEPSEEK_R1("deepseek/deepseek-r1", "DeepSeek R1", "DeepSeek R1 (с рассуждениями)", true),
    CUSTOM("", "Custom", "Пользовательская модель", true);

    private final String modelId;
    private final String displayName;
    private final String displayText;
    private final boolean supportsThinking;

    DeepSeekModel(String modelId, String displayName, String displayText, boolean supportsThinking) {
        this.modelId = modelId;
        this.displayName = displayName;
        this.displayText = displayText;
        this.supportsThinking = supportsThinking;
    }

    /**
     * The OpenRouter id; empty for CUSTOM, whose id comes from DeepSeekConfig.
     */
    public String getModelId() { return modelId; }
    public String getDisplayName() { return displayName; }
    public String getDisplayText() { return displayText; }
    public boolean supportsThinking() { return supportsThinking; }
}
