// Stand-in for Forge 36 (stubs/): the physical side.
package net.minecraftforge.api.distmarker;

/** Client or dedicated server; the stand-in is always the client. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
