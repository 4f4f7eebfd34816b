// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.world;

/** Game modes, named by their lower-case constant. */
public enum GameType {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR;

    public String func_77149_b() { return name().toLowerCase(); }
    public boolean func_77145_d() { return this == CREATIVE; }

    /** The mode of this name, survival when none matches. */
    public static GameType func_77142_a(String name) {
        for (GameType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return SURVIVAL;
    }
}
