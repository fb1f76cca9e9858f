// Stand-in for Minecraft 1.21.1's class_809 (ModelTransformation): one transformation for every mode.
package net.minecraft;

public class class_809 {
    private final class_804 transformation;

    public class_809(class_804 transformation) { this.transformation = transformation; }

    public class_804 method_3503(class_811 mode) { return transformation; }
}
