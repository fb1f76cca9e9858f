// Stand-in for Minecraft 1.21.1's class_759 (HeldItemRenderer), the mixin's target. The vanilla
// draw is not rebuilt: it leaves the stack it would draw in vanillaDrawn.
package net.minecraft;

public class class_759 {
    public class_1799 vanillaDrawn;

    public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded,
                            class_4587 matrices, class_4597 vertexConsumers, int light) {
        vanillaDrawn = stack;
    }
}
