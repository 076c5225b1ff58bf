package net.minecraft;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for Minecraft's PacketByteBuf: a netty heap buffer with the game's VarInt, string and list encodings. */
public class class_2540 extends UnpooledHeapByteBuf {
    public class_2540() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    @Override
    public class_2540 writeBoolean(boolean value) {
        super.writeBoolean(value);
        return this;
    }

    @Override
    public class_2540 writeInt(int value) {
        super.writeInt(value);
        return this;
    }

    @Override
    public class_2540 writeLong(long value) {
        super.writeLong(value);
        return this;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /**
     * No length limit here; the game's writeString rejects strings longer than 32767 characters.
     */
    public class_2540 method_10814(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /**
     * Any length is read; the game's readString throws when the length exceeds its limit.
     */
    public String method_19772() {
        byte[] bytes = new byte[method_10816()];
        readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public <T> void method_34062(Collection<T> collection, class_9142<? super class_2540, T> writer) {
        method_10804(collection.size());
        for (T value : collection) writer.encode(this, value);
    }

    public <T> List<T> method_34066(class_9141<? super class_2540, T> reader) {
        int size = method_10816();
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(reader.decode(this));
        return list;
    }
}
