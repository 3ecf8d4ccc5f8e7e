// Stand-in for the host.
package net.minecraft.network.chat;

public record MutableComponent(String getString) implements Component {
    /**
     * Drops the format; the game applies it.
     */
    public MutableComponent withStyle(net.minecraft.ChatFormatting format) { return this; }
}
