package ai.elvania.reinforcemc;

import ai.elvania.reinforcemc.action.ActionExecutor;
import ai.elvania.reinforcemc.commands.LoadHotbarCommand;
import ai.elvania.reinforcemc.commands.OpenRouterCommand;
import ai.elvania.reinforcemc.commands.TelegramTokenCommand;
import ai.elvania.reinforcemc.config.PerformanceConfig;
import ai.elvania.reinforcemc.config.TrainingConfiguration;
import ai.elvania.reinforcemc.core.ConfigManager;
import ai.elvania.reinforcemc.core.ModelManagerFixed;
import ai.elvania.reinforcemc.core.RLEngine;
import ai.elvania.reinforcemc.gui.KeyBindings;
import ai.elvania.reinforcemc.input.BlockEnvironmentTracker;
import ai.elvania.reinforcemc.input.CombatTracker;
import ai.elvania.reinforcemc.input.MobTracker;
import ai.elvania.reinforcemc.input.PlayerStatsProvider;
import ai.elvania.reinforcemc.input.PlayerTracker;
import ai.elvania.reinforcemc.input.ScreenCaptureManager;
import ai.elvania.reinforcemc.reward.EventTracker;
import ai.elvania.reinforcemc.reward.RewardCalculator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mod entry point. Builds every part once the client exists, in the order their constructors need,
 * and ticks the engine and trackers each client tick. The getters return null until client setup
 * has run.
 */
@Mod("reinforcemc")
public class ReinforceMC {
    public static final Logger LOGGER = LogManager.getLogger("ReinforceMC");
    
    /**
     * Used when config.json names no model yet, so a first start saves to models/default_model.pt.
     */
    private static final String DEFAULT_MODEL_NAME = "default_model";
    
    private static ConfigManager configManager;
    private static RewardCalculator rewardCalculator;
    private static EventTracker eventTracker;
    private static MobTracker mobTracker;
    private static BlockEnvironmentTracker blockEnvironmentTracker;
    private static CombatTracker combatTracker;
    private static RLEngine rlEngine;
    
    public ReinforceMC() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::clientSetup);
        MinecraftForge.EVENT_BUS.register(this);
    }
    
    private void clientSetup(FMLClientSetupEvent event) {
        // Each part is published as soon as it is built, because later constructors look the
        // earlier ones up through the static getters.
        configManager = new ConfigManager();
        // GPU detection reads the OpenGL renderer, which only the render thread may call.
        event.enqueueWork(PerformanceConfig::load);
        ConfigManager.MainConfig mainConfig = configManager.getMainConfig();
        
        rewardCalculator = new RewardCalculator();
        eventTracker = new EventTracker();
        mobTracker = new MobTracker();
        mobTracker.setMaxTrackedMobs(mainConfig.getMaxTrackedMobs());
        blockEnvironmentTracker = new BlockEnvironmentTracker();
        combatTracker = new CombatTracker();
        
        ActionExecutor actionExecutor = new ActionExecutor();
        String modelName = mainConfig.getCurrentModel().isEmpty() ? DEFAULT_MODEL_NAME : mainConfig.getCurrentModel();
        ModelManagerFixed modelManager = new ModelManagerFixed(modelName, actionExecutor);
        rlEngine = new RLEngine(new ScreenCaptureManager(), new PlayerTracker(), new PlayerStatsProvider(),
                actionExecutor, modelManager, rewardCalculator, eventTracker);
        
        KeyBindings.register();
        // The reward handlers are instance methods, so only this instance receives the events.
        MinecraftForge.EVENT_BUS.register(eventTracker);
        
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            rlEngine.shutdown();
            actionExecutor.shutdown();
            rewardCalculator.shutdown();
            mobTracker.shutdown();
            blockEnvironmentTracker.shutdown();
            combatTracker.shutdown();
            TrainingConfiguration.getInstance().shutdown();
        }, "ReinforceMC-Shutdown"));
        
        LOGGER.info("ReinforceMC initialized with model '{}' and template '{}'", modelName, mainConfig.getCurrentTemplate());
    }
    
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        LoadHotbarCommand.register(event.getDispatcher());
        OpenRouterCommand.register(event.getDispatcher());
        TelegramTokenCommand.register(event.getDispatcher());
    }
    
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Both phases fire every tick; the work runs once, after the game's own tick.
        if (event.phase != TickEvent.Phase.END || rlEngine == null) {
            return;
        }
        rlEngine.update();
        ClientPlayerEntity player = Minecraft.func_71410_x().field_71439_g;
        if (player != null) {
            eventTracker.checkMovement(player);
        }
        mobTracker.update();
        blockEnvironmentTracker.update();
        combatTracker.update();
    }
    
    public static RLEngine getRLEngine() { return rlEngine; }
    public static ConfigManager getConfigManager() { return configManager; }
    public static RewardCalculator getRewardCalculator() { return rewardCalculator; }
    public static ModelManagerFixed getModelManager() { return rlEngine != null ? rlEngine.getModelManager() : null; }
    public static MobTracker getMobTracker() { return mobTracker; }
    public static BlockEnvironmentTracker getBlockEnvironmentTracker() { return blockEnvironmentTracker; }
    public static CombatTracker getCombatTracker() { return combatTracker; }
}
