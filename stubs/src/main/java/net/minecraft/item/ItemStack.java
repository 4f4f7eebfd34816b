// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item;

import net.minecraft.util.IItemProvider;

/** A stack of one item kind and its count; the stand-in neither wears items down nor enchants them. */
public final class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack((IItemProvider) null);

    private final Item item;
    private int count;

    public ItemStack(IItemProvider item) {
        this(item, 1);
    }

    public ItemStack(IItemProvider item, int count) {
        this.item = item == null ? null : item.func_199767_j();
        this.count = count;
    }

    public boolean func_190926_b() {
        return item == null || item == Items.field_190931_a || count <= 0;
    }

    public Item func_77973_b() {
        return func_190926_b() ? Items.field_190931_a : item;
    }

    public int func_190916_E() { return func_190926_b() ? 0 : count; }
    public void func_190920_e(int count) { this.count = count; }
    public void func_190917_f(int n) { this.count += n; }
    public void func_190918_g(int n) { this.count -= n; }
    public int func_77976_d() { return func_77973_b().func_77639_j(); }
    /**
     * Always 0 in this stub, so an item with durability, such as a 59-use wooden sword, never
     * wears; Minecraft returns the damage stored on the stack.
     */
    public int func_77952_i() { return 0; }
    public int func_77958_k() { return func_77973_b().func_77612_l(); }
    public boolean func_77984_f() { return !func_190926_b() && func_77958_k() > 0; }
    public boolean func_77948_v() { return false; }

    public ItemStack func_77946_l() {
        return func_190926_b() ? field_190927_a : new ItemStack(item, count);
    }

    @Override
    public String toString() {
        return func_190916_E() + " " + func_77973_b();
    }
}
