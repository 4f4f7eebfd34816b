// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.world;

/** Game modes. */
public enum GameType {
    NOT_SET(""),
    SURVIVAL("survival"),
    CREATIVE("creative"),
    ADVENTURE("adventure"),
    SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    public String func_77149_b() { return name; }
    public boolean func_77145_d() { return this == CREATIVE; }

    /** The mode of this name, survival when none matches. */
    public static GameType func_77142_a(String name) {
        for (GameType type : values()) {
            if (!type.name.isEmpty() && type.name.equalsIgnoreCase(name)) return type;
        }
        return SURVIVAL;
    }
}
