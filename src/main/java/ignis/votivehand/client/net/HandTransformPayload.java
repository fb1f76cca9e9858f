/*
 * Wraps the raw transform body as a byte array under the votivehand:play id. On decode, the codec
 * allocates an array sized to every readable byte left in the buffer and fills it. The body
 * therefore carries no length of its own and takes the rest of the buffer.
 */
package ignis.votivehand.client.net;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

// Carries a raw transform directive (JSON bytes) from server to client on votivehand:play.
public record HandTransformPayload(byte[] data) implements class_8710 {
    public static final class_8710.class_9154<HandTransformPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("votivehand", "play"));

    public static final class_9139<class_2540, HandTransformPayload> CODEC =
        class_9139.method_56438(
            (value, buf) -> buf.method_52983(value.data),
            buf -> {
                byte[] bytes = new byte[buf.readableBytes()];
                buf.method_52979(bytes);
                return new HandTransformPayload(bytes);
            }
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
