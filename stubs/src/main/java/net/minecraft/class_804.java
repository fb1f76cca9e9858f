// Stand-in for Minecraft 1.21.1's class_804 (Transformation): translation and scale, mirrored in x
// for the left hand.
package net.minecraft;

import org.joml.Vector3f;

public class class_804 {
    private final Vector3f translation;
    private final Vector3f scale;

    public class_804(Vector3f translation, Vector3f scale) {
        this.translation = translation;
        this.scale = scale;
    }

    public void method_23075(boolean leftHanded, class_4587 matrices) {
        matrices.method_22904(leftHanded ? -translation.x : translation.x, translation.y, translation.z);
        matrices.method_22905(scale.x, scale.y, scale.z);
    }
}
