// Stand-in for Minecraft 1.21.1's class_1937 (World): its time in ticks.
package net.minecraft;

public class class_1937 {
    protected long time;

    public long method_8510() { return time; }
}
