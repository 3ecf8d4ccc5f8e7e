// Stand-in for the host.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ByteBufCodecs {
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return new StreamCodec<>() {
            public String decode(ByteBuf buffer) { return check(buffer.readCharSequence(buffer.readInt(), UTF_8).toString(), maxLength); }
            public void encode(ByteBuf buffer, String value) {
                byte[] bytes = check(value, maxLength).getBytes(UTF_8);
                // Int length prefix; the game writes a VarInt.
                buffer.writeInt(bytes.length).writeBytes(bytes);
            }
        };
    }

    private static String check(String value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        return value;
    }
}
