// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.network;

/** A network packet handled by a handler of type T. */
public interface IPacket<T> {
}
