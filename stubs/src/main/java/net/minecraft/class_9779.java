// Stand-in for Minecraft 1.21.1's class_9779 (RenderTickCounter): the partial tick of the frame.
package net.minecraft;

public class class_9779 {
    public float tickDelta;

    public float method_60637(boolean ignoreFreeze) { return tickDelta; }
}
