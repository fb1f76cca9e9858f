// Stand-in for Minecraft 1.21.1's class_2540 (PacketByteBuf): a Netty heap buffer with the byte array calls.
package net.minecraft;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

public class class_2540 extends UnpooledHeapByteBuf {
    public class_2540() { super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE); }

    public class_2540 method_52983(byte[] bytes) { writeBytes(bytes); return this; }

    public class_2540 method_52979(byte[] bytes) { readBytes(bytes); return this; }
}
