// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.common;

/** Kind of tool an item is (axe, pickaxe, shovel). */
public final class ToolType {
    public static final ToolType AXE = new ToolType();
    public static final ToolType PICKAXE = new ToolType();
    public static final ToolType SHOVEL = new ToolType();

    private ToolType() {
    }
}
