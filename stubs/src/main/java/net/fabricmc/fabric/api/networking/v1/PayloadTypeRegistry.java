package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Stand-in for Fabric API's payload type registry: one codec a channel and direction. */
public final class PayloadTypeRegistry<B extends class_9129> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>();

    private final Map<class_2960, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return S2C;
    }

    /**
     * Returns nothing, while Fabric API's register returns the registered payload type.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id.comp_2242(), codec) != null) {
            throw new IllegalArgumentException("Payload type already registered: " + id.comp_2242());
        }
    }

    public Set<class_2960> ids() {
        return codecs.keySet();
    }

    /** Writes the payload to the wire through its registered codec. */
    @SuppressWarnings("unchecked")
    public void encode(class_8710 payload, B buf) {
        ((class_9139<? super B, class_8710>) codec(payload.method_56479().comp_2242())).encode(buf, payload);
    }

    /** Reads a payload of the given channel from the wire through its registered codec. */
    public class_8710 decode(class_2960 channel, B buf) {
        class_8710 payload = codec(channel).decode(buf);
        if (buf.isReadable()) {
            throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + channel);
        }
        return payload;
    }

    private class_9139<? super B, ? extends class_8710> codec(class_2960 channel) {
        class_9139<? super B, ? extends class_8710> codec = codecs.get(channel);
        if (codec == null) {
            throw new IllegalArgumentException("Unregistered payload type: " + channel);
        }
        return codec;
    }
}
