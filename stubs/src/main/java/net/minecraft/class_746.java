// Stand-in for Minecraft 1.21.1's class_746 (ClientPlayerEntity).
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_1309 {
    public class_746(UUID uuid, class_638 world) { super(uuid, world); }
}
