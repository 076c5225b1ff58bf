package net.minecraft;

/** Stand-in for Minecraft's PacketEncoder. */
public interface class_9142<B, V> {
    void encode(B buf, V value);
}
