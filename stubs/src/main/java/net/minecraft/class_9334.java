// Stand-in for Minecraft 1.21.1's class_9334 (DataComponentTypes): the one component the mod reads.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_9280> field_49637 = new class_9331<>();
}
