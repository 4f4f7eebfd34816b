// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

/** Something in the world: id, type, position, view angles and an optional name. */
public abstract class Entity {
    private static final AtomicInteger field_213331_b = new AtomicInteger();

    private final int entityId = field_213331_b.incrementAndGet();
    private final UUID entityUniqueID = UUID.randomUUID();
    private final EntityType<?> type;
    public World field_70170_p;
    private double posX, posY, posZ;
    public float field_70177_z;
    public float field_70125_A;
    public boolean field_70128_L;
    public float field_70143_R;
    private ITextComponent customName;

    protected Entity(EntityType<?> type, World world) {
        this.type = type;
        this.field_70170_p = world;
    }

    public int func_145782_y() { return entityId; }
    public UUID func_110124_au() { return entityUniqueID; }
    public EntityType<?> func_200600_R() { return type; }

    /** The custom name, else the type's name ("Zombie"). */
    public ITextComponent func_200200_C_() {
        if (customName != null) return customName;
        String path = type.getRegistryName().func_110623_a();
        // Only the first letter is raised, so iron_golem reads "Iron golem" rather than the "Iron
        // Golem" that Minecraft shows in English.
        return new StringTextComponent(Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' '));
    }

    public void func_200203_b(ITextComponent name) { this.customName = name; }

    public double func_226277_ct_() { return posX; }
    public double func_226278_cu_() { return posY; }
    public double func_226281_cx_() { return posZ; }

    public void func_70107_b(double x, double y, double z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    /** Turns the view as the mouse does: 0.15 degrees per unit, pitch kept within +-90. */
    public void func_195049_a(double yaw, double pitch) {
        this.field_70177_z += (float) yaw * 0.15F;
        this.field_70125_A = Math.max(-90.0F, Math.min(90.0F, this.field_70125_A + (float) pitch * 0.15F));
    }

    /**
     * Takes 0.85 of the height for every type, players included (1.8 gives 1.53), whereas
     * Minecraft sets a standing player's eyes at 1.62.
     */
    public float func_70047_e() { return type.height * 0.85F; }
    // The stand-in has no physics: everything stands on the ground and nothing sprints, sneaks, swims,
    // stands in lava, burns or runs out of air.
    public boolean func_233570_aj_() { return true; }
    public boolean func_70051_ag() { return false; }
    public boolean func_225608_bj_() { return false; }
    public boolean func_70090_H() { return false; }
    public boolean func_180799_ab() { return false; }
    public boolean func_70027_ad() { return false; }
    public int func_70086_ai() { return func_205010_bg(); }
    public int func_205010_bg() { return 300; }

    public Vector3d func_213303_ch() { return new Vector3d(posX, posY, posZ); }
    public BlockPos func_233580_cy_() { return new BlockPos(posX, posY, posZ); }

    public AxisAlignedBB func_174813_aQ() {
        double w = type.width / 2.0;
        return new AxisAlignedBB(posX - w, posY, posZ - w, posX + w, posY + type.height, posZ + w);
    }

    public float func_70032_d(Entity other) {
        return (float) func_213303_ch().func_72438_d(other.func_213303_ch());
    }

    public boolean func_70089_S() { return !field_70128_L; }
    public void func_70106_y() { field_70128_L = true; }

    @Override
    public String toString() {
        return String.format("%s #%d '%s' at %.1f %.1f %.1f", type.getRegistryName(), entityId, func_200200_C_().getString(), posX, posY, posZ);
    }
}
