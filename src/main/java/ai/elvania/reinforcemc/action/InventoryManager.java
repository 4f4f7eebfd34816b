package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.item.ArmorItem;
import net.minecraft.item.ItemStack;

/**
 * Надевает лучшую броню из инвентаря кликами по слотам контейнера игрока (PlayerContainer):
 * 5-8 - броня (голова..ноги), 9-35 - инвентарь, 36-44 - хотбар.
 */
public class InventoryManager {
    /** Order of PlayerInventory.field_70460_b: feet, legs, chest, head */
    private static final EquipmentSlotType[] ARMOUR_SLOTS = {
        EquipmentSlotType.FEET, EquipmentSlotType.LEGS, EquipmentSlotType.CHEST, EquipmentSlotType.HEAD
    };

    private final Minecraft minecraft;

    public InventoryManager() {
        this.minecraft = Minecraft.func_71410_x();
    }

    /**
     * Runs on the client thread. For each armour slot the piece with the highest protection
     * plus toughness is put on when it beats the worn one; the worn one goes to its place.
     */
    public CompletableFuture<Void> equipBestArmour() {
        return CompletableFuture.runAsync(() -> {
            ClientPlayerEntity player = minecraft.field_71439_g;
            if (player == null) {
                return;
            }
            int windowId = player.field_71069_bz.field_75152_c;
            for (int armourIndex = 0; armourIndex < ARMOUR_SLOTS.length; armourIndex++) {
                ItemStack worn = player.field_71071_by.field_70460_b.get(armourIndex);
                float bestScore = getArmourScore(worn, ARMOUR_SLOTS[armourIndex]);
                int bestSlot = -1;
                for (int i = 0; i < player.field_71071_by.field_70462_a.size(); i++) {
                    float score = getArmourScore(player.field_71071_by.field_70462_a.get(i), ARMOUR_SLOTS[armourIndex]);
                    if (score > bestScore) {
                        bestScore = score;
                        bestSlot = i;
                    }
                }
                if (bestSlot < 0) {
                    continue;
                }
                // Pick up the piece, swap it with the worn one, put the worn one where it lay
                int containerSlot = bestSlot < 9 ? bestSlot + 36 : bestSlot;
                minecraft.field_71442_b.func_187098_a(windowId, containerSlot, 0, ClickType.PICKUP, player);
                minecraft.field_71442_b.func_187098_a(windowId, 8 - armourIndex, 0, ClickType.PICKUP, player);
                if (!worn.func_190926_b()) {
                    minecraft.field_71442_b.func_187098_a(windowId, containerSlot, 0, ClickType.PICKUP, player);
                }
                ReinforceMC.LOGGER.info("Equipped {} (armour score {})",
                    player.field_71071_by.field_70460_b.get(armourIndex).func_77973_b().getRegistryName(), bestScore);
            }
        }, minecraft::execute);
    }

    /**
     * Protection plus toughness of an armour piece for this slot, -1 for anything else
     */
    private float getArmourScore(ItemStack stack, EquipmentSlotType slot) {
        if (stack.func_190926_b() || !(stack.func_77973_b() instanceof ArmorItem)) {
            return -1.0f;
        }
        ArmorItem armour = (ArmorItem) stack.func_77973_b();
        return armour.func_185083_B_() == slot ? armour.func_200881_e() + armour.func_234657_f_() : -1.0f;
    }
}
