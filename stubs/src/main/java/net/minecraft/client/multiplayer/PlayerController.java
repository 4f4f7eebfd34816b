// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.multiplayer;

import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.container.ClickType;
import net.minecraft.inventory.container.Container;
import net.minecraft.item.AxeItem;
import net.minecraft.item.Food;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.item.SwordItem;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Hand;
import net.minecraft.world.GameType;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** The local player's game mode, attacks, window clicks and item use. */
public class PlayerController {
    private GameType field_78779_k = GameType.SURVIVAL;

    public GameType func_178889_l() {
        return field_78779_k;
    }

    public void func_78746_a(GameType type) {
        this.field_78779_k = type;
    }

    /**
     * Attacks an entity: AttackEntityEvent is posted, then a living target takes the held weapon's
     * damage (1 bare-handed), which the world reports.
     */
    public void func_78764_a(PlayerEntity player, Entity target) {
        MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target));
        ItemStack weapon = player.func_184614_ca();
        float damage = 1.0F;
        if (weapon.func_77973_b() instanceof SwordItem) damage += ((SwordItem) weapon.func_77973_b()).func_200894_d();
        else if (weapon.func_77973_b() instanceof AxeItem) damage += ((AxeItem) weapon.func_77973_b()).func_234675_d_();
        if (target instanceof LivingEntity && player.field_70170_p instanceof ClientWorld) {
            ((ClientWorld) player.field_70170_p).hurt((LivingEntity) target, damage, new DamageSource("player", player));
        } else {
            System.out.println("[game] attack: " + target);
        }
    }

    /** Clicks a slot of the open window; returns the stack on the cursor afterwards. */
    public ItemStack func_187098_a(int windowId, int slotId, int button, ClickType type, PlayerEntity player) {
        System.out.println("[game] slot click: window " + windowId + " slot " + slotId + " button " + button + " " + type);
        Container container = player.field_71070_bA;
        return container.field_75152_c == windowId ? container.func_184996_a(slotId, button, type, player) : ItemStack.field_190927_a;
    }

    /**
     * Uses the item in the hand (right click in the air). Ender pearls are thrown (1 s cooldown),
     * food is eaten at once; survival players spend one item.
     */
    public ActionResultType func_187101_a(PlayerEntity player, World world, Hand hand) {
        ItemStack stack = player.func_184586_b(hand);
        System.out.println("[game] use item: " + stack + " (" + hand + ")");
        if (stack.func_190926_b() || player.func_184811_cZ().func_185141_a(stack.func_77973_b())) return ActionResultType.PASS;
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        Food food = stack.func_77973_b().func_219967_s();
        if (stack.func_77973_b() == Items.field_151079_bi) {
            player.func_184811_cZ().func_185145_a(stack.func_77973_b(), 20);
        } else if (food != null) {
            player.func_71024_bL().func_75122_a(food.func_221466_a(), food.func_221469_b());
        } else {
            return ActionResultType.PASS;
        }
        if (!player.func_184812_l_()) stack.func_190918_g(1);
        return ActionResultType.SUCCESS;
    }
}
