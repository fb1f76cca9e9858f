// Stand-in for Fabric API's ClientPlayNetworking: receivers by payload id, and the way in for a
// packet that the example host plays as coming from the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    /** Decodes the bytes with the channel's registered codec and hands the payload to its receiver. */
    @SuppressWarnings("unchecked")
    public static boolean receive(class_310 client, class_2960 channel, byte[] bytes) {
        var codec = (class_9139<class_2540, class_8710>) PayloadTypeRegistry.playS2C().codec(channel);
        var handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(channel);
        if (codec == null || handler == null) return false;
        class_2540 buf = new class_2540();
        buf.method_52983(bytes);
        handler.receive(codec.decode(buf), () -> client);
        return true;
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
