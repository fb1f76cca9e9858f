// Stand-in for Minecraft 1.21.1's class_4696 (RenderLayers): the item layer, one for each flag value.
package net.minecraft;

public final class class_4696 {
    private static final class_1921 TRANSLUCENT = new class_1921("translucent");
    private static final class_1921 OPAQUE = new class_1921("opaque");

    public static class_1921 method_23678(class_1799 stack, boolean translucent) { return translucent ? TRANSLUCENT : OPAQUE; }
}
