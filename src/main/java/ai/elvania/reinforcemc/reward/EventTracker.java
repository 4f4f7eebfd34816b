/*
 * Translates Forge game events into reward calls on the RewardCalculator, plus damage and attack
 * records on the CombatTracker, both fetched from ReinforceMC. Every handler fetches these anew
 * per event and skips its work when they are null. Entities, blocks and items are reduced to
 * registry-name strings, with "unknown" as the fallback. checkMovement is not an event handler;
 * callers poll it, and it keeps per-instance position state, reporting displacement at most once
 * per interval.
 */
package ai.elvania.reinforcemc.reward;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.input.CombatTracker;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerXpEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks game events and triggers appropriate rewards
 * Listens to Forge events and calls RewardCalculator methods
 */
@Mod.EventBusSubscriber(modid = "reinforcemc")
public class EventTracker {
    
    /**
     * These three fields are used only by checkMovement and belong to this instance, not the
     * class.
     */
    private PlayerEntity lastPlayer = null;
    private BlockPos lastPlayerPos = null;
    private long lastMoveCheckTime = 0;
    /**
     * Minimum milliseconds between two accepted checkMovement calls.
     */
    private static final long MOVE_CHECK_INTERVAL = 1000; // Check movement every second
    
    // Combat events
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Both blocks in this handler can run for one event: when a player kills a player, the
        // killer side calls onKillPlayer and the victim side calls onDeath.
        if (event.getSource().func_76346_g() instanceof PlayerEntity) {
            PlayerEntity player = (PlayerEntity) event.getSource().func_76346_g();
            LivingEntity target = event.getEntityLiving();
            
            RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
            // Returning here also skips the player-death block below, which would find the same
            // null calculator.
            if (rewardCalculator == null) return;
            
            if (target instanceof PlayerEntity) {
                rewardCalculator.onKillPlayer();
                ReinforceMC.LOGGER.debug("Player {} killed player {}", 
                    player.func_200200_C_().getString(), target.func_200200_C_().getString());
            } else {
                // Get entity type from entity
                String mobType = getEntityId(target);
                rewardCalculator.onKillMob(mobType);
                ReinforceMC.LOGGER.debug("Player {} killed mob {}", 
                    player.func_200200_C_().getString(), mobType);
            }
        }
        
        // Player death
        if (event.getEntityLiving() instanceof PlayerEntity) {
            RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
            if (rewardCalculator != null) {
                rewardCalculator.onDeath();
                ReinforceMC.LOGGER.debug("Player {} died", event.getEntityLiving().func_200200_C_().getString());
            }
        }
    }
    
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Damage to a player is counted only as damage taken; damage dealt is recorded only when
        // the victim is not a player, so a player-on-player hit counts just on the victim's side.
        if (event.getEntityLiving() instanceof PlayerEntity) {
            RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
            if (rewardCalculator != null) {
                rewardCalculator.onTakeDamage(event.getAmount());
                ReinforceMC.LOGGER.debug("Player {} took {} damage from {}", 
                    event.getEntityLiving().func_200200_C_().getString(), 
                    event.getAmount(),
                    event.getSource().func_76355_l());
            }
        } else if (event.getSource().func_76346_g() instanceof PlayerEntity) {
            CombatTracker combatTracker = ReinforceMC.getCombatTracker();
            if (combatTracker != null) {
                combatTracker.recordDamageDealt(event.getAmount());
            }
        }
    }
    
    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event) {
        if (event.getEntityLiving() instanceof PlayerEntity) {
            RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
            if (rewardCalculator != null) {
                // The reward receives the fall distance, not the resulting damage, and it is paid
                // whenever the event fires for a player.
                rewardCalculator.onFallDamage(event.getDistance());
                ReinforceMC.LOGGER.debug("Player {} fell {} blocks, took {} damage", 
                    event.getEntityLiving().func_200200_C_().getString(), 
                    event.getDistance(), event.getDamageMultiplier());
            }
        }
    }
    
    // Block events
    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Any breaking player counts; there is no filter to the client's own player.
        if (event.getPlayer() != null) {
            Block block = event.getState().func_177230_c();
            String blockId = getBlockId(block);
            RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
            if (rewardCalculator != null) {
                rewardCalculator.onBreakBlock(blockId);
                ReinforceMC.LOGGER.debug("Player {} broke block {}", 
                    event.getPlayer().func_200200_C_().getString(), blockId);
            }
        }
    }
    
    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof PlayerEntity) {
            PlayerEntity player = (PlayerEntity) event.getEntity();
            Block block = event.getPlacedBlock().func_177230_c();
            String blockId = getBlockId(block);
            RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
            if (rewardCalculator != null) {
                rewardCalculator.onPlaceBlock(blockId);
                ReinforceMC.LOGGER.debug("Player {} placed block {}", 
                    player.func_200200_C_().getString(), blockId);
            }
        }
    }
    
    // Item events
    @SubscribeEvent
    public void onItemPickup(EntityItemPickupEvent event) {
        if (event.getPlayer() != null) {
            ItemStack itemStack = event.getItem().func_92059_d();
            // The ID comes from the picked-up stack's item, so stack size plays no part in this
            // reward.
            String itemId = getItemId(itemStack.func_77973_b());
            RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
            if (rewardCalculator != null) {
                rewardCalculator.onPickupItem(itemId);
                ReinforceMC.LOGGER.debug("Player {} picked up {}", 
                    event.getPlayer().func_200200_C_().getString(), itemId);
            }
        }
    }
    
    @SubscribeEvent
    public void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (event.getPlayer() != null) {
            ItemStack crafted = event.getCrafting();
            String itemId = getItemId(crafted.func_77973_b());
            RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
            if (rewardCalculator != null) {
                rewardCalculator.onCraftItem(itemId);
                ReinforceMC.LOGGER.debug("Player {} crafted {}", 
                    event.getPlayer().func_200200_C_().getString(), itemId);
            }
        }
    }
    
    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.RightClickItem event) {
        // Null and empty stacks are skipped, so empty-hand clicks pay nothing.
        if (event.getPlayer() != null && event.getItemStack() != null && !event.getItemStack().func_190926_b()) {
            ItemStack itemStack = event.getItemStack();
            String itemId = getItemId(itemStack.func_77973_b());
            
            // Check if this is eating (using a food item)
            if (itemStack.func_77973_b().func_219967_s() != null) {
                RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
                if (rewardCalculator != null) {
                    rewardCalculator.onEatFood(itemId);
                    ReinforceMC.LOGGER.debug("Player {} ate {}", 
                        event.getPlayer().func_200200_C_().getString(), itemId);
                }
            } else {
                // General item use
                RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
                if (rewardCalculator != null) {
                    rewardCalculator.onUseItem(itemId);
                    ReinforceMC.LOGGER.debug("Player {} used {}", 
                        event.getPlayer().func_200200_C_().getString(), itemId);
                }
            }
        }
    }
    
    @SubscribeEvent
    public void onItemToss(ItemTossEvent event) {
        if (event.getPlayer() != null) {
            String itemId = getItemId(event.getEntityItem().func_92059_d().func_77973_b());
            RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
            if (rewardCalculator != null) {
                rewardCalculator.onDropItem(itemId);
                ReinforceMC.LOGGER.debug("Player {} dropped {}", 
                    event.getPlayer().func_200200_C_().getString(), itemId);
            }
        }
    }
    
    // Experience: only gains and level-ups pay
    @SubscribeEvent
    public void onXpChange(PlayerXpEvent.XpChange event) {
        RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
        // Losses and zero changes are ignored, and the gained amount is passed on raw.
        if (event.getAmount() > 0 && rewardCalculator != null) {
            rewardCalculator.onGainXP(event.getAmount());
        }
    }
    
    @SubscribeEvent
    public void onLevelChange(PlayerXpEvent.LevelChange event) {
        // The event comes before the player's level changes.
        RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
        if (event.getLevels() > 0 && rewardCalculator != null) {
            // Passes the level the player will reach: for example, a player at level 4 gaining 1
            // level gives onLevelUp(5).
            rewardCalculator.onLevelUp(event.getPlayer().field_71068_ca + event.getLevels());
        }
    }
    
    @SubscribeEvent
    public void onContainerOpen(PlayerContainerEvent.Open event) {
        // The container's class names its kind, for example WorkbenchContainer or ChestContainer.
        String containerType = event.getContainer().getClass().getSimpleName();
        // The reward is keyed by that class name, so two container classes of one kind are counted
        // as separate kinds.
        RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
        if (rewardCalculator != null) {
            rewardCalculator.onOpenContainer(containerType);
            ReinforceMC.LOGGER.debug("Player {} opened {}", 
                event.getPlayer().func_200200_C_().getString(), containerType);
        }
    }
    
    // Jumps, attacks and entity clicks are posted on the client and, in single player, again on the
    // integrated server: only the client's player counts, so each pays once.
    @SubscribeEvent
    public void onLivingJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntityLiving() == Minecraft.func_71410_x().field_71439_g) {
            // onJump and onAttack are public, so code other than these handlers can also report
            // jumps and attacks.
            onJump((PlayerEntity) event.getEntityLiving());
        }
    }
    
    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        if (event.getPlayer() == Minecraft.func_71410_x().field_71439_g) {
            onAttack(event.getPlayer());
            CombatTracker combatTracker = ReinforceMC.getCombatTracker();
            if (combatTracker != null) {
                // The flag passed on says only whether the attacked entity is a LivingEntity.
                combatTracker.recordAttack(event.getTarget() instanceof LivingEntity);
            }
        }
    }
    
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getPlayer() == Minecraft.func_71410_x().field_71439_g) {
            String entityId = getEntityId(event.getTarget());
            RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
            if (rewardCalculator != null) {
                rewardCalculator.onInteractWithEntity(entityId);
                ReinforceMC.LOGGER.debug("Player {} interacted with {}", 
                    event.getPlayer().func_200200_C_().getString(), entityId);
            }
        }
    }
    
    // Dimension change
    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // The reward is keyed by the destination's identifier text.
        String dimensionId = event.getTo().func_240901_a_().toString();
        RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
        if (rewardCalculator != null) {
            rewardCalculator.onChangeDimension(dimensionId);
            ReinforceMC.LOGGER.debug("Player {} changed dimension to {}", 
                event.getPlayer().func_200200_C_().getString(), dimensionId);
        }
    }
    
    // Movement tracking, throttled to one check per interval
    public void checkMovement(PlayerEntity player) {
        long currentTime = System.currentTimeMillis();
        // A call within 1000 ms of the last accepted one returns without touching the stored
        // state; the very first call only records a baseline.
        if (currentTime - lastMoveCheckTime < MOVE_CHECK_INTERVAL) return;
        
        // If a different player object is passed in, the baseline is reset and nothing is paid for
        // that step.
        if (lastPlayer == player && lastPlayerPos != null) {
            // Positions are whole block coordinates, so movement within a block is lost; the
            // straight-line distance includes vertical travel.
            BlockPos currentPos = new BlockPos(player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_());
            double dx = currentPos.func_177958_n() - lastPlayerPos.func_177958_n();
            double dy = currentPos.func_177956_o() - lastPlayerPos.func_177956_o();
            double dz = currentPos.func_177952_p() - lastPlayerPos.func_177952_p();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // The threshold is strict: moving exactly 1 block pays nothing, while 2 blocks in x
            // and 1 in z gives sqrt(5), about 2.24, and pays.
            if (distance > 1.0) {
                RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
                if (rewardCalculator != null) {
                    rewardCalculator.onMoveDistance((float) distance);
                }
            }
        }
        
        lastPlayer = player;
        // The baseline is replaced even when nothing was paid, so short moves are never added up
        // across checks.
        lastPlayerPos = new BlockPos(player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_());
        lastMoveCheckTime = currentTime;
    }
    
    /**
     * Called when player jumps
     */
    public void onJump(PlayerEntity player) {
        RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
        if (rewardCalculator != null) {
            rewardCalculator.onJump();
            ReinforceMC.LOGGER.debug("Player {} jumped", player.func_200200_C_().getString());
        }
    }
    
    /**
     * Called when player attacks
     */
    public void onAttack(PlayerEntity player) {
        RewardCalculator rewardCalculator = ReinforceMC.getRewardCalculator();
        if (rewardCalculator != null) {
            rewardCalculator.onAttack();
            ReinforceMC.LOGGER.debug("Player {} attacked", player.func_200200_C_().getString());
        }
    }
    
    // Helper methods
    private String getEntityId(Entity entity) {
        // The entity's type supplies the registry name, so every entity of one type maps to the
        // same string.
        ResourceLocation registryName = entity.func_200600_R().getRegistryName();
        return registryName != null ? registryName.toString() : "unknown";
    }
    
    private String getBlockId(Block block) {
        ResourceLocation registryName = block.getRegistryName();
        return registryName != null ? registryName.toString() : "unknown";
    }
    
    private String getItemId(Item item) {
        ResourceLocation registryName = item.getRegistryName();
        return registryName != null ? registryName.toString() : "unknown";
    }
}
