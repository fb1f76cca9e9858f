// Stand-in for Minecraft 1.21.1's RenderSystem: keeps the state it is given, and draws nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    public static float[] shaderColor = {1f, 1f, 1f, 1f};
    public static boolean defaultBlend = true;
    public static boolean depthMask = true;

    public static void setShaderColor(float red, float green, float blue, float alpha) { shaderColor = new float[] {red, green, blue, alpha}; }

    public static void defaultBlendFunc() { defaultBlend = true; }

    public static void depthMask(boolean mask) { depthMask = mask; }
}
