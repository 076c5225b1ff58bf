package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

/**
 * Stand-in for Fabric API's client networking: send encodes the payload through its registered
 * codec into a byte buffer that the connected server stand-in decodes; receive does the same the
 * other way and hands the payload to the registered receiver.
 */
public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.comp_2242(), handler) == null;
    }

    /** True only for channels that the connected server registered. */
    public static boolean canSend(class_8710.class_9154<?> id) {
        class_634 handler = class_310.method_1551().method_1562();
        return handler != null && handler.server.channels().contains(id.comp_2242());
    }

    public static void send(class_8710 payload) {
        if (!canSend(payload.method_56479())) {
            throw new IllegalStateException("Server cannot receive " + payload.method_56479().comp_2242());
        }
        class_9129 buf = new class_9129();
        PayloadTypeRegistry.playC2S().encode(payload, buf);
        class_310.method_1551().method_1562().server.receive(PayloadTypeRegistry.playC2S().decode(payload.method_56479().comp_2242(), buf));
    }

    /** Host side: the bytes of a payload from the server, decoded and handed to its receiver. */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 channel, class_9129 buf) {
        class_8710 payload = PayloadTypeRegistry.playS2C().decode(channel, buf);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(channel);
        if (handler != null) {
            handler.receive(payload, class_310::method_1551);
        }
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
